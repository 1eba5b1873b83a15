package szte.csd.indicatorsel;

import java.util.Map;

public class ProbIndSel extends InformtaionTheoryIndicatorSelection {

	@Override
	public double calcFeatureScore(Map<Boolean, Double> df, Map<Boolean, Double> n) {
		double size = n.get(true) + n.get(false);

		// joint probability of the feature and the positive label
		double pcw = df.get(true) / size;
		// probability of the feature
		double pw = (df.get(true) + df.get(false)) / size;

		// Equals P(true | feature), the share of the feature's uncovered instances that are
		// positive, e.g. 6 of 8 gives 0.75.
		return pcw / pw;
	}

}
