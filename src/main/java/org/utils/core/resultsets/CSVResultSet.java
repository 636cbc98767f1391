package org.utils.core.resultsets;

/**
 * Holds the separators of a CSV result set.
 */
public class CSVResultSet {

	public enum SEPARATOR {
		COLUMN, COMA, SEMICOLUMN, SPACE, TAB
	}
}
