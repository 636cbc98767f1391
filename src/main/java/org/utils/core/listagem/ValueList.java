package org.utils.core.listagem;

import java.util.Enumeration;
import java.util.List;

/**
 * @param <I>
 *            Entidade que esta sendo listada.
 */
@SuppressWarnings("rawtypes")
public interface ValueList<I> extends net.mlw.vlh.ValueList, Enumeration<I> {

	List<I> getList();

	@Override
	ValueListInfo getValueListInfo();

	/**
	 * Narrows next() to the listed element type.
	 */
	I next();
}
