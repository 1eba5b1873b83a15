/*
 * Contract for choosing indicator feature names from a labeled dataset, under a score threshold
 * set beforehand.
 */
package szte.csd.indicatorsel;

import java.util.Set;

import szte.datamining.DataHandler;
import szte.datamining.DataMiningException;

public interface IndicatorSelector {
	public Set<String> getIndicators(DataHandler vsm) throws DataMiningException;

	public void setThreshold(double t);
}
