package szte.csd;

import java.util.List;

/**
 * One sentence of a document: word i of tokens is word i+1 of its parse.
 */
public class Sentence {
	/** the words of the sentence, or their lemmas once the tokenizer lemmatises */
	public List<String> tokens;

	/** the original words joined by single spaces */
	public String original_sentence;

	/**
	 * Positions index both tokens and the space-split original_sentence, so both must hold the
	 * same number of words.
	 */
	public Sentence(List<String> tokens, String original_sentence) {
		this.tokens = tokens;
		this.original_sentence = original_sentence;
	}
}
