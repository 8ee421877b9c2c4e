/*
 * Checked exception that carries an optional message; getMessage returns the inherited message
 * unchanged.
 */
package com.ibm.rational.clearcase.ucleardiffmerge;

public class UDiffException extends Exception {

	private static final long serialVersionUID = 9192279104690506597L;

	public UDiffException() {
        super();
    }

    public UDiffException(String string) {
        super(string);
    }

    @Override
    public String getMessage() {
        return super.getMessage();
    }
}
