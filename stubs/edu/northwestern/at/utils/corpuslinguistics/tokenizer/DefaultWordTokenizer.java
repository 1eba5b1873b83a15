/*
 * Stand-in for MorphAdorner's default word tokenizer (MorphAdorner is not served by Maven Central):
 * it hands on to java.text.BreakIterator's word instance.
 */
package edu.northwestern.at.utils.corpuslinguistics.tokenizer;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.List;

public class DefaultWordTokenizer implements WordTokenizer {

	public List<String> extractWords(String text) {
		List<String> words = new ArrayList<String>();
		BreakIterator it = BreakIterator.getWordInstance();
		it.setText(text);
		for (int start = it.first(), end = it.next(); end != BreakIterator.DONE; start = end, end = it.next()) {
			String word = text.substring(start, end).trim();
			if (!word.isEmpty())
				words.add(word);
		}
		return words;
	}
}
