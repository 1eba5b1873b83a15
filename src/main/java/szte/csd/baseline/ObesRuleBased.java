package szte.csd.baseline;

import szte.csd.Sentence;

/**
 * In-sentence rules for discharge summaries: a word is altered when a cue stands before it in its
 * sentence.
 */
public class ObesRuleBased implements RuleBasedCSD {
	/** negation, uncertainty and family history cues */
	static final String[] CUES = { "no", "not", "denies", "denied", "without", "negative for", "possible",
			"probable", "rule out", "family history", "mother", "father" };

	/**
	 * Family-history cues make a finding about a relative count as altered, just as a negation
	 * before it does.
	 */
	public boolean isAltered(Sentence sentence, int pos) {
		return RuleBasedCSD.cueBefore(sentence.tokens, pos, CUES);
	}
}
