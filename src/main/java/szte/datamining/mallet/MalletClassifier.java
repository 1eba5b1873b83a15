/*
 * Wraps a trained MALLET Classifier as a Model, which MalletDataHandler returns from training and
 * unwraps again to classify.
 */
package szte.datamining.mallet;

import cc.mallet.classify.Classifier;

import java.io.PrintWriter;

import szte.datamining.Model;

/**
 * A trained MALLET classifier.
 */
public class MalletClassifier extends Model {

	static final long serialVersionUID = 1L;

	protected Classifier classifier;

	public MalletClassifier(Classifier classifier) {
		this.classifier = classifier;
	}

	public Classifier getClassifier() {
		return classifier;
	}

	@Override
	public void printModel(PrintWriter out) {
		classifier.print(out);
		// The printed model is flushed even when the caller keeps the writer open.
		out.flush();
	}
}
