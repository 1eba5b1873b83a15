/*
 * Declares an empty class with no fields or methods.
 */
package szte.datamining;

public class ResultReporter {

}
