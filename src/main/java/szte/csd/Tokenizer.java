/*
 * Turns raw text into Sentence objects. tokenise splits the text into sentences of words, with a
 * break-iterator splitter and the default word tokenizer when no factory was given, or with
 * Stanford's DocumentPreprocessor and the parser's tokenizer factory otherwise. When lemmatiseOn
 * has been called first, each word is replaced by its lemma in tokens, while original_sentence
 * still joins the words as found, so a parse of it lines up word for word with tokens.
 */
package szte.csd;

import edu.northwestern.at.utils.corpuslinguistics.sentencesplitter.BreakIteratorSentenceSplitter;
import edu.northwestern.at.utils.corpuslinguistics.sentencesplitter.SentenceSplitter;
import edu.northwestern.at.utils.corpuslinguistics.tokenizer.DefaultWordTokenizer;
import edu.northwestern.at.utils.corpuslinguistics.tokenizer.WordTokenizer;
import edu.stanford.nlp.ling.HasWord;
import edu.stanford.nlp.process.DocumentPreprocessor;
import edu.stanford.nlp.process.Morphology;
import edu.stanford.nlp.process.TokenizerFactory;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Splits a text into sentences of words, with the parser's tokenizer when one is given.
 */
public class Tokenizer {
	/** the parser's tokenizer factory, or null */
	protected TokenizerFactory<? extends HasWord> docProcessor = null;

	/** lemmatises the tokens when not null */
	protected Morphology morphology = null;

	public Tokenizer() {
	}

	public Tokenizer(TokenizerFactory<? extends HasWord> docProcessor) {
		this.docProcessor = docProcessor;
	}

	/** From now on the tokens are the lemmas of the words. */
	public void lemmatiseOn() {
		morphology = new Morphology();
	}

	public List<Sentence> tokenise(String text) {
		List<List<String>> split = new ArrayList<List<String>>();
		if (docProcessor == null) {
			SentenceSplitter splitter = new BreakIteratorSentenceSplitter();
			WordTokenizer words = new DefaultWordTokenizer();
			split = splitter.extractSentences(text, words);
		} else {
			DocumentPreprocessor dp = new DocumentPreprocessor(new StringReader(text));
			dp.setTokenizerFactory(docProcessor);
			for (List<HasWord> sent : dp) {
				List<String> words = new ArrayList<String>();
				for (HasWord w : sent)
					words.add(w.word());
				split.add(words);
			}
		}
		List<Sentence> sentences = new ArrayList<Sentence>();
		for (List<String> words : split) {
			// Without lemmatisation, tokens is the split word list itself, not a copy of it.
			List<String> tokens = words;
			if (morphology != null) {
				tokens = new ArrayList<String>();
				for (String w : words)
					tokens.add(morphology.stem(w));
			}
			// Joining with single spaces lets SyntaxParser split the sentence back into exactly
			// these words.
			sentences.add(new Sentence(tokens, String.join(" ", words)));
		}
		return sentences;
	}
}
