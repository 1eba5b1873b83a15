package szte.datamining;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Serializable;

/**
 * An abstract class to represent a machine learning model
 * created for existing data.
 */
public abstract class Model implements Serializable {
	
	/**
	 * Prints the original, human readable representation of the model
	 * created for the current model to a stream.
	 * @param out the output
	 */
	public void printModel(OutputStream out) {
		// The writer wraps the stream without closing it, and is flushed once the model is printed.
		PrintWriter writer = new PrintWriter(out);
		printModel(writer);
		writer.flush();
	}
	
	/**
	 * Prints the original, human readable representation of the model
	 * created for the current model to a writer.
	 * @param out the output
	 */
	public abstract void printModel(PrintWriter out);
	
}
