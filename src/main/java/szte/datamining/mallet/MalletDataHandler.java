package szte.datamining.mallet;

import cc.mallet.classify.Classification;
import cc.mallet.classify.Classifier;
import cc.mallet.classify.ClassifierTrainer;
import cc.mallet.types.Alphabet;
import cc.mallet.types.AugmentableFeatureVector;
import cc.mallet.types.Instance;
import cc.mallet.types.InstanceList;
import cc.mallet.types.Label;
import cc.mallet.types.LabelAlphabet;
import cc.mallet.types.Labeling;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import szte.datamining.ClassificationResult;
import szte.datamining.DataHandler;
import szte.datamining.DataMiningException;
import szte.datamining.Model;

/**
 * A DataHandler over MALLET: the instances of {@link #data} are named by their id, hold an
 * AugmentableFeatureVector over the feature Alphabet and have a Label of Boolean entries as target.
 */
public class MalletDataHandler extends DataHandler {

	static final long serialVersionUID = 1L;

	/** the dataset itself */
	public InstanceList data;

	/** true when the feature set is another handler's and must not grow */
	protected boolean fixedFeatures = false;

	/** the MALLET trainer, named without its package and "Trainer" suffix */
	protected String classifier = "MaxEnt";

	/** the instances of data by id */
	protected Map<String, Instance> index = new HashMap<String, Instance>();

	@Override
	public DataHandler createEmptyDataHandler() {
		return new MalletDataHandler();
	}

	/**
	 * Replaces any earlier dataset. index no longer matches the new size, so it is rebuilt on the
	 * next access.
	 */
	@Override
	public void createNewDataset(Map<String, Object> param) {
		if (param != null && param.get("useFeatureSet") != null) {
			// the other's pipe carries the alphabets that a classifier trained on it knows
			data = new InstanceList(((MalletDataHandler) param.get("useFeatureSet")).data.getPipe());
			// Unknown feature names are then dropped, not added, so vectors stay within what a
			// model trained on the other handler knows.
			fixedFeatures = true;
		} else {
			LabelAlphabet labels = new LabelAlphabet();
			// both labels are known from the start, so every classifier is a binary one
			labels.lookupLabel(false);
			labels.lookupLabel(true);
			data = new InstanceList(new Alphabet(), labels);
			fixedFeatures = false;
		}
	}

	/**
	 * Returns the instance of this id, appending a new one when the id is new.
	 */
	protected Instance instance(String id) {
		// instances may be added to data directly
		if (index.size() != data.size()) {
			// When a name repeats, the rebuilt index keeps its last instance.
			index.clear();
			for (Instance inst : data)
				index.put((String) inst.getName(), inst);
		}
		Instance inst = index.get(id);
		if (inst == null) {
			// MALLET adds no instance without a target, so a new one starts labelled false
			inst = new Instance(new AugmentableFeatureVector(data.getDataAlphabet(), false),
					((LabelAlphabet) data.getTargetAlphabet()).lookupLabel(false), id, null);
			// New ids are appended, so data keeps the order in which ids were first seen.
			data.add(inst);
			index.put(id, inst);
		}
		return inst;
	}

	@Override
	public void setNumericValue(String id, String feature, double value) {
		AugmentableFeatureVector fv = (AugmentableFeatureVector) instance(id).getData();
		// With a fixed feature set an unknown name gives -1 and the value is dropped, yet the
		// instance has already been created.
		int f = data.getDataAlphabet().lookupIndex(feature, !fixedFeatures);
		if (f < 0)
			return;
		// location is the slot of f among the stored entries, negative when f has none yet.
		// Setting in place avoids a second entry for one feature.
		int location = fv.location(f);
		if (location >= 0)
			fv.setValueAtLocation(location, value);
		else
			fv.add(f, value);
	}

	@Override
	public void setBinaryValue(String id, String feature, boolean value) {
		// false is stored as an explicit 0 entry, not removed.
		setNumericValue(id, feature, value ? 1 : 0);
	}

	@Override
	public boolean getBinaryValue(String id, String feature) {
		int f = data.getDataAlphabet().lookupIndex(feature, false);
		// An unknown feature reads as false without growing the alphabet, but an unknown id still
		// creates its instance.
		return f >= 0 && ((AugmentableFeatureVector) instance(id).getData()).value(f) != 0;
	}

	@Override
	public void setLabel(String id, Object label) {
		// InstanceList locks the instances it holds
		Instance inst = instance(id);
		inst.unLock();
		// lookupLabel adds an entry for an unseen label when the alphabet can grow, so a label
		// other than true or false becomes a further class.
		inst.setTarget(((LabelAlphabet) data.getTargetAlphabet()).lookupLabel(label));
		inst.lock();
	}

	@Override
	public Object getLabel(String id) {
		// A new instance that was never labelled reads false.
		return ((Label) instance(id).getTarget()).getEntry();
	}

	@Override
	public Set<String> getInstanceIds() {
		// Built afresh on each call in data order; a repeated name appears once.
		Set<String> ids = new LinkedHashSet<String>();
		for (Instance inst : data)
			ids.add((String) inst.getName());
		return ids;
	}

	@Override
	public int getInstanceCount() {
		return data.size();
	}

	@Override
	public Set<String> getFeatureNames() {
		Set<String> names = new LinkedHashSet<String>();
		for (int i = 0; i < data.getDataAlphabet().size(); i++)
			names.add((String) data.getDataAlphabet().lookupObject(i));
		return names;
	}

	@Override
	public int getFeatureCount() {
		return data.getDataAlphabet().size();
	}

	@Override
	public DataHandler createSubset(Set<String> ids, Set<String> features) {
		Alphabet old = data.getDataAlphabet();
		Alphabet alphabet = new Alphabet();
		// old index -> new index; walking the old alphabet keeps its order, so ascending old
		// indices stay ascending
		Map<Integer, Integer> map = new HashMap<Integer, Integer>();
		for (int i = 0; i < old.size(); i++)
			if (features.contains(old.lookupObject(i)))
				map.put(i, alphabet.lookupIndex(old.lookupObject(i)));
		MalletDataHandler sub = new MalletDataHandler();
		// Only the trainer name is carried over. fixedFeatures stays false, so the subset's
		// alphabet may still grow.
		sub.classifier = classifier;
		// The target alphabet is the same object, so labels keep their indices in the subset.
		sub.data = new InstanceList(alphabet, data.getTargetAlphabet());
		for (Instance inst : data) {
			if (!ids.contains(inst.getName()))
				continue;
			AugmentableFeatureVector fv = (AugmentableFeatureVector) inst.getData();
			// The arrays are sized for every entry and trimmed afterwards; n counts the entries
			// kept.
			int[] ind = new int[fv.numLocations()];
			double[] val = new double[ind.length];
			int n = 0;
			for (int j = 0; j < ind.length; j++) {
				// With old features a, b, c and features {a, c}, map is {0→0, 2→1}, so an entry at
				// old index 1 is dropped.
				Integer to = map.get(fv.indexAtLocation(j));
				if (to != null) {
					ind[n] = to;
					val[n++] = fv.valueAtLocation(j);
				}
			}
			ind = Arrays.copyOf(ind, n);
			val = Arrays.copyOf(val, n);
			// No copy, sort check or duplicate removal is requested; this relies on ind already
			// being ascending and free of repeats.
			sub.data.add(new Instance(new AugmentableFeatureVector(alphabet, ind, val, ind.length, ind.length,
					false, false, false), inst.getTarget(), inst.getName(), null));
		}
		return sub;
	}

	@Override
	public void initClassifier(Map<String, Object> param) {
		// Any string is accepted here; a name with no matching trainer fails only when training.
		classifier = param == null || param.get("classifier") == null ? "MaxEnt" : (String) param.get("classifier");
	}

	@Override
	public Model trainClassifier() throws DataMiningException {
		try {
			// The trainer is found by name: "MaxEnt" gives cc.mallet.classify.MaxEntTrainer, which
			// needs a public no-argument constructor.
			ClassifierTrainer<?> trainer = (ClassifierTrainer<?>) Class
					.forName("cc.mallet.classify." + classifier + "Trainer").getConstructor().newInstance();
			// Trains on every instance, including those never labelled, which count as false.
			return new MalletClassifier(trainer.train(data));
		} catch (Exception e) {
			throw new DataMiningException("cannot train " + classifier, e);
		}
	}

	@Override
	public ClassificationResult classifyDataset(Model model) throws DataMiningException {
		ClassificationResult result = new ClassificationResult();
		try {
			// A model that is not a MalletClassifier fails the cast and comes out as a
			// DataMiningException.
			Classifier c = ((MalletClassifier) model).getClassifier();
			for (Instance inst : data) {
				Classification cl = c.classify(inst);
				Labeling labeling = cl.getLabeling();
				Map<Object, Double> probs = new LinkedHashMap<Object, Double>();
				// probs holds each label's probability in the labeling's order.
				for (int i = 0; i < labeling.numLocations(); i++)
					probs.put(labeling.labelAtLocation(i).getEntry(), labeling.valueAtLocation(i));
				result.add((String) inst.getName(), ((Label) inst.getTarget()).getEntry(),
						labeling.getBestLabel().getEntry(), probs);
			}
		} catch (Exception e) {
			throw new DataMiningException("cannot classify", e);
		}
		return result;
	}

	@Override
	public void saveDataset(String file) {
		data.save(new File(file));
	}
}
