/*
 * Greedily builds a set of indicator features for the true label, much like growing a disjunction
 * of single-feature terms. Each round counts how many uncovered positive and negative instances
 * contain each feature. It then scores the eligible features and adds the top-ranked one if its
 * score reaches the threshold. Subclasses score features seen with both labels; the chosen indices
 * are named through the dataset's alphabet.
 */
package szte.csd.indicatorsel;

import cc.mallet.types.AugmentableFeatureVector;
import cc.mallet.types.Instance;
import cc.mallet.types.Label;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import szte.datamining.DataHandler;
import szte.datamining.DataMiningException;
import szte.datamining.mallet.MalletDataHandler;
import szte.nlputils.MapUtils;

abstract class InformtaionTheoryIndicatorSelection implements IndicatorSelector {
	protected Set<String> indicators = new HashSet<>();
	protected double threshold=0.75;

	protected double safeentropy(double p, double q) {
		if (p == 0)
			return 0;
		else
			return p * Math.log(q);
	}

	public abstract double calcFeatureScore(Map<Boolean, Double> df, Map<Boolean, Double> n);

	public Set<String> getTopRankedFeatures(DataHandler vsm) throws DataMiningException {
		return indicators;
	}

	public void reset() {
		indicators = new HashSet<>();
	}

	@SuppressWarnings("unchecked")
	@Override
	public Set<String> getIndicators(DataHandler vsm) throws DataMiningException {
		MalletDataHandler d = (MalletDataHandler) vsm;

		// Indices of chosen features. Any instance containing one is covered and drops out of
		// later rounds, which also keeps a chosen feature from being picked again.
		Set<Integer> dnf = new HashSet<>();

		while (true) {
			Map<Integer, Double> scores = new HashMap<>();

			Map<Integer, Map<Boolean, Double>> df = new HashMap<>();
			Map<Boolean, Double> n = new HashMap<>();

			for (int i = 0; i < d.data.size(); i++) {
				Instance inst = d.data.get(i);

				AugmentableFeatureVector fv = (AugmentableFeatureVector) inst.getData();

				// skip instances covered by already selected dnf terms
				boolean covered = false;
				for (Integer term : dnf) {
					// Stops at the first index above the term, which relies on the vector's
					// indices being in ascending order.
					for (int j = 0; j < fv.getIndices().length; j++) {
						if (fv.indexAtLocation(j) == term) {
							covered = true;
							break;
						} else if (fv.indexAtLocation(j) > term)
							break;
					}
					if (covered)
						break;
				}
				if (covered)
					continue;
				MapUtils.addToMap(n, (Boolean) ((Label) inst.getTarget()).getEntry(), 1.0);

				for (int j = 0; j < fv.numLocations(); j++) {
					if (!df.containsKey(fv.indexAtLocation(j)))
						df.put(fv.indexAtLocation(j), new HashMap<>());
					MapUtils.addToMap(df.get(fv.indexAtLocation(j)), (Boolean) ((Label) inst.getTarget()).getEntry(),
							1.0);

				}
			}

			for (Map.Entry<Integer, Map<Boolean, Double>> f : df.entrySet()) {
				// Only features in more than three uncovered positive instances, and in at least
				// 20% of them, qualify: 4 of 10 passes, 4 of 25 does not. Reaching here implies n
				// holds a true count.
				if (!f.getValue().containsKey(true) || f.getValue().get(true) <= 3)
					continue;
				if (f.getValue().get(true) / n.get(true) < 0.2)
					continue;// pl. ha a cikkek 5%-aban (itt 0,2) fordul elő, és egyazon label

				// Features never seen with a negative score 1 plus their positive share, from 1.2
				// to 2.0; 4 of 10 gives 1.4. That is above a ratio such as ProbIndSel's pcw/pw.
				if (!f.getValue().containsKey(false))
					scores.put(f.getKey(), 1 + f.getValue().get(true) / n.get(true));
				else
					scores.put(f.getKey(), calcFeatureScore(f.getValue(), n));
			}

			if (scores.size() == 0)
				break;
			Integer bestfeature = MapUtils.sortMapByValue(scores, true).firstKey();
			if (scores.get(bestfeature) < threshold)
				break;
			dnf.add(bestfeature);
		}
		Set<String> features = new HashSet<>();
		for (Integer i : dnf) {
			features.add((String) d.data.getAlphabet().lookupObject(i));
		}
		return features;
	}

	public void setThreshold(double t) {
		this.threshold = t;
	}
};
