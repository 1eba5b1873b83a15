package szte.io;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A CMC radiology report: its clinical history, its impression and its majority codes.
 */
public class CMCDocument implements Document {

	/** how many documents read so far have each majority code */
	public static Map<String, Integer> major_Annotations = new HashMap<String, Integer>();

	protected String id;
	protected String history;
	protected String impression;
	/**
	 * A set, so a code annotated twice is held once.
	 */
	protected Set<String> labels = new HashSet<String>();

	public void setDocID(String id) {
		this.id = id;
	}

	public void addMajorAnnotation(String code) {
		labels.add(code);
	}

	public void setHistory(String history) {
		this.history = history;
	}

	public void setImpression(String impression) {
		this.impression = impression;
	}

	public String getText() {
		// History and impression are joined by a newline. A missing part is left out, and with
		// neither part the text is empty.
		return (history == null ? "" : history + "\n") + (impression == null ? "" : impression);
	}

	public String getDocID() {
		return id;
	}

	public Set<String> getLabels() {
		return labels;
	}
}
