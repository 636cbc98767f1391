/*
 * Declares the read side of the data-access service: loading by id or by example bean, listing
 * with paging details from ValueListInfo and an optional count query, counting, running named,
 * JPQL and native queries, and bulk JPQL deletes or updates. The overloads form chains in which
 * the shorter forms fill in defaults and delegate to the widest form. DaoServiceImpl shows each
 * chain ending in a single call on the Dao supplied through setDao. Implementations are
 * Serializable.
 */
package org.utils.core.dao;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.utils.core.dao.jpa.Dao;
import org.utils.core.listagem.ValueList;
import org.utils.core.listagem.ValueListInfo;

public interface DaoConsultable extends Serializable {
	<T, L> T consultar(Class<T> beanClass, L id);
	<T> T consultar(Object bean);

	<T> T consultarObjeto(Object bean);
	<T> T consultarObjeto(Object bean, boolean isExato);
	<T> T consultarObjeto(Object bean, Long numSubNiveis, boolean isExato);
	<T> T consultarObjeto(Object bean, String where, Map<String, Object> params);
	<T> T consultarObjeto(Object bean, Long numSubNiveis, boolean isExato, String where, Map<String, Object> params);


	<T> ValueList<T> listarTodos(Class<T> beanClass);
	<T> ValueList<T> listarTodos(Class<T> beanClass, boolean executarConsultaContagem);
	<T> ValueList<T> listarTodos(Class<T> beanClass, ValueListInfo valueListInfo);
	<T> ValueList<T> listarTodos(Class<T> beanClass, ValueListInfo valueListInfo, boolean executarConsultaContagem);
	<T> ValueList<T> listar(Object bean, ValueListInfo valueListInfo);
	<T> ValueList<T> listar(Object bean, ValueListInfo valueListInfo, boolean executarConsultaContagem);
	<T> ValueList<T> listar(Object bean, ValueListInfo valueListInfo, Long numSubNiveis);
	<T> ValueList<T> listar(Object bean, ValueListInfo valueListInfo, Long numSubNiveis, boolean executarConsultaContagem);
	<T> ValueList<T> listar(Object bean, ValueListInfo valueListInfo, String concatenaWhere, Map<String, Object> params);
	<T> ValueList<T> listar(Object bean, ValueListInfo valueListInfo, String concatenaWhere, Map<String, Object> params,
			boolean executarConsultaContagem);
	<T> ValueList<T> listar(Object bean, ValueListInfo valueListInfo, Long numSubNiveis, String where, Map<String, Object> params);
	<T> ValueList<T> listar(Object bean, ValueListInfo valueListInfo, Long numSubNiveis, String where, Map<String, Object> params,
			boolean executarConsultaContagem);

	<T> ValueList<T> listar(Object bean, ValueListInfo valueListInfo, Long numSubNiveis, boolean isExato, boolean executarConsultaContagem);
	<T> ValueList<T> listar(Object bean, ValueListInfo valueListInfo, Long numSubNiveis, boolean isExato, String where, Map<String, Object> params);
	<T> ValueList<T> listar(Object bean, ValueListInfo valueListInfo, Long numSubNiveis, boolean isExato, String where,
			Map<String, Object> params, boolean executarConsultaContagem, String jpaJoin);


	/**
	 * Counts rows under the same example-bean criteria that listar uses: sub-level depth, exact
	 * matching, an extra where clause with its parameters, and an optional JPQL join;
	 * DaoServiceImpl hands all of them to Dao.count unchanged.
	 */
	int count(Object bean, ValueListInfo valueListInfo, Long maxSubNiveis, boolean isExato, String concatenaWhere,
			Map<String, Object> parametros, String jpaJoin);
	/**
	 * Counts rows for a ready-made JPQL string with named parameters.
	 */
	int count(String buildJpql, Map<String, Object> parametros);

	<T> ValueList<T> executarNamedQuery(String nomeNamedQuery, Map<String, Object> params);

	/**
	 * Untyped ValueList overloads for ad-hoc JPQL; in DaoServiceImpl the forms without a count
	 * flag request counting (true), while the cacheable forms pass a fixed false to a separate
	 * five-argument Dao method.
	 */
	ValueList executarJpaql(String jpaql);
	ValueList executarJpaql(String jpaql, boolean realizarContagem);
	ValueList executarJpaql(String jpaql, ValueListInfo valueListInfo);
	ValueList executarJpaql(String jpaql, Map<String, Object> params);
	ValueList executarJpaql(String jpaql, Map<String, Object> params, boolean cacheable);
	ValueList executarJpaql(String jpaql, Map<String, Object> params, boolean cacheable, ValueListInfo valueListInfo);
	ValueList executarJpaql(String jpaql, Map<String, Object> params, ValueListInfo valueListInfo, boolean realizarContagem);
	/**
	 * The only overload that names a persistence unit.
	 */
	ValueList executarJpaql(String jpaql, Map<String, Object> params, ValueListInfo valueListInfo, String persistenceUnit,
			boolean realizarContagem);

	<T> T executarJpaqlUniqueResult(String jpaql);
	<T> T executarJpaqlUniqueResult(String jpaql, Map<String, Object> params);

	<T> List<T> executeNativeQuery(String sql, Map parameters);
	<T> List<T> executeNativeQuery(String sql);

	/**
	 * Supplies the Dao every call delegates to; DaoServiceImpl dereferences it directly, so it
	 * must be set here or through the constructor before any query.
	 */
	void setDao(Dao dao);

	/**
	 * Runs native SQL that changes data and returns nothing, so the affected row count is not
	 * exposed.
	 */
	void executeNativeQueryIsUpdate(String sql, Map parameters);

	/**
	 * Runs a bulk JPQL delete or update and returns the Integer the Dao gives back.
	 */
	Integer executarJpaqlDeleteOrUpdate(String jpaql, Map<String, Object> params);
	
	/**
	 * @deprecated utilizar executarJpaqlDeleteOrUpdate
	 */
	@Deprecated
	Integer executarJpaqlDelete(String jpaql, Map<String, Object> params);

}
