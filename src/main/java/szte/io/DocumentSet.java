package szte.io;

import java.util.Collection;

/** 
 * This interface represents the a document set that wraps a set of Documents and extended functionality.
 * */
public interface DocumentSet extends Collection<Document> {

	
	/**
	 * The meaning of the argument depends on the implementation, often two paths joined by |.
	 */
	public abstract void readDocumentSet(String file);

}
