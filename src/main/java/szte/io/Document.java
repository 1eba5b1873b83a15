package szte.io;

import java.util.Set;

/** 
 * This interface represents the most simple document object
 * (the text and its primary ID) required by most of the classifiers.
 * */
public interface Document {

	/**
	 * Returns the document text.
	 */
	public String getText();

	public String getDocID();
	
	/**
	 * Returns the labels assigned to the document.
	 */
	public Set<String> getLabels();
	

}
