/*
 * Scores a feature by the two feature-present terms of mutual information between occurrence and
 * label, computed from the positive and negative document counts the base class gathers.
 */
package szte.csd.indicatorsel;

import java.util.Map;

public class MutualInfoIndicatorSelector extends InformtaionTheoryIndicatorSelection {

	@Override
	public double calcFeatureScore(Map<Boolean, Double> df, Map<Boolean, Double> n) {
		// mutual information
		double size = n.get(true) + n.get(false);
		double py = n.get(true) / size;
		double pxy = df.get(true) / size;
		double px = (df.get(true) + df.get(false)) / size;

		double MI = pxy * Math.log(pxy / px / py);

		pxy = df.get(false) / size;
		py = n.get(false) / size;

		MI += pxy * Math.log(pxy / px / py);

		if (MI > 0.3 || MI < -0.0001)
			System.err.println("MI=" + MI);

		return MI;
	}
};
