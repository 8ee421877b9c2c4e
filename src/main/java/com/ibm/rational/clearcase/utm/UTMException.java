/*
 * A checked exception whose getMessage returns the string given to the constructor, which is kept
 * in its own field rather than passed to the superclass.
 */
package com.ibm.rational.clearcase.utm;

//***************************************************************************
// UTMException class
//***************************************************************************
public class UTMException extends Exception {
	private static final long serialVersionUID = 1L;

	private String message;

	public UTMException(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

}
