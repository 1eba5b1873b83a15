/*
 * Ranks features by their MaxEnt weight toward the true label, then keeps a leading run of them.
 * After training one model on all of vsm, it probes each feature in sorted order with a
 * one-instance dataset holding just that feature. Each feature is added while the predicted
 * probability of true exceeds the threshold.
 */
package szte.csd.indicatorsel;

import cc.mallet.classify.MaxEnt;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;

import szte.csd.ContentShiftDetector;
import szte.datamining.DataHandler;
import szte.datamining.DataMiningException;
import szte.datamining.Model;
import szte.datamining.mallet.MalletClassifier;
import szte.datamining.mallet.MalletDataHandler;
import szte.io.CMCDataHolder;
import szte.io.DocumentSet;
import szte.nlputils.MapUtils;

public class MaxEntSelector implements IndicatorSelector {
	protected double threshold = 0.5;

	@Override
	public Set<String> getIndicators(DataHandler vsm) throws DataMiningException {
		Set<String> res = new HashSet<>();
		if (vsm.getFeatureCount() == 0)
			return res;

		Map<String, Object> param = new HashMap<>();
		param.put("classifier", "MaxEnt");
		vsm.initClassifier(param);
		Model model = vsm.trainClassifier();
		MaxEnt maxent = (MaxEnt) ((MalletClassifier) model).getClassifier();
		int numFeatures = maxent.getAlphabet().size() + 1;
		// "+1" is for the default feature, which is not in the Alphabet
		int li = maxent.getLabelAlphabet().lookupIndex(true);

		Map<String, Double> features = new HashMap<>();
		int featureIndex = 0;
		while (featureIndex < maxent.getDefaultFeatureIndex()) {
			Object name = maxent.getAlphabet().lookupObject(featureIndex);
			double weight = maxent.getParameters()[li * numFeatures + featureIndex];
			features.put(name.toString(), weight);
			featureIndex++;
		}

		SortedMap<String, Double> sorted = MapUtils.sortMapByValue(features);
		Iterator<Map.Entry<String, Double>> itr = sorted.entrySet().iterator();

		while (itr.hasNext()) {
			Map.Entry<String, Double> e = itr.next();
			DataHandler inst = new MalletDataHandler();
			Map<String, Object> par = new HashMap<>();
			par.put("useFeatureSet", vsm);
			inst.createNewDataset(par);
			// The probe instance, named X, has only this feature set to true, so the model's
			// output reflects that one weight plus the default feature.
			inst.setBinaryValue("X", e.getKey(), true);

			double prob = inst.classifyDataset(model).getPredictionProbabilities("X").get(true);

			// The first feature that fails ends the scan, so later features are never probed; a
			// NaN probability also fails.
			if (!(prob > threshold))
				break;

			res.add(e.getKey());
		}

		return res;
	}

	public void setThreshold(double t) {
		this.threshold = t;
	}

	/**
	 * Runs the selector on a training corpus relabelled for a single label code and prints the
	 * chosen names.
	 */
	public static void main(String[] args) throws Exception {
		DocumentSet train = new CMCDataHolder();
		train.readDocumentSet("2007ChallengeTrainData.xml");
		ContentShiftDetector ltc = new ContentShiftDetector();
		DataHandler traindata = ltc.buildVSM(train, null);

		String label = "786.2";
		ltc.relabel(traindata, train, label);
		System.out.println(new MaxEntSelector().getIndicators(traindata));

	}

}
