/*
 * Stand-in for MorphAdorner's word tokenizer interface (MorphAdorner is not served by Maven
 * Central): only the members this project calls.
 */
package edu.northwestern.at.utils.corpuslinguistics.tokenizer;

import java.util.List;

public interface WordTokenizer {
	/** Returns the words of the text; white space is no word, a punctuation mark is one. */
	public List<String> extractWords(String text);
}
