package szte.datamining;

/** 
 * This class represents the dataset storage.
 * */
public abstract class DatasetStorage {
	
}
