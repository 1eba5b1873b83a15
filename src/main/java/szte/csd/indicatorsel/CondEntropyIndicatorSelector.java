/*
 * Scores a candidate indicator from label counts: n holds the number of instances of each label,
 * and df the number of those instances that have the feature.
 */
package szte.csd.indicatorsel;

import java.util.Map;

public class CondEntropyIndicatorSelector extends InformtaionTheoryIndicatorSelection {

	@Override
	public double calcFeatureScore(Map<Boolean, Double> df, Map<Boolean, Double> n) {
		// the share of the label's entropy that knowing the feature's presence removes:
		// 1 - H(label | feature) / H(label)
		double size = n.get(true) + n.get(false);
		double present = df.get(true) + df.get(false);
		double absent = size - present;

		double h = -safeentropy(n.get(true) / size, n.get(true) / size)
				- safeentropy(n.get(false) / size, n.get(false) / size);

		double hcond = 0;
		for (boolean label : new boolean[] { true, false }) {
			double in = df.get(label);
			double out = n.get(label) - in;
			hcond -= safeentropy(in / size, in / present);
			// When every instance has the feature, absent is 0 and its terms are skipped rather
			// than divided by zero.
			if (absent > 0)
				hcond -= safeentropy(out / size, out / absent);
		}
		return 1 - hcond / h;
	}
}
