/*
 * Reads a whole file into a String with the platform's default charset, and rethrows an
 * IOException unchecked with the path named.
 */
package szte.nlputils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class Util {

	/**
	 * Returns the text of a file.
	 */
	public static String readFileToString(String path) {
		try {
			return new String(Files.readAllBytes(Paths.get(path)));
		} catch (IOException e) {
			throw new RuntimeException("cannot read " + path, e);
		}
	}
}
