package com.brabetro.app.BrabeTro.object;

/**
 * Methods that object will use to speed up the analyzing process
 */
public abstract class ParseSupport {
	
	/**
	 * String of text passed as parameter to analyze
	 */
	protected final String toParse;
	
	/**
	 * Current character position to analyze
	 */
	protected int position;

	/**
	 * Initialize the object
	 * 
	 * @param toParse
	 * 		  String of text passed as parameter to analyze
	 * 		  
	 */
	protected ParseSupport(String toParse) {
		
		// position starts at 0, so the cursor begins on the first character.
		this.toParse = toParse;
		
	}
	
	/**
	 * Support to know if a character that should be analyzed is the first in the string
	 * 
	 * @return boolean
	 * 		   true if the character that should be analyzed is the first in the string, 
	 * 		   otherwise false.
	 */
	protected boolean isStartChar() {
		
		return (position == 0);
		
	}

	/**
	 * Support to know if the next character is a character passed 
	 * as parameter.
	 * 
	 * @param c
	 * 		  Character trying to identify
	 * 	
	 * @return boolean
	 * 		   true if the next character is the character trying to identify, 
	 * 		   otherwise false.
	 */
	protected boolean isNextChar(char c) {
		
		// The cursor moves forward and back again, so position is unchanged. The step back only
		// happens after a successful move.
		boolean isNextC = false;
		
		if(!isNextBeyondEnd()) {
			moveToNextChar();
			if(currentChar() == c) isNextC = true;
			position--;
		}
		
		return isNextC;
		
	}
	
	/**
	 * Support to know if the next character is digit.
	 * 
	 * @return boolean
	 * 		   true if the next character is digit, 
	 * 		   otherwise false.
	 */
	protected boolean isNextDigit() {
		
		// No bounds check is done here. Calling this on the last character throws, so callers
		// check isNextBeyondEnd first.
		return(Character.isDigit(toParse.charAt(position+1)));
		
	}
	
	/**
	 * Support to know if the previous character passed as parameter.
	 * 
	 * @param c
	 * 		  Character trying to identify
	 * 		  
	 * @return boolean
	 * 		   true if the previous character is the character 
	 * 		   trying to identify, otherwise false.
	 */
	protected boolean isPreviousChar(char c) {
		
		// isStartChar comes first so charAt(position - 1) is never called at position 0.
		return (!isStartChar() && (toParse.charAt(position-1) == c));
		
	}
	
	/**
	 * Support to know if the character at the current position is a letter.
	 * 
	 * @return boolean
	 * 		   true if the current character is a letter, 
	 * 		   otherwise false.
	 */
	protected boolean isCurrentLetter() {
		
		return(Character.isLetter(currentChar()));
		
	}
	
	/**
	 * Support to know if the character on the index received as parameter is the
	 * character received as another parameter.
	 * 
	 * @param index
	 *		  Integer to find the character analyzer in the string
	 * @param c
	 * 		  Character trying to identify
	 * 	
	 * @return boolean
	 * 		   true if the character on the index received as parameter
	 * 		   is the character received as another parameter, otherwise false.
	 */
	protected boolean isChar(int index, char c) {

		// An index at or past the end gives false.
		return index < toParse.length() && toParse.charAt(index) == c;
		
	}
	
	/**
	 * Support to know if the character received as a parameter. 
	 * The character is looked in the index of the string received as parameter.
	 * 
	 * @param index
	 *		  Integer to find the character analyzer in the string
	 * @param c
	 * 		  Character trying to identify
	 * 		  
	 * @return integer < 0 if the character is not in the string or integer >= 0, 
	 * 		   the position of the character passed as parameter.
	 */
	protected int indexOfChar(int index, char c) {
		// The result is an absolute index. A start index at or past the end gives -1.
		int i = index;
		while(i < toParse.length()){
			if(toParse.charAt(i) == c){
				return i;
			}
			i++;
		}
		return -1;
	}
	
	/**
	 * Returns the index of the first occurrence of str, ignoring case,
	 * in the part of the string between first and last, both included.
	 * 
	 * @param first
	 * 		  initial index of the part to search
	 * @param last
	 * 		  final index of the part to search
	 * @param str
	 * 		  Text string to search
	 * 
	 * @return integer < 0 if the string is not found 
	 * 		   or integer >= 0, the position relative to first.
	 */
	protected int indexOfString(int first, int last, String str) {
		
		// last is inclusive, hence last + 1, so it must be below the length. The result is
		// relative to first: "abcDEF" with first 2, last 4 and "de" gives 1, which is absolute
		// index 3.
		String sTemp = toParse.substring(first, last + 1).toLowerCase();
		
		return sTemp.indexOf(str.toLowerCase());
		
	}	
	/**
	 * Returns the index of a character in a line
	 * 
	 * @param index
	 *		  Integer to find the character analyzer in the string
	 * @param c
	 * 		  Character trying to identify
	 * 	
	 * @return integer < 0 if the character is not in the line 
	 * 		   or integer >= 0, its position
	 */
	protected int indexOfCharInLine(int index, char c) {
		
		// The scan stops at the line break and never checks it, so searching for '\n' always gives
		// -1.
		while(index < toParse.length() && toParse.charAt(index) != '\n') {
			if(toParse.charAt(index) == c)
				return index;
			index++;
		}
		
		return -1;
	}
	
	/**
	 * Support to know if exists another next character.
	 * 
	 * @return boolean
	 * 		   true if exists another character, 
	 * 		   otherwise false.
	 */
	protected boolean hasNextChar() {
		
		// False on the last character, and also for an empty string.
		return position < toParse.length()-1;
		
	}
	
	/**
	 * Support to know what the current character.
	 * 
	 * @return char
	 * 		   the current character.
	 */
	protected char currentChar() {
		
		// Throws on an empty string.
		return toParse.charAt(position);
		
	}
	
	/**
	 * Support to know the current position.
	 * 
	 * @return integer
	 * 		   the current position.
	 */
	protected int cPosition() {
		
		return position;
		
	}
	
	/**
	 * To know if the next position is beyond the end of the string
	 * 
	 * @return boolean
	 * 		   true if the next position is beyond the end, 
	 * 		   otherwise false.
	 */
	protected boolean isNextBeyondEnd() {
		
		return (position + 1 >= toParse.length());
		
	}
	
	/**
	 * To get a substring of the string interest
	 * 
	 * @param from
	 * 		  Looking for the initial position of the 
	 * 		  character analyzer in the string
	 * @param to
	 * 		  Looking for the final position of the 
	 * 		  character analyzer in the string
	 * 
	 * @return String
	 * 		   Substring, this begins with from and extends 
	 * 		   to the character at index to - 1
	 */
	protected String cut(int from, int to) {
		
		// to is exclusive.
		return toParse.substring(from, to);
		
	}
	
    /**
     * Move "cursor" to the next position to the current
     */
	protected boolean moveToNextChar() {
		
		boolean moveNextChar;
		
		// On the last character the cursor stays put and false is returned.
		if (hasNextChar()) {
			
			position++;
			moveNextChar = true;
			
		} else moveNextChar = false;
		
		return moveNextChar;
		
	}
	
    /**
     * Move "cursor" to the position set
     * 
     * @param to
     *		  Looking for the final position of the character 
     *        analyzer in the string
     */
	protected boolean moveToChar(int to) {
		
		boolean moveToChar;
		
		// A target at or past the end is rejected and position is left unchanged.
		if (to < toParse.length()) {
			
			position = to;
			moveToChar = true;
			
		} else moveToChar = false;
		
		return moveToChar;
		
	}
}
