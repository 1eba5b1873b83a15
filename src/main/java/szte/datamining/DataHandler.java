package szte.datamining;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

/**
 * A dataset of instances addressed by a string id, with named features and an Object label, and the
 * classifier trained on it.
 */
public abstract class DataHandler implements Serializable {

	static final long serialVersionUID = 1L;

	/**
	 * Returns a new, empty handler of the same kind.
	 */
	public abstract DataHandler createEmptyDataHandler();

	/**
	 * Starts an empty dataset. With "useFeatureSet" mapped to a DataHandler the dataset takes that
	 * handler's feature set and labels: feature names the set does not hold are ignored, and the set
	 * grows no more. With null, or without that key, the dataset has a feature set of its own.
	 */
	public abstract void createNewDataset(Map<String, Object> param);

	/**
	 * The setters create the instance when the id is new, even when its feature is ignored.
	 */
	public abstract void setNumericValue(String id, String feature, double value);

	public abstract void setBinaryValue(String id, String feature, boolean value);

	public abstract boolean getBinaryValue(String id, String feature);

	/**
	 * Any Object may serve as label; the MALLET handler keeps labels in a label alphabet, so equal
	 * labels share one entry.
	 */
	public abstract void setLabel(String id, Object label);

	public abstract Object getLabel(String id);

	/**
	 * The ids in the order the instances came.
	 */
	public abstract Set<String> getInstanceIds();

	public abstract int getInstanceCount();

	public abstract Set<String> getFeatureNames();

	public abstract int getFeatureCount();

	/**
	 * Returns a new handler holding the given instances with only those of the given features that
	 * this one has, in this one's order; labels are kept.
	 */
	public abstract DataHandler createSubset(Set<String> ids, Set<String> features);

	/**
	 * "classifier" names the trainer; null, or no call, gives MaxEnt.
	 */
	public abstract void initClassifier(Map<String, Object> param);

	/**
	 * Trains on the dataset as it stands, with the trainer chosen by the last initClassifier call.
	 */
	public abstract Model trainClassifier() throws DataMiningException;

	/**
	 * Classifies every instance of this dataset, keeping each instance's own label beside the
	 * prediction so the result can be scored.
	 */
	public abstract ClassificationResult classifyDataset(Model model) throws DataMiningException;

	public abstract void saveDataset(String file);
}
