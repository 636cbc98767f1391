/*
 * Holds a result list plus its ValueListInfo and walks the list as an Enumeration. next(),
 * hasNext(), remove() and the Enumeration methods share one cursor, made from the list on first
 * use and never reset.
 */
package org.utils.core.listagem;

import java.util.Iterator;
import java.util.List;

import org.utils.core.Util;

@SuppressWarnings("unchecked")
public class ValueListImpl<I> implements ValueList<I> {

	private static final long serialVersionUID = -8848705178979270333L;

	private List<I> list;

	private ValueListInfo valueListInfo;

	private Iterator<I> iterator;

	public ValueListImpl(List<I> list, ValueListInfo valueListInfo) {
		this.list = list;
		this.valueListInfo = valueListInfo;
	}

	/**
	 * The given iterator is used up to build the list; the cursor methods start from that list.
	 */
	public ValueListImpl(Iterator<I> iterator, ValueListInfo valueListInfo) {
		this.list = Util.iteratorToList(iterator);
		this.valueListInfo = valueListInfo;
	}

	/**
	 * @see org.utils.core.listagem.ValueList#getList()
	 */
	@Override
	public List<I> getList() {
		return list;
	}

	/**
	 * @see org.utils.core.listagem.ValueList#getValueListInfo()
	 */
	@Override
	public ValueListInfo getValueListInfo() {
		return valueListInfo;
	}

	@Override
	public I next() {
		// Lazy creation lets setList swap the list before any reading starts.
		if (this.iterator == null) {
			this.iterator = this.list.iterator();
		}
		return this.iterator.next();
	}

	protected void setValueListInfo(ValueListInfo valueListInfo) {
		this.valueListInfo = valueListInfo;
	}

	/**
	 * Replacing the list leaves an already created cursor on the old list.
	 */
	protected void setList(List<I> list) {
		this.list = list;
	}

	public void remove() {
		if (this.iterator == null) {
			this.iterator = this.list.iterator();
		}
		// Removes from the list itself, so a next() call must come first, per the Iterator
		// contract.
		this.iterator.remove();
	}

	public boolean hasMoreElements() {
		return hasNext();
	}

	public boolean hasNext() {
		if (this.iterator == null) {
			this.iterator = this.list.iterator();
		}
		return this.iterator.hasNext();
	}

	public I nextElement() {
		return this.next();
	}
}
