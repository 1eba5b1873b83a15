/*
 * Greedily picks indicator features for the true label by repeatedly training a MaxEnt model. Each
 * round copies instances containing no chosen feature into a fresh dataset built on vsm's feature
 * set and trains on it. It then reads each feature's weight for the true label and adds the
 * top-ranked feature if its weight reaches the threshold. Rounds stop when too few instances or
 * positives remain.
 */
package szte.csd.indicatorsel;

import cc.mallet.classify.MaxEnt;
import cc.mallet.types.AugmentableFeatureVector;
import cc.mallet.types.Instance;
import cc.mallet.types.Label;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import szte.datamining.DataHandler;
import szte.datamining.DataMiningException;
import szte.datamining.Model;
import szte.datamining.mallet.MalletClassifier;
import szte.datamining.mallet.MalletDataHandler;
import szte.nlputils.MapUtils;

public class MaxEntIterativeIndicatorSel implements IndicatorSelector {
	/**
	 * Defaults to 0.0 until setThreshold is called.
	 */
	private double threshold;

	@SuppressWarnings("unchecked")
	@Override
	public Set<String> getIndicators(DataHandler vsm) throws DataMiningException {
		MalletDataHandler d = (MalletDataHandler) vsm;

		Set<Integer> dnf = new HashSet<>();

		while (true) {
			MalletDataHandler dh = new MalletDataHandler();

			Map<String, Object> param = new HashMap<>();
			param.put("useFeatureSet", vsm);
			dh.createNewDataset(param);
			int tru = 0;
			for (int i = 0; i < d.data.size(); i++) {
				Instance inst = d.data.get(i);

				AugmentableFeatureVector fv = (AugmentableFeatureVector) inst.getData();

				// skip instances covered by already selected dnf terms
				boolean covered = false;
				for (Integer term : dnf) {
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

				dh.data.add(inst);
				if ((boolean) ((Label) inst.getTarget()).getEntry())
					tru++;
			}

			if (vsm.getFeatureCount() == 0)
				break;

			param = new HashMap<>();
			param.put("classifier", "MaxEnt");
			dh.initClassifier(param);

			// Fewer than 7 remaining instances or fewer than 3 positives end the search before
			// training.
			if (dh.getInstanceCount() < 7 || tru < 3)
				break;

			Model model = dh.trainClassifier();
			MaxEnt maxent = (MaxEnt) ((MalletClassifier) model).getClassifier();
			int numFeatures = maxent.getAlphabet().size() + 1;
			// "+1" is for the default feature, which is not in the Alphabet
			int li = maxent.getLabelAlphabet().lookupIndex(true);

			Map<Integer, Double> features = new HashMap<>();
			int featureIndex = 0;
			while (featureIndex < maxent.getDefaultFeatureIndex()) {
				// Parameters are stored label by label, and each row holds one weight per alphabet
				// feature plus the default. With 100 features and li = 1, feature 5's weight is at
				// 1*101+5 = 106.
				double weight = maxent.getParameters()[li * numFeatures + featureIndex];
				features.put(featureIndex, weight);
				featureIndex++;
			}

			if (features.size() == 0)
				break;
			Integer bestfeature = MapUtils.sortMapByValue(features, true).firstKey();
			if (features.get(bestfeature) < threshold)
				break;
			dnf.add(bestfeature);
		}
		Set<String> features = new HashSet<>();
		for (Integer i : dnf) {
			// Indices come from the trained model's alphabet but are named through d's alphabet,
			// so both must number features alike.
			features.add((String) d.data.getAlphabet().lookupObject(i));
		}
		return features;
	}

	@Override
	public void setThreshold(double t) {
		this.threshold = t;
	}

}
