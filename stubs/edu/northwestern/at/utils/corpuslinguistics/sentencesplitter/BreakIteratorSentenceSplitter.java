/*
 * Stand-in for MorphAdorner's BreakIterator sentence splitter (MorphAdorner is not served by Maven
 * Central): it hands on to java.text.BreakIterator's sentence instance.
 */
package edu.northwestern.at.utils.corpuslinguistics.sentencesplitter;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.List;

import edu.northwestern.at.utils.corpuslinguistics.tokenizer.WordTokenizer;

public class BreakIteratorSentenceSplitter implements SentenceSplitter {

	public List<List<String>> extractSentences(String text, WordTokenizer tokenizer) {
		List<List<String>> sentences = new ArrayList<List<String>>();
		BreakIterator it = BreakIterator.getSentenceInstance();
		it.setText(text);
		for (int start = it.first(), end = it.next(); end != BreakIterator.DONE; start = end, end = it.next()) {
			List<String> words = tokenizer.extractWords(text.substring(start, end));
			if (!words.isEmpty())
				sentences.add(words);
		}
		return sentences;
	}
}
