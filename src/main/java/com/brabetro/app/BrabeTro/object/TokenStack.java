package com.brabetro.app.BrabeTro.object;

import java.util.Iterator;
import java.util.ListIterator;
import java.util.Stack;

/**
 * Object type Stack that stores the identifiers, that will 
 * serve an aid to process and convert text to html format
 */
public class TokenStack {
	
	// Stack
	private Stack<Integer> mStack;

	// Tokens
	public static final int TOKEN_SECTION_HEADER = 0;
	/**
	 * Token values must stay distinct, and -1 must stay unused because top() and searchTokenList
	 * return -1 for "none".
	 */
	public static final int TOKEN_BOLD = 1;
	public static final int TOKEN_ITALIC = 2;
	public static final int TOKEN_DEFINITION_DESCRIPTION = 3;
	public static final int TOKEN_DEFINITION_TERM = 4;
	public static final int TOKEN_UNORDERED_LIST_ITEM = 5;
	public static final int TOKEN_ORDERED_LIST_ITEM = 6;
	public static final int TOKEN_TABLE = 7;
	public static final int TOKEN_TABLE_CAPTION = 8;
	public static final int TOKEN_TABLE_HEADER = 9;
	public static final int TOKEN_TABLE_ROW = 10;
	public static final int TOKEN_TABLE_COLUMN = 11;	
	public static final int TOKEN_PARAGRAPH = 12;
	public static final int TOKEN_PREFORMATTED_BLOCK = 13;
	public static final int TOKEN_SYNTAX_HIGHLIGHTING = 14;

	
	/**
	 * Class constructor
	 */
	public TokenStack() {
		mStack = new Stack<Integer>();
	}
	
	/**
	 * Will push a token onto the top of this stack.
	 * 
	 * @param token
	 * 		 token to add to the stack
	 */
	public void push(int token) {
		mStack.push(token);
	}
	
	/**
	 * Removes the object at the top of this stack and returns that object as the value of this function. 
	 * 
	 * @return Integer
	 * 		   Value pop by the stack
	 */
	public Integer pop() {
		// Throws EmptyStackException on an empty stack, unlike top().
		return mStack.pop();
	}
	
	/**
	 * Takes a look at the top element in the stack without removing it from the top
	 * 
	 * @return Integer
	 * 		   Return value of the top, or -1 if the stack is empty
	 */
	public Integer top() {
		// Gives -1 instead of throwing when the stack is empty.
		return (!mStack.empty()) ? mStack.peek() : -1;
	}
	
	/**
	 * Boolean to know if the stack is empty 
	 * 
	 * @return boolean
	 * 		   return "true" if the stack is empty, otherwise return "false"
	 */
	public boolean empty() {
		return mStack.empty();
	}
	
	/**
	 * Returns the 1-based position where an object is on this stack. 
	 * If the object o occurs as an item in this stack, this method 
	 * returns the distance from the top of the stack of the occurrence 
	 * nearest the top of the stack
	 * 
	 * @param token
	 * 		 token to find
	 * 
	 * @return integer
	 * 		   Returns the 1-based position from the top of the stack 
	 * 		   where the object is located
	 */
	public int search(int token) {
		// Returns 1 for the top element and -1 when the token is absent.
		return mStack.search(token);
	}
	
	/**
	 * Support to know how many times a token is on top of the stack.
	 * 
	 * @param toToken
	 * 		 token to find in the stack
	 * 
	 * @return integer
	 * 		   Returns the number of times the token is found in the 
	 * 		   top of the stack
	 */
	public int countTokensTop(int toToken) {
		
		int nTokens = 0;
			
		// An empty stack, or a different token on top, gives 0.
		if (top() != toToken)
			nTokens = 0;
		else {
			// The walk goes from the top downwards and stops at the first different token. For
			// bottom-to-top [7, 5, 5], countTokensTop(5) is 2.
			ListIterator<Integer> iterator = mStack.listIterator(mStack.size());
			while (iterator.hasPrevious()) {
				if(iterator.previous().equals(toToken)){
					nTokens++;
				} else{
					break;
				}
			}
		}
		
		return nTokens;
		
	}
	
	/**
	 * Counts the list tokens (definition and list items) in the stack
	 * 
	 * @return integer
	 * 		   number of list tokens
	 */
	public int countTokenList() {
		
		// The iterator runs from bottom to top, but only the total count matters here.
		Iterator<Integer> it = mStack.iterator();
		int nUnorderOrder = 0;
		
		while(it.hasNext()) {
			Integer token = it.next();
			if(token == TOKEN_DEFINITION_DESCRIPTION
				|| token == TOKEN_DEFINITION_TERM 
				|| token == TOKEN_ORDERED_LIST_ITEM 
				|| token == TOKEN_UNORDERED_LIST_ITEM) {
				nUnorderOrder++;
			}
		}
		
		return nUnorderOrder;
		
	}
	
	/**
	 * Returns the token found the given number of places after the
	 * first list token, from the bottom of the stack
	 * 
	 * @param to
	 * 		 number of places after the first list token
	 * 
	 * @return Integer
	 * 		   the token, or -1 if the stack ends before
	 */
	public Integer searchTokenList(int to) {
		
		Iterator<Integer> it = mStack.iterator();
		// For bottom-to-top [12, 5, 6, 1], arguments 0, 1, 2 and 3 give 5, 6, 1 and -1. With no
		// list token, 0 gives the top token (or -1 on an empty stack), and anything larger gives
		// -1.
		Integer token = new Integer(-1);

		while(it.hasNext()) {
			token = it.next();
			if(token == TOKEN_DEFINITION_DESCRIPTION
				|| token == TOKEN_DEFINITION_TERM 
				|| token == TOKEN_ORDERED_LIST_ITEM 
				|| token == TOKEN_UNORDERED_LIST_ITEM) {
				break;
			}
		}
		
		int count = 0;
		while(count < to) {
			if(it.hasNext()) {
				token = it.next();
			} else { 
				token = -1;
				break;
			}
			count++;
		}
		
		return token;
		
	}
	
}
