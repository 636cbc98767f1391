/*
 * Stand-in for the ValueList Handler library's ValueListInfo, which no registry serves: only the
 * members this project calls. It keeps the primary sorting and the paging of one listing.
 */
package net.mlw.vlh;

import java.io.Serializable;

public class ValueListInfo implements Serializable {

	private static final long serialVersionUID = 3184207405634417513L;

	public static final Integer ASCENDING = Integer.valueOf(1);

	public static final Integer DESCENDING = Integer.valueOf(-1);

	private String primarySortColumn;

	private Integer primarySortDirection;

	private int pagingPage;

	private int pagingNumberPer;

	private int totalNumberOfEntries;

	public String getSortingColumn() {
		return primarySortColumn;
	}

	public void setPrimarySortColumn(String primarySortColumn) {
		this.primarySortColumn = primarySortColumn;
	}

	public Integer getSortingDirection() {
		return primarySortDirection;
	}

	public void setPrimarySortDirection(Integer primarySortDirection) {
		this.primarySortDirection = primarySortDirection;
	}

	public int getPagingPage() {
		return pagingPage;
	}

	public void setPagingPage(int pagingPage) {
		this.pagingPage = pagingPage;
	}

	public int getPagingNumberPer() {
		return pagingNumberPer;
	}

	public void setPagingNumberPer(int pagingNumberPer) {
		this.pagingNumberPer = pagingNumberPer;
	}

	public int getTotalNumberOfEntries() {
		return totalNumberOfEntries;
	}

	public void setTotalNumberOfEntries(int totalNumberOfEntries) {
		this.totalNumberOfEntries = totalNumberOfEntries;
	}

	/**
	 * The pages needed for every entry, the last one possibly not full.
	 */
	public int getTotalNumberOfPages() {
		return (totalNumberOfEntries + pagingNumberPer - 1) / pagingNumberPer;
	}
}
