/*
 * Adds insert, update and delete, by bean or by class and id, to the read operations.
 */
package org.utils.core.dao;

public interface DaoService extends DaoConsultable {

	<T> void incluir(Object bean);
	<T> void alterar(Object bean);
	<T> void excluir(Object bean);
	<T, L> void excluir(Class<T> beanClass, L id);

}
