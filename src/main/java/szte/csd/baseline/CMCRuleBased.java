package szte.csd.baseline;

import szte.csd.Sentence;

/**
 * In-sentence rules for radiology reports: a word is altered when a cue stands before it in its
 * sentence.
 */
public class CMCRuleBased implements RuleBasedCSD {
	/** negation and speculation cues */
	static final String[] CUES = { "no", "not", "without", "negative for", "possible", "possibly", "probable",
			"likely", "may", "could", "suggest", "versus", "rule out" };

	/**
	 * Any cue at an earlier position counts, however far back; cues match tokens, so lemmas must
	 * still match these forms.
	 */
	public boolean isAltered(Sentence sentence, int pos) {
		return RuleBasedCSD.cueBefore(sentence.tokens, pos, CUES);
	}
}
