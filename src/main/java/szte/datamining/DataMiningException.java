package szte.datamining;

/**
 * Signals that a dataset could not be trained on or classified.
 */
public class DataMiningException extends Exception {

	static final long serialVersionUID = 1L;

	/**
	 * The cause keeps the library error that made training or classifying fail.
	 */
	public DataMiningException(String message, Throwable cause) {
		super(message, cause);
	}
}
