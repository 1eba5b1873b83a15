/*
 * Tunes an indicator selector's threshold by cross-validation on the training corpus. crossval
 * splits the training vectors into folds, then narrows a threshold interval by comparing average
 * F-scores at two interior points. getF scores one threshold by selecting indicators per label on
 * each training fold and predicting the matching evaluation fold. Fixed per-task thresholds come
 * from getThreshold, and the static entry points run the search for one or all configurations.
 */
package szte.csd.indicatorsel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import szte.csd.ContentShiftDetector;
import szte.datamining.DataHandler;

public class TresholdOptimizer {
	/**
	 * Weight in the F formula; for B above 1 it leans the score toward recall.
	 */
	final double B = 2.0;
	protected ContentShiftDetector ltc;

	public static double getThreshold(String indsel, String task) {
		if (indsel.equals("condent")) {
			if (task.equals("cmc"))
				return 0.36;
			else if (task.equals("obes"))
				return 0.2;
			else if (task.equals("wiki"))
				return 0.33;
			else if (task.equals("reuters"))
				return 0.14;
		} else if (indsel.equals("mutualinfo")) {
			if (task.equals("cmc"))
				return 0.04;
			else if (task.equals("obes"))
				return 0.04;
			else if (task.equals("reuters"))
				return 0.025;
			else if (task.equals("wiki"))
				return 0.06;
		} else if (indsel.equals("maxent")) {
			if (task.equals("cmc"))
				return 0.94;
			else if (task.equals("obes"))
				return 0.16;
			else if (task.equals("wiki"))
				return 0.73;
			else if (task.equals("reuters"))
				return 0.61;
		} else if (indsel.equals("prob")) {
			if (task.equals("cmc"))
				return 0.33;
			else if (task.equals("obes"))
				return 0.42;
			else if (task.equals("wiki"))
				return 0.33;
			else if (task.equals("reuters"))
				return 0.39;
			else if (task.equals("webps"))
				return 0.5;
		}
		System.err.println("unkonwn configuration: " + task + " " + indsel);
		// Unknown selector or task combinations fall through to a threshold of 0.
		return 0;
	}

	public TresholdOptimizer(ContentShiftDetector l) {
		ltc = l;
	}

	protected double getF(List<DataHandler> traindata, List<DataHandler> evaldata, double t) throws Exception {
		ltc.getIndicatorselector().setThreshold(t);

		double f = 0d;
		for (int fold = 0; fold < evaldata.size(); fold++) {
			int tp = 0, fp = 0, fn = 0; // for this iteration
			for (String label : ltc.getTerms().keySet()) {
				ltc.relabel(traindata.get(fold), ltc.getTrain(), label);

				DataHandler fstraindata = ltc.featuresel(traindata.get(fold));
				// Overwrites this label's indicator set in the detector's shared terms map. After
				// a search, the map holds the sets from the last threshold and fold evaluated.
				ltc.getTerms().put(label, ltc.getIndicatorselector().getIndicators(fstraindata)); // get feats for this fold
				DataHandler fsevaldata = evaldata.get(fold).createSubset(evaldata.get(fold).getInstanceIds(),
						ltc.getTerms().get(label));
				ltc.relabel(fsevaldata, ltc.getEval(), label);

				Map<String, Set<String>> result = ltc.predictAllVSM(fsevaldata, label);

				for (String id : result.keySet()) {
					boolean pred = result.get(id).contains(label);
					boolean etal = (boolean) fsevaldata.getLabel(id);
					if (pred && etal)
						tp++;
					else if (pred && !etal)
						fp++;
					else if (!pred && etal)
						fn++;
				}
			}
			// A fold with tp=0 adds an F of 0; its prec or rec may be 0/0.
			double prec = ((double) tp / (tp + fp));
			double rec = ((double) tp / (tp + fn));
			// Counts are pooled over all labels of the fold; prec 0.5 and rec 1.0 give
			// 3*0.5*1.0/(2*0.5+1.0) = 0.75.
			if (tp > 0)
				f += (1d + B) * prec * rec / (B * prec + rec);
		}
		return f / evaldata.size();
	}

	/**
	 * ternary search algorithm, starting with a two point test
	 */
	protected double crossval(DataHandler vsm, final int cv, int precision, double min, double max) throws Exception {
		List<DataHandler> evaldata = new ArrayList<>();
		List<DataHandler> traindata = new ArrayList<>();

		ltc.initClassifiers(ltc.getTrain());
		// Evaluation relabelling reads the training corpus, because every fold is a subset of the
		// training vectors.
		ltc.setEval(ltc.getTrain());

		for (int f = 0; f < cv; f++) {
			int i = -1;
			Set<String> eval = new HashSet<>();
			// Folds follow the iteration order of getInstanceIds. With 23 instances and 5 folds
			// each holds 4, and the last holds positions 16 to 22.
			for (String id : vsm.getInstanceIds()) {
				i++;
				// The last fold also takes the instances that integer division leaves over.
				if (i >= vsm.getInstanceCount() / cv * f
						&& (i < vsm.getInstanceCount() / cv * (f + 1) || f == cv - 1))
					eval.add(id);
			}
			evaldata.add(vsm.createSubset(eval, vsm.getFeatureNames()));

			Set<String> train = new HashSet<>(vsm.getInstanceIds());
			train.removeAll(eval);
			traindata.add(vsm.createSubset(train, vsm.getFeatureNames()));
		}

		for (int round = 0; round < precision; round++) {
			double mid = (min + max) / 2d;
			double low = (min + mid) / 2d;
			double high = (max + mid) / 2d;
			long time = System.currentTimeMillis();
			double lowF = getF(traindata, evaldata, low);
			double highF = getF(traindata, evaldata, high);
			System.out.println((System.currentTimeMillis() - time) / 1000 + "sec " +

					low + "=" + lowF + " " + high + "=" + highF);
			// A strictly better high point keeps the upper half; ties and anything else keep the
			// lower half. Each round halves the interval: 0 to 1 becomes 0.5 to 1 after probing
			// 0.25 and 0.75.
			if (highF > lowF)
				min = mid;
			else
				max = mid;
		}

		// After 7 rounds on 0 to 1 the interval is 1/128 wide and its midpoint is returned; each
		// round costs two full getF runs.
		return (min + max) / 2d;
	}

	public static void crossvalidateAll() throws Exception {
		ContentShiftDetector ltc = new ContentShiftDetector();
		for (String t : "wiki reuters cmc obes".split(" ")) {
			ltc.setTask(t);
			ltc.readCorpora();
			// Only exact names get a stored entry in getThreshold; "mi" has none there and, like
			// every selector but "mutualinfo", searches up to 1.0.
			for (String is : "prob maxent condent mi mutualinfo".split(" ")) {
				ltc.setIndicatorSelector(is);
				double bestt = new TresholdOptimizer(ltc).crossval(ltc.buildVSM(ltc.getTrain(), null), 5, 7, 0d,
						is.equals("mutualinfo") ? 0.3 : 1.0);
				System.out.println(t + "\t" + is + "\t" + bestt);
			}
		}
	}

	public static double crossvalidate(String task, String is) throws Exception {
		ContentShiftDetector ltc = new ContentShiftDetector();
		ltc.setTask(task);
		ltc.readCorpora();
		ltc.setIndicatorSelector(is);
		// Uses 5 rounds and, for mutualinfo, the narrower range 0 to 0.1.
		double bestt = new TresholdOptimizer(ltc).crossval(ltc.buildVSM(ltc.getTrain(), null), 5, 5, 0d,
				is.equals("mutualinfo") ? 0.1 : 1.0);
		System.out.println(task + "\t" + is + "\t" + bestt);
		return bestt;
	}
}
