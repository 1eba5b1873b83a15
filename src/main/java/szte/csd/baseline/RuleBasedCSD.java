package szte.csd.baseline;

import java.util.List;

import szte.csd.Sentence;

/**
 * A rule-based content shift detector.
 */
public interface RuleBasedCSD {
	/**
	 * @return true when the word at pos is altered: negated, uncertain, or about someone other
	 *         than the patient
	 */
	public boolean isAltered(Sentence sentence, int pos);

	/**
	 * Tells whether one of the cues starts before the position end; a cue may be several words
	 * separated by spaces, and words are compared in lower case.
	 */
	public static boolean cueBefore(List<String> tokens, int end, String[] cues) {
		// With no tokens, or end 0, no cue is found.
		for (int i = 0; i < end; i++)
			for (String cue : cues) {
				String[] words = cue.split(" ");
				int k = 0;
				// A multi-word cue may run past end, so "rule out" starting at end-1 still counts.
				// Tokens are lowercased, so cues must already be lower case.
				while (k < words.length && i + k < tokens.size() && tokens.get(i + k).toLowerCase().equals(words[k]))
					k++;
				if (k == words.length)
					return true;
			}
		return false;
	}
}
