package com.brabetro.app.BrabeTro.object;

import java.util.ArrayList;
import java.util.List;

/**
 * Object type Synonym look like:
 * <ul>
 * 	<li>adjective, 
 * 		<ul>
 * 			<li>synonym: American</li>
 * 			<li>synonym: North American</li>
 * 		</ul>
 * 	</li>
 * </ul>
 */
public class Synonym {

	/**
	 * This suggests the grammatical category
	 */
	private String mType;

	/**
	 * List of words or expressions synonyms 
	 */
	private List<String> mListSynonym;
	
	/**
	 * Initialize the object grammatical category
	 * 
	 * @param type
	 * 		  grammatical category
	 */
	public Synonym (String type){
		mType = type;
		mListSynonym = new ArrayList<String>();
	}

	/**
	 * Insert a new synonym word to the list
	 * 
	 * @param synonym
	 * 		  new synonym
	 */
	public void add(String synonym) {
		// Duplicates are dropped using equals, which is case-sensitive. The first insertion order
		// is kept.
		if(!mListSynonym.contains(synonym))
			mListSynonym.add(synonym);
	}

	/**
	 * Gets the grammatical category
	 * 
	 * @return String
	 * 		   type
	 */
	public String getType() {
		return mType;
	}
	
	/**
	 * Gets the synonyms number in the list
	 * 
	 * @return integer
	 * 		   size of the list
	 */
	public int getSize() {
		return mListSynonym.size();
	}
	
	/**
	 * Based on a given index returns the synonym string
	 * 
	 * @param index
	 * 		  position in the list
	 * 
	 * @return String
	 * 		   the synonym in the list
	 */
	public String get(int index) {
		// index must be within 0..getSize()-1.
		return mListSynonym.get(index);
	}
	
}
