package com.ibm.rational.clearcase.utm;

//***************************************************************************
// Strutl class
//***************************************************************************

public class Strutl {

	private static char SPACE = ' ';

	private Strutl() {
	}

	/**
	* Converts a string with some whitespaces into a standardized form. If
	* a string is composed of n tokens with minimum one whitespace separating
	* the tokens, the whitespace will be converted into a single SPACE. 
	* 
	* @param str
	*          the specified string.
	*          
	* @return a standardized string.
	*/
	public static String getCanonicalString ( String str )
	{
		if (str == null)
			return null;

		// One trailing NEL, LINE SEPARATOR or PARAGRAPH SEPARATOR is stripped before collapsing,
		// and a string that is only that character becomes empty.
		if (str.length() >= 1 && isUnicodeEOLCharacter (str.charAt(str.length()-1)))
		{
			if (str.length() == 1)
				return "";
			else
				str = 	str.substring (0, str.length() - 1);
		}

		int len = str.length();
		char[] tmpCharArr = new char[len];
		char ch;
		int arrIndex = 0;
		String noWSStr = "";

		boolean prevCharIsWhiteSpace = false;

		for (int i=0; i < len; i++)
		{
			ch = str.charAt(i);

			// Each run of whitespace becomes one SPACE; runs at either end are kept as one space,
			// not removed. For example, "a \t b" gives "a b" and "  a" gives " a".
			if (Character.isWhitespace(ch)) 
			{
				if (prevCharIsWhiteSpace)
					continue;

				prevCharIsWhiteSpace = true;
				ch = SPACE;
			} 
			else if (prevCharIsWhiteSpace)
			{
				prevCharIsWhiteSpace = false;
			}
			tmpCharArr[arrIndex++] = ch;
		}

		if (arrIndex != 0)
			noWSStr = new String(tmpCharArr, 0, arrIndex);

		return noWSStr;
	}


	/**
	* Compares two string lexicographically, ignoring whitespace.
	* 
	* @param str1
	*            string.
	* @param str2
	*            string.
	*            
	* @return a negative integer, zero, or a positive integer as str1
	*         is less than, equal to, or greater than str2.
	* @exception NullPointerException
	*                if a null value is passed as str1 or str2.
	*/
	public static int compareIgnoreWS (String str1, String str2) 
	{
		int result;

		// Trimming first keeps leading and trailing whitespace out of the comparison, so only
		// inner runs are collapsed. A null argument throws NullPointerException here.
		str1 = str1.trim();
		str2 = str2.trim();

		str1 = getCanonicalString (str1);
		str2 = getCanonicalString (str2);

		if (str1 == null && str2 == null)
			result = 0;
		else if (str1 == null)
			result = -1;
		else if (str2 == null)
			result = 1;
		else
			result = str1.compareTo(str2);

		return result;
	}
	
	/**
	 * Checks if the given Unicode code point value is EOL character Unicode
	 * (0085 NEXT LINE, 2028 LINE SEPARATOR, 2029 PARAGRAPH SEPARATOR).
	 * @param c
	 * @return true if it is EOL character Unicode else false 
	 */
	
	private static boolean isUnicodeEOLCharacter ( int c)
	{
		if (c == 0x2028 || c == 0x2029 || c == 0x0085)
			return true;
		
		return false;
	}
	
	public static String addUnicodeBOMCharacter(String str, String encoding) {
		
		// Only UTF-8, in any letter case, gets a U+FEFF prefix; other encodings return the string
		// unchanged. A null encoding throws NullPointerException.
		if(encoding.equalsIgnoreCase("UTF-8")) {
			char [ ] cArray = new char [ 1 ] ;
			
			cArray[0] = '\uFEFF';
			
			str = new String(cArray).concat(str);
		}
		return str;
	}
}
