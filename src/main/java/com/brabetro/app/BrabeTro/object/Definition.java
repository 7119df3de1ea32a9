/*
 * Holds one part-of-speech label with its ordered definitions and a parallel list of examples,
 * where index i in both lists belongs to the same definition.
 */
package com.brabetro.app.BrabeTro.object;

import java.util.ArrayList;
import java.util.List;

public class Definition {
	
	private String mTypeWord;
	private List<String> mDefinition;
	private List<String> mExample;
	
	public Definition(String typeWord){
		mTypeWord = typeWord;
		mDefinition = new ArrayList<String>();
		mExample = new ArrayList<String>();
	}
	
	public Definition(){
		mDefinition = new ArrayList<String>();
		mExample = new ArrayList<String>();
	}
	
	public void addDefinition(String def, String ex){
		mDefinition.add(def);
		mExample.add(ex);
	}
	
	public void addDefinition(String def){
		mDefinition.add(def);
		// Storing "" keeps both lists the same length, so getExample(index) stays aligned with
		// getDefinition(index).
		mExample.add("");
	}
	
	public void setTypeWord(String type){
		mTypeWord = type;
	}
	
	public String getTypeWord(){
		return mTypeWord;
	}
	
	public int getSize(){
		return mDefinition.size();
	}
	
	public String getDefinition(int index){
		return mDefinition.get(index);
	}
	
	public String getExample(int index){
		// An empty example reads back as null, which callers test so they can skip printing it.
		return (mExample.get(index).isEmpty() ? null : mExample.get(index));
	}
}
