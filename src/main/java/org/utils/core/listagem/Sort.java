/*
 * Immutable sort key pairing a column name with a SortDirection. equals and hashCode are built
 * from the same two fields with commons-lang builders, so equal keys also hash alike and a
 * hash-based collection keeps only one of them.
 */
package org.utils.core.listagem;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * One column of a multi-column sorting, equal to another by column and direction.
 */
public class Sort implements Serializable {

	private static final long serialVersionUID = -3120948476231775401L;

	private final String sortColumn;

	private final SortDirection sortDirection;

	public Sort(String sortColumn, SortDirection sortDirection) {
		this.sortColumn = sortColumn;
		this.sortDirection = sortDirection;
	}

	public String getSortColumn() {
		return sortColumn;
	}

	public SortDirection getSortDirection() {
		return sortDirection;
	}

	@Override
	public boolean equals(Object obj) {
		// Also false for null, since instanceof rejects it; null fields compare as equal to each
		// other.
		if (!(obj instanceof Sort)) {
			return false;
		}
		Sort other = (Sort) obj;
		return new EqualsBuilder().append(sortColumn, other.sortColumn).append(sortDirection, other.sortDirection).isEquals();
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder().append(sortColumn).append(sortDirection).toHashCode();
	}
}
