package org.utils.core.listagem;

/**
 * The words written into the JPQL order by clause.
 */
public enum SortDirection {

	ASCENDING("asc"), DESCENDING("desc");

	private final String direction;

	SortDirection(String direction) {
		this.direction = direction;
	}

	public String getDirection() {
		return direction;
	}
}
