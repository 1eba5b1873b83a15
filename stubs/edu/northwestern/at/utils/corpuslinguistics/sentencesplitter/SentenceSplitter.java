/*
 * Stand-in for MorphAdorner's sentence splitter interface (MorphAdorner is not served by Maven
 * Central): only the members this project calls.
 */
package edu.northwestern.at.utils.corpuslinguistics.sentencesplitter;

import java.util.List;

import edu.northwestern.at.utils.corpuslinguistics.tokenizer.WordTokenizer;

public interface SentenceSplitter {
	/** Returns the sentences of the text, each as the words the tokenizer finds in it. */
	public List<List<String>> extractSentences(String text, WordTokenizer tokenizer);
}
