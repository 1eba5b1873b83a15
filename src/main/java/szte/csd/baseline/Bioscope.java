package szte.csd.baseline;

import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import szte.csd.Sentence;

/**
 * The negation and speculation scopes that the BioScope corpus annotates on the CMC radiology
 * reports (corpus/bioscope_clinical.xml): a word is altered when it lies inside a scope.
 */
public class Bioscope implements RuleBasedCSD {
	/**
	 * for each annotated sentence, by its text with the spaces taken out, a flag of each of its
	 * characters: '1' in a scope, '0' outside
	 */
	protected Map<String, String> scopes = new HashMap<String, String>();

	/**
	 * A missing or unreadable corpus is only reported; scopes then stays empty and no word is ever
	 * altered.
	 */
	public Bioscope() {
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			// With the external DTD off, the corpus parses without the DTD file being fetched.
			f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			NodeList sentences = f.newDocumentBuilder().parse("corpus/bioscope_clinical.xml")
					.getElementsByTagName("sentence");
			for (int i = 0; i < sentences.getLength(); i++) {
				StringBuilder text = new StringBuilder();
				StringBuilder inScope = new StringBuilder();
				walk(sentences.item(i), false, text, inScope);
				// Two sentences with the same spaceless text keep the flags of the later one.
				scopes.put(text.toString(), inScope.toString());
			}
		} catch (Exception e) {
			System.err.println("Cannot read corpus/bioscope_clinical.xml");
			e.printStackTrace();
		}
	}

	/** Appends the characters of the node without spaces, and for each a flag of being in a scope. */
	protected void walk(Node n, boolean scope, StringBuilder text, StringBuilder inScope) {
		if (n.getNodeType() == Node.TEXT_NODE) {
			// Dropping all whitespace makes the key independent of how the tokenizer spaced the
			// words.
			String t = n.getNodeValue().replaceAll("\\s", "");
			text.append(t);
			for (int c = 0; c < t.length(); c++)
				inScope.append(scope ? '1' : '0');
		}
		// Scope turns on at an xcope element and holds for everything beneath it, nested scopes
		// included.
		scope = scope || (n instanceof Element && ((Element) n).getTagName().equals("xcope"));
		for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling())
			walk(c, scope, text, inScope);
	}

	public boolean isAltered(Sentence sentence, int pos) {
		String[] words = sentence.original_sentence.split(" ");
		String flags = scopes.get(String.join("", words));
		// Sentences not in the corpus are never altered.
		if (flags == null)
			return false;
		// start is the offset of the first character of word pos: for "No", "cough", "." and pos
		// 1, start is 2.
		int start = 0;
		for (int i = 0; i < pos; i++)
			start += words[i].length();
		// Only the word's first character decides.
		return flags.charAt(start) == '1';
	}
}
