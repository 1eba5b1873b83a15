package szte.io;

import java.util.Set;

/** 
 * This class implements the most simple text and id pair representation of a document. It wraps a
 * pair of text and such ID information.
 * */
public class SimpleDocument implements Document{

	protected String text;
	protected String id;
	protected Set<String> labels;
	
	/**
	 * The label set is stored as given, not copied.
	 */
	public SimpleDocument(String id, String text, Set<String> labels) {
		this.id = id;
		this.text = text;
		this.labels = labels;
	}
	
	public String getDocID() {
		return id;
	}

	public Set<String> getLabels() {
		return labels;
	}

	public String getText() {
		return text;
	}

}
