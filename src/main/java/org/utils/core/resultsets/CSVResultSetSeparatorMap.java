package org.utils.core.resultsets;

/**
 * Maps SEPARATOR ordinals to case numbers starting at 1; unlisted constants stay 0, distinct from
 * every assigned case.
 */
class CSVResultSetSeparatorMap {

	// Case index for each separator constant, looked up by its ordinal.
	static final int[] separatorSwitchMap = new int[CSVResultSet.SEPARATOR.values().length];

	static {
		separatorSwitchMap[CSVResultSet.SEPARATOR.COLUMN.ordinal()] = 1;
		separatorSwitchMap[CSVResultSet.SEPARATOR.COMA.ordinal()] = 2;
		separatorSwitchMap[CSVResultSet.SEPARATOR.SEMICOLUMN.ordinal()] = 3;
		separatorSwitchMap[CSVResultSet.SEPARATOR.SPACE.ordinal()] = 4;
		separatorSwitchMap[CSVResultSet.SEPARATOR.TAB.ordinal()] = 5;
	}
}
