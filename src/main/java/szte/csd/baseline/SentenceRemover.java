package szte.csd.baseline;

import szte.csd.Sentence;

/**
 * Leaves whole sentences out: every word of a sentence that holds a cue of the task is altered.
 */
public class SentenceRemover implements RuleBasedCSD {
	protected String[] cues;

	public SentenceRemover(String task) {
		// Any task other than obes takes the CMC cues.
		cues = task.equals("obes") ? ObesRuleBased.CUES : CMCRuleBased.CUES;
	}

	public boolean isAltered(Sentence sentence, int pos) {
		// pos is ignored: either every word of the sentence is altered or none is.
		return RuleBasedCSD.cueBefore(sentence.tokens, sentence.tokens.size(), cues);
	}
}
