package szte.datamining;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The outcome of classifying a dataset: for every instance id its label, its predicted label and
 * the probability of each label.
 */
public class ClassificationResult {

	/**
	 * The three maps share their keys and keep insertion order. Adding an id again overwrites its
	 * entries but keeps its first position.
	 */
	protected Map<String, Object> labels = new LinkedHashMap<String, Object>();
	protected Map<String, Object> predicted = new LinkedHashMap<String, Object>();
	protected Map<String, Map<Object, Double>> probabilities = new LinkedHashMap<String, Map<Object, Double>>();

	public void add(String id, Object label, Object predictedLabel, Map<Object, Double> probs) {
		labels.put(id, label);
		predicted.put(id, predictedLabel);
		probabilities.put(id, probs);
	}

	/**
	 * The returned key set is live and shows later additions.
	 */
	public Set<String> getInstanceIds() {
		return labels.keySet();
	}

	public Object getLabel(String id) {
		return labels.get(id);
	}

	public Object getPredictedLabel(String id) {
		return predicted.get(id);
	}

	public Map<Object, Double> getPredictionProbabilities(String id) {
		return probabilities.get(id);
	}
}
