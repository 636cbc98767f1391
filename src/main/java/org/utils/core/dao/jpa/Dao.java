/*
 * Declares a serializable data-access contract: insert, update and delete of single entities,
 * loading by entity class and id or by a key object, and queries by named query, JPAQL or native
 * SQL. Most list queries return a ValueList and take a ValueListInfo plus a count flag. The
 * executeJpaql overloads add a cacheable flag, a persistence unit name and a join string, and the
 * bulk JPAQL delete and update methods report affected rows.
 */
package org.utils.core.dao.jpa;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.utils.core.listagem.ValueList;
import org.utils.core.listagem.ValueListInfo;

public interface Dao extends Serializable {

    <T> void insert(Object entity);

    <T> void update(Object entity);

    <T> void delete(Object entity);

    <T, L extends Object> void delete(Class<T> entityClass, L id);

    <T, L extends Object> T load(Class<T> entityClass, L id);

    <T> T load(Object entityPk);

    <T> ValueList<T> findNamedQuery(String namedQuery, Map<String, Object> paramsMap);

    <T> ValueList<T> findAll(Class<T> entityClass, ValueListInfo info, boolean count);

    <T> ValueList<T> findNearest(Object obj, ValueListInfo info, Long id, boolean asc, String sql, Map<String, Object> paramsMap, boolean count, String hints);

    /**
     * Takes the arguments of findNearest without its count flag and returns an int.
     */
    int count(Object dto, ValueListInfo info, Long id, boolean asc, String sql, Map<String, Object> paramsMap, String hints);

    int count(String jpaql, Map<String, Object> paramsMap);

    <T> T executeJpaqlUniqueResult(String jpaql, Map<String, Object> paramsMap);

    <T> ValueList<T> executeJpaql(String jpaql, Map<String, Object> paramsMap, ValueListInfo info, boolean count);

    <T> ValueList<T> executeJpaql(String jpaql, Map<String, Object> paramsMap, ValueListInfo info, boolean count, boolean cacheable);

    <T> ValueList<T> executeJpaql(String jpaql, Map<String, Object> paramsMap, ValueListInfo info, String persistenceUnit, boolean count);

    <T> ValueList<T> executeJpaql(String jpaql, Map<String, Object> paramsMap, ValueListInfo info, String persistenceUnit, boolean count, boolean cacheable, String join);

    /**
     * Executa um delete atraves de uma JPAQL e retorna quantas linhas foram afetadas
     */
    Integer executeJpaqlDelete(String jpaql, Map<String, Object> paramsMap);

    /**
     * Executa um update ou delete atraves de uma JPAQL e retorna quantas linhas foram afetadas
     */
    Integer executeJpaqlDeleteOrUpdate(String jpaql, Map<String, Object> paramsMap);

    <T> List<T> executeNativeQuery(String sql, Map<String, Object> hashParams);

    /**
     * Unlike executeJpaqlDelete and executeJpaqlDeleteOrUpdate, returns no row count to the
     * caller.
     */
    void executeNativeQueryIsUpdate(String sql, Map<String, Object> hashParams);

}
