/*
 * Implements DaoService as a thin layer over one Dao: every public method either forwards once to
 * the Dao or calls a wider overload of itself with defaults filled in. Defaults differ between
 * chains: listar starts at zero sub-levels with inexact matching, consultarObjeto(bean) uses one
 * sub-level with exact matching, listarTodos and listar skip the count query, and the plain
 * executarJpaql forms request it. The Dao is the only state; it comes from the constructor or from
 * setDao and must be present before any call.
 */
package org.utils.core.dao;

import java.util.List;
import java.util.Map;

import org.utils.core.dao.jpa.Dao;
import org.utils.core.listagem.ValueList;
import org.utils.core.listagem.ValueListInfo;

public class DaoServiceImpl implements DaoService {

	private static final long	serialVersionUID	= 5352967393315467260L;

	/**
	 * Every operation delegates to this Dao; nothing here checks it for null.
	 */
	private Dao dao;

	/**
	 * Leaves dao null, so setDao must be called before use.
	 */
	public DaoServiceImpl() {
		super();
	}

	public DaoServiceImpl(Dao dao) {
		super();
		this.dao = dao;
	}

	/**
	 * The write methods pass the bean straight to insert, update or delete with no checks of their
	 * own; any failure comes from the Dao.
	 */
	public <T> void incluir(Object bean) {
		dao.insert(bean);
	}

	public <T> void alterar(Object bean) {
		dao.update(bean);
	}

	public <T> void excluir(Object bean) {
		dao.delete(bean);
	}

	public <T, L> void excluir(Class<T> beanClass, L id) {
		dao.delete(beanClass, id);
	}

	/**
	 * Loads by class and id; whatever the Dao returns for a missing id is passed through
	 * unchanged.
	 */
	public <T, L> T consultar(Class<T> beanClass, L id) {
		return dao.load(beanClass, id);
	}

	public <T> T consultar(Object bean) {
		return dao.load(bean);
	}

	/**
	 * Defaults to exact matching: consultarObjeto(bean) becomes consultarObjeto(bean, true) and
	 * then consultarObjeto(bean, 1L, true, null, null).
	 */
	public <T> T consultarObjeto(Object bean) {
		return consultarObjeto(bean, true);
	}

	public <T> T consultarObjeto(Object bean, boolean isExato) {
		return consultarObjeto(bean, new Long(1L), isExato, null, null);
	}

	public <T> T consultarObjeto(Object bean, Long numSubNiveis, boolean isExato) {
		return consultarObjeto(bean, numSubNiveis, isExato, null, null);
	}

	public <T> T consultarObjeto(Object bean, String where, Map<String, Object> params) {
		// Unlike the other shortcuts, this one passes null sub-levels and inexact matching,
		// leaving depth to the Dao.
		return consultarObjeto(bean, null, false, where, params);
	}

	/**
	 * Returns the first match, or null when nothing is found.
	 */
	@SuppressWarnings("unchecked")
	public <T> T consultarObjeto(Object bean, Long numSubNiveis, boolean isExato, String where, Map<String, Object> params) {
		// Reuses the listing search with a fresh ValueListInfo, no count query and no join, then
		// takes only the first element; if several beans match, the rest are ignored.
		ValueList<T> valueList = dao.findNearest(bean, new ValueListInfo(), numSubNiveis, isExato, where, params, false, null);
		if(valueList.hasNext()) {
			return valueList.next();
		}
		// An empty result gives null instead of an exception.
		return null;
	}

	public <T> ValueList<T> listarTodos(Class<T> beanClass) {
		// The listarTodos chain fills in a new ValueListInfo and false for the count query before
		// calling findAll.
		return listarTodos(beanClass, false);
	}

	public <T> ValueList<T> listarTodos(Class<T> beanClass, boolean executarConsultaContagem) {
		return listarTodos(beanClass, new ValueListInfo(), executarConsultaContagem);
	}

	public <T> ValueList<T> listarTodos(Class<T> beanClass, ValueListInfo valueListInfo) {
		return listarTodos(beanClass, valueListInfo, false);
	}

	public <T> ValueList<T> listarTodos(Class<T> beanClass, ValueListInfo valueListInfo, boolean executarConsultaContagem) {
		return dao.findAll(beanClass, valueListInfo, executarConsultaContagem);
	}

	public <T> ValueList<T> listar(Object bean, ValueListInfo valueListInfo) {
		return listar(bean, valueListInfo, false);
	}

	public <T> ValueList<T> listar(Object bean, ValueListInfo valueListInfo, boolean executarConsultaContagem) {
		// Listing by example defaults to zero sub-levels and inexact matching; for example,
		// listar(bean, info) ends as findNearest(bean, info, 0, false, null, null, false, null).
		return listar(bean, valueListInfo, new Long(0), false, null, null, executarConsultaContagem, null);
	}

	public <T> ValueList<T> listar(Object bean, ValueListInfo valueListInfo, Long numSubNiveis) {
		return listar(bean, valueListInfo, numSubNiveis, false);
	}

	public <T> ValueList<T> listar(Object bean, ValueListInfo valueListInfo, Long numSubNiveis, boolean executarConsultaContagem) {
		return listar(bean, valueListInfo, numSubNiveis, false, null, null, executarConsultaContagem, null);
	}

	public <T> ValueList<T> listar(Object bean, ValueListInfo valueListInfo, String concatenaWhere,	Map<String, Object> params) {
		return listar(bean, valueListInfo, concatenaWhere, params, false);
	}

	public <T> ValueList<T> listar(Object bean, ValueListInfo valueListInfo, String concatenaWhere,	Map<String, Object> params,
			boolean executarConsultaContagem) {
		// Same defaults as above, but carrying the extra where clause and its parameters.
		return listar(bean, valueListInfo, new Long(0), false, concatenaWhere, params, executarConsultaContagem, null);
	}

	public <T> ValueList<T> listar(Object bean, ValueListInfo valueListInfo, Long numSubNiveis, String where, Map<String, Object> params) {
		return listar(bean, valueListInfo, numSubNiveis, where, params, false);
	}

	public <T> ValueList<T> listar(Object bean, ValueListInfo valueListInfo, Long numSubNiveis, String where, Map<String, Object> params,
			boolean executarConsultaContagem) {
		return listar(bean, valueListInfo, numSubNiveis, false, where, params, executarConsultaContagem, null);
	}

	public <T> ValueList<T> listar(Object bean, ValueListInfo valueListInfo, Long numSubNiveis, boolean isExato,
			boolean executarConsultaContagem) {
		return listar(bean, valueListInfo, numSubNiveis, isExato, null, null, executarConsultaContagem, null);
	}

	public <T> ValueList<T> listar(Object bean, ValueListInfo valueListInfo, Long numSubNiveis, boolean isExato, String where,
			Map<String, Object> params) {
		return listar(bean, valueListInfo, numSubNiveis, isExato, where, params, false, null);
	}

	public <T> ValueList<T> listar(Object bean, ValueListInfo valueListInfo, Long numSubNiveis, boolean isExato, String where,
			Map<String, Object> params, boolean executarConsultaContagem, String jpaJoin) {
		// Widest overload: every listar form ends here, and it is the only listar form that passes
		// a JPQL join.
		return dao.findNearest(bean, valueListInfo, numSubNiveis, isExato, where, params, executarConsultaContagem, jpaJoin);
	}

	/**
	 * Both count forms forward their arguments unchanged.
	 */
	public int count(Object bean, ValueListInfo valueListInfo, Long maxSubNiveis, boolean isExato, String concatenaWhere,
			Map<String, Object> parametros, String jpaJoin) {
		return dao.count(bean, valueListInfo, maxSubNiveis, isExato, concatenaWhere, parametros, jpaJoin);
	}

	public int count(String buildJpql, Map<String, Object> parametros) {
		return dao.count(buildJpql, parametros);
	}

	public <T> ValueList<T> executarNamedQuery(String nomeNamedQuery, Map<String, Object> params) {
		return dao.findNamedQuery(nomeNamedQuery, params);
	}

	public ValueList executarJpaql(String jpaql) {
		// Unlike listar, these shortcuts ask for the count query (true) and send null params and a
		// null ValueListInfo.
		return executarJpaql(jpaql, null, null, true);
	}

	public ValueList executarJpaql(String jpaql, boolean realizarContagem) {
		return executarJpaql(jpaql, null, null, realizarContagem);
	}

	public ValueList executarJpaql(String jpaql, ValueListInfo valueListInfo) {
		return executarJpaql(jpaql, null, valueListInfo, true);
	}

	public ValueList executarJpaql(String jpaql, Map<String, Object> params) {
		return executarJpaql(jpaql, params, null, true);
	}

	public ValueList executarJpaql(String jpaql, Map<String, Object> params, boolean cacheable) {
		// The cacheable forms skip the four-argument Dao method and pass a fixed false before the
		// cacheable flag.
		return dao.executeJpaql(jpaql, params, null, false, cacheable);
	}

	public ValueList executarJpaql(String jpaql, Map<String, Object> params, boolean cacheable, ValueListInfo valueListInfo) {
		return dao.executeJpaql(jpaql, params, valueListInfo, false, cacheable);
	}

	public ValueList executarJpaql(String jpaql, Map<String, Object> params, ValueListInfo valueListInfo, boolean realizarContagem) {
		return dao.executeJpaql(jpaql, params, valueListInfo, realizarContagem);
	}

	public ValueList executarJpaql(String jpaql, Map<String, Object> params, ValueListInfo valueListInfo, String persistenceUnit,
			boolean realizarContagem) {
		// The only overload that targets a named persistence unit.
		return dao.executeJpaql(jpaql, params, valueListInfo, persistenceUnit, realizarContagem);
	}

	public <T> T executarJpaqlUniqueResult(String jpaql) {
		return executarJpaqlUniqueResult(jpaql, null);
	}

	public <T> T executarJpaqlUniqueResult(String jpaql, Map<String, Object> params) {
		// Whether zero or several rows count as an error is decided by the Dao.
		return dao.executeJpaqlUniqueResult(jpaql, params);
	}

	public <T> List<T> executeNativeQuery(String sql, Map parameters) {
		return dao.executeNativeQuery(sql, parameters);
	}

	public <T> List<T> executeNativeQuery(String sql) {
		// null stands for no parameters.
		return executeNativeQuery(sql, null);
	}

	/**
	 * Replaces the Dao for all later calls, including on an instance built with the other
	 * constructor.
	 */
	public void setDao(Dao dao) {
		this.dao = dao;
	}

	public void executeNativeQueryIsUpdate(String sql, Map parameters) {
		// The result of the update is discarded, so callers get no row count.
		dao.executeNativeQueryIsUpdate(sql, parameters);
	}

	@Override
	public Integer executarJpaqlDeleteOrUpdate(String jpaql, Map<String, Object> params) {
		return dao.executeJpaqlDeleteOrUpdate(jpaql, params);
	}

	/**
	 * @deprecated utilizar executarJpaqlDeleteOrUpdate
	 */
	@Override
	@Deprecated
	public Integer executarJpaqlDelete(String jpaql, Map<String, Object> params) {
		// Kept only as an alias that forwards to executarJpaqlDeleteOrUpdate, so both return the
		// same Integer.
		return executarJpaqlDeleteOrUpdate(jpaql, params);
	}
}
