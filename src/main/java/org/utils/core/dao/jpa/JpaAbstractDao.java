/*
 * Implements a generic JPA data-access layer: entity insert, update, delete and load by id, sorted
 * and paged JPQL listings returned as ValueList results, counts, and named, bulk-update and native
 * queries. A query-by-example search starts in findNearest or count. There, buildJpql turns each
 * filled property of an example bean into a where condition plus a named parameter, descending
 * into related entities through buildJpqlRecursivamente. The JPQL then goes to executeJpaql, which
 * appends a validated sort clause, optionally counts the same query, and pages results using the
 * ValueListInfo it updates. Generated queries alias the root entity as bean, and the sort and
 * count code assume that alias in any JPQL passed in.
 */
package org.utils.core.dao.jpa;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Id;
import javax.persistence.LockModeType;
import javax.persistence.PersistenceException;
import javax.persistence.Query;
import javax.persistence.Transient;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.log4j.Logger;
import org.hibernate.exception.ConstraintViolationException;
import org.hibernate.proxy.HibernateProxy;
import org.utils.core.Util;
import org.utils.core.dao.transaction.aop.Transacional;
import org.utils.core.dao.transaction.aop.TransacionalAOPInterceptor;
import org.utils.core.exceptions.PersistenciaException;
import org.utils.core.listagem.Sort;
import org.utils.core.listagem.ValueList;
import org.utils.core.listagem.ValueListImpl;
import org.utils.core.listagem.ValueListInfo;

/**
 * Subclasses supply the EntityManagerFactory and the current EntityManager, with or without a
 * persistence unit name. Each query method here fetches its manager from those abstract methods at
 * call time.
 */
public abstract class JpaAbstractDao implements Dao {
	
	private static final long serialVersionUID = -4172526263203162783L;

	private static final Logger log = Logger.getLogger(JpaAbstractDao.class);

	public JpaAbstractDao() {
		super();
	}

	/**
	 * Finds the name of the property whose getter or field carries {@link Id}, searching up the
	 * class hierarchy. Null when no class in it has one.
	 */
	public static String getNamePropertyIdentifier(Class classEntity) {
		if (classEntity == null) {
			return null;
		}
		// Fields are checked before getters, so a field name wins when both carry @Id. Only the
		// class's own declared members are searched at each level of the climb.
		for (Field field : classEntity.getDeclaredFields()) {
			if (field.isAnnotationPresent(Id.class)) {
				return field.getName();
			}
		}
		// The name after "get" or "is" is decapitalized as a bean property, so "getId" gives "id"
		// and "getCodigoPai" gives "codigoPai".
		Method[] methods = classEntity.getDeclaredMethods();
		for (Method method : methods) {
			Annotation[] annotations = method.getAnnotations();
			for (Annotation annotation : annotations) {
				if (annotation.annotationType().equals(Id.class)) {
					return Introspector.decapitalize(method.getName().substring(method.getName().contains("get") ? 3 : 2));
				}
			}
		}
		// The search climbs one superclass at a time until an @Id is found or the hierarchy ends.
		return getNamePropertyIdentifier(classEntity.getSuperclass());
	}

	public static Serializable getIdObjeto(Object bean) {
		try {
			String namePropertyIdentifier = getNamePropertyIdentifier(bean.getClass());
			return (Serializable) PropertyUtils.getSimpleProperty(bean, namePropertyIdentifier);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return null;
		}
	}

	public abstract EntityManagerFactory getEntityManagerFactory();

	@Override
	@Transacional
	public <T> void insert(Object bean) {
		try {
			EntityManager entityManager = getCurrentEntityManager();
			entityManager.persist(bean);
			// Flushing right after persist makes SQL and constraint errors surface inside this
			// try, so they are wrapped in PersistenciaException here rather than at commit.
			entityManager.flush();
		} catch (Exception e) {
			throw new PersistenciaException(e.getMessage(), e);
		}
	}

	public abstract EntityManager getCurrentEntityManager();

	@Override
	@Transacional
	public <T> void update(Object bean) {
		try {
			EntityManager entityManager = getCurrentEntityManager();
			// The managed copy that merge returns is not kept, and nothing is flushed here, so the
			// changes reach the database when the persistence context is flushed.
			entityManager.merge(bean);
		} catch (Exception e) {
			throw new PersistenciaException(e.getMessage(), e);
		}
	}

	@Override
	@Transacional
	public <T> void delete(Object bean) {
		Serializable id = getIdObjeto(bean);
		// A bean whose id is null or cannot be read is skipped without any exception.
		if (id != null) {
			delete(bean.getClass(), id);
		}
	}

	@Override
	@Transacional
	public <T, L> void delete(Class<T> beanClass, L id) {
		try {
			EntityManager entityManager = getCurrentEntityManager();
			// Loading first gives remove a managed instance. The flush forces the DELETE now, so a
			// foreign-key violation is caught below.
			Object bean = entityManager.find(beanClass, id);
			entityManager.remove(bean);
			entityManager.flush();
		} catch (Exception e) {
			// Only a Hibernate constraint violation that is the direct cause is rethrown as the
			// project's ConstraintViolationException. One nested deeper, like every other error,
			// ends in PersistenciaException.
			if (e.getCause() instanceof ConstraintViolationException) {
				throw new org.utils.core.exceptions.ConstraintViolationException(e.getCause());
			}
			throw new PersistenciaException(e.getMessage(), e);
		}
	}

	@Override
	public <T, L> T load(Class<T> beanClass, L id) {
		try {
			beanClass = Util.getCorrectBeanClass(beanClass);
			EntityManager entityManager = getCurrentEntityManager();
			Object object = entityManager.find(beanClass, id);
			// If find returns a Hibernate proxy, getImplementation initializes it and yields the
			// underlying entity, so callers receive the mapped class itself.
			if (object instanceof HibernateProxy) {
				object = ((HibernateProxy) object).getHibernateLazyInitializer().getImplementation();
			}
			return (T) object;
		} catch (Exception e) {
			throw new PersistenciaException(e.getMessage(), e);
		}
	}

	@Override
	public <T> T load(Object bean) {
		// The id is read before unwrapping. Unwrapping matters because getClass on a proxy names a
		// generated subclass, not the mapped entity.
		Object id = getIdObjeto(bean);
		if (bean instanceof HibernateProxy) {
			bean = ((HibernateProxy) bean).getHibernateLazyInitializer().getImplementation();
		}
		return (T) load(bean.getClass(), id);
	}

	@Override
	public <T> ValueList<T> findNamedQuery(String namedQuery, Map<String, Object> parameters) {
		try {
			EntityManager entityManager = getCurrentEntityManager();
			Query query = entityManager.createNamedQuery(namedQuery);
			setParametersInQuery(query, parameters);
			// Named-query results are neither paged nor counted, and the attached ValueListInfo is
			// a fresh default one.
			return new ValueListImpl<T>(query.getResultList(), new ValueListInfo());
		} catch (Exception e) {
			throw new PersistenciaException(e.getMessage(), e);
		}
	}

	@Override
	public <T> ValueList<T> findAll(Class<T> beanClass, ValueListInfo valueListInfo, boolean realizarContagem) {
		StringBuffer jpaqlFindAll;

		try {
			jpaqlFindAll = new StringBuffer();
			// The alias bean is required: buildSort prefixes sort columns with bean., and count
			// selects count(bean).
			jpaqlFindAll.append("from ").append(beanClass.getName()).append(" bean");
			return executeJpaql(jpaqlFindAll.toString(), null, valueListInfo, realizarContagem);
		} catch (Exception e) {
			throw new PersistenciaException(e.getMessage(), e);
		}
	}

	/**
	 * The seven-argument executeJpaql passes its persistenceUnit here, which is null when the
	 * shorter overloads are used.
	 */
	public abstract EntityManager getCurrentEntityManager(String persistenceUnit);

	private String buildSort(ValueListInfo valueListInfo) {
		StringBuffer jpaqlSort;
		String ordem;
		String tipoOrdem;

		jpaqlSort = new StringBuffer();
		ordem = valueListInfo.getSortingColumn();
		// A single sorting column takes precedence, and the getSorts list is used only when none
		// is set. Example: column cliente.nome with direction desc yields " order by
		// bean.cliente.nome desc".
		if (ordem != null && !ordem.trim().equals("")) {
			jpaqlSort.append(" order by bean.").append(validarColunaOrdenacao(ordem));
			tipoOrdem = valueListInfo.getSortingDirectionName();
			if (tipoOrdem != null && !tipoOrdem.trim().equals("")) {
				jpaqlSort.append(" ").append(validarDirecaoOrdenacao(tipoOrdem));
			}
		} else if (valueListInfo.getSorts() != null && valueListInfo.getSorts().size() > 0) {
			jpaqlSort.append(" order by ");
			for (Iterator<Sort> iterator = valueListInfo.getSorts().iterator(); iterator.hasNext();) {
				Sort sort = iterator.next();
				// List columns pass the same validation. Their directions come from each Sort's
				// getDirection and are appended as returned, with commas only between entries.
				jpaqlSort.append(" bean.").append(validarColunaOrdenacao(sort.getSortColumn()));
				if (sort.getSortDirection() != null) {
					jpaqlSort.append(" ").append(sort.getSortDirection().getDirection());
				}
				if (iterator.hasNext()) {
					jpaqlSort.append(", ");
				}
			}
		}

		return jpaqlSort.toString();
	}

	private static String validarColunaOrdenacao(String coluna) {
		// A null or blank column becomes one empty segment and is rejected. The -1 limit keeps a
		// trailing empty segment, so "nome." fails. Each segment must be a Java identifier, so
		// "cliente.nome" passes, while "nome desc" or "nome;x" throws IllegalArgumentException
		// before any query is built.
		String caminho = coluna == null ? "" : coluna.trim();
		for (String parte : caminho.split("\\.", -1)) {
			if (parte.isEmpty() || !Character.isJavaIdentifierStart(parte.charAt(0))) {
				throw new IllegalArgumentException("Invalid sorting column: " + coluna);
			}
			for (int i = 0; i < parte.length(); i++) {
				char c = parte.charAt(i);
				if (!Character.isJavaIdentifierPart(c) || Character.isIdentifierIgnorable(c)) {
					throw new IllegalArgumentException("Invalid sorting column: " + coluna);
				}
			}
		}
		return caminho;
	}

	private static String validarDirecaoOrdenacao(String direcao) {
		String valor = direcao.trim();
		// Only asc or desc, in any case, are accepted. The trimmed value keeps the caller's case,
		// so "DESC " is returned as "DESC".
		if (!"asc".equalsIgnoreCase(valor) && !"desc".equalsIgnoreCase(valor)) {
			throw new IllegalArgumentException("Invalid sorting direction: " + direcao);
		}
		return valor;
	}
	
	private String normalizarConsultaParaContagem(final String jpqlComSelect) {
		final StringBuffer jpqlSemSelect = new StringBuffer(" ");
		// Everything before the first "from", found case-insensitively, is dropped: "SELECT bean
		// from Foo bean where ..." becomes " from Foo bean where ...". The leading space separates
		// it from the count prefix. Fetch joins become plain joins because a count query returns
		// no entity to fetch into.
		final int indexFrom = jpqlComSelect.toLowerCase().indexOf("from");
		jpqlSemSelect.append(jpqlComSelect.substring(indexFrom));
		return jpqlSemSelect.toString().replaceAll(" join fetch ", " join ");
	}

	@Override
	public <T> ValueList<T> findNearest(Object bean, ValueListInfo valueListInfo, Long maxSubNiveis, boolean isExato, String concatenaWhere, Map<String, Object> parametros, boolean executarConsultaContagem, String jpaJoin) {
		try {
			// A map is created because buildJpql adds a named parameter for each condition it
			// writes.
			if (parametros == null) {
				parametros = new HashMap<String, Object>();
			}
			String buildJpql = buildJpql(bean, valueListInfo, maxSubNiveis, isExato, concatenaWhere, parametros, jpaJoin);
			return executeJpaql(buildJpql, parametros, valueListInfo, executarConsultaContagem);
		} catch (Exception e) {
			throw new PersistenciaException(e.getMessage(), e);
		}
	}

	@Override
	public int count(Object bean, ValueListInfo valueListInfo, Long maxSubNiveis, boolean isExato, String concatenaWhere, Map<String, Object> parametros, String jpaJoin) {
		try {
			if (parametros == null) {
				parametros = new HashMap<String, Object>();
			}
			String buildJpql = buildJpql(bean, valueListInfo, maxSubNiveis, isExato, concatenaWhere, parametros, jpaJoin);
			// Counts the same where clause that findNearest would list, without sort or paging.
			return count(buildJpql, parametros);
		} catch (Exception e) {
			throw new PersistenciaException(e.getMessage(), e);
		}
	}

	@Override
	public int count(final String buildJpql, final Map<String, Object> parametros) {
		try {
			// Example: "SELECT bean from Foo bean join fetch bean.x where bean.a = :a" becomes
			// "SELECT count(bean)  from Foo bean join bean.x where bean.a = :a".
			final String selectCount = "SELECT count(bean) " + normalizarConsultaParaContagem(buildJpql);
			final Query query = this.getCurrentEntityManager().createQuery(selectCount);
			setParametersInQuery(query, parametros);
			return ((Number) query.getSingleResult()).intValue();
		} catch (Exception e) {
			// Failures here are wrapped in javax.persistence.PersistenceException, not
			// PersistenciaException. When called from executeJpaql, the outer catch wraps them
			// again.
			throw new PersistenceException(e);
		}
	}

	@Override
	public <T> T executeJpaqlUniqueResult(String jpaql, Map<String, Object> parameters) {
		try {
			EntityManager entityManager = getCurrentEntityManager();
			Query query = entityManager.createQuery(jpaql);
			setParametersInQuery(query, parameters);
			// getSingleResult fails when the query yields no row or several rows, and that failure
			// is wrapped in PersistenciaException like any other.
			return (T) query.getSingleResult();
		} catch (Exception e) {
			throw new PersistenciaException(e.getMessage(), e);
		}
	}
	
	@Override
	public <T> ValueList<T> executeJpaql(String jpaql, Map<String, Object> parameters, ValueListInfo valueListInfo, boolean realizarContagem) {
		return executeJpaql(jpaql, parameters, valueListInfo, realizarContagem, false);
	}

	@Override
	public <T> ValueList<T> executeJpaql(String jpaql, Map<String, Object> parameters, ValueListInfo valueListInfo, boolean realizarContagem, boolean cacheable) {
		// The shorter overloads all end in the seven-argument form. Where they take no such
		// argument, they pass false for cacheable and null for persistence unit and join.
		return executeJpaql(jpaql, parameters, valueListInfo, null, realizarContagem, cacheable, null);
	}

	@Override
	public <T> ValueList<T> executeJpaql(String jpaql, Map<String, Object> parameters, ValueListInfo valueListInfo,	String persistenceUnit, boolean realizarContagem) {
		return executeJpaql(jpaql, parameters, valueListInfo, persistenceUnit, realizarContagem, false, null);
	}
	
	@Override
	public <T> ValueList<T> executeJpaql(String jpaql, Map<String, Object> parameters, ValueListInfo valueListInfo, String persistenceUnit, boolean realizarContagem, boolean cacheable, String join) {
		try {
			EntityManager entityManager = getCurrentEntityManager(persistenceUnit);
			StringBuffer jpaqlFind = new StringBuffer(jpaql);
			// Sorting is appended only to the listing query. A null ValueListInfo is replaced by a
			// default one, which gets no sort clause.
			if (valueListInfo != null) {
				jpaqlFind.append(buildSort(valueListInfo));
			} else {
				valueListInfo = new ValueListInfo();
			}
			// The count runs on the original jpaql, without the sort clause, with join appended
			// when given. The flag written back tells the caller whether totalNumberOfEntries was
			// refreshed.
			if (valueListInfo.isRealizarCount() || BooleanUtils.isTrue(realizarContagem)) {
				if (StringUtils.isNotBlank(join)) {
					valueListInfo.setTotalNumberOfEntries(this.count(jpaql + " " + join, parameters));
				} else {
					valueListInfo.setTotalNumberOfEntries(this.count(jpaql, parameters));
				}
				valueListInfo.setRealizarCount(Boolean.TRUE);
			} else {
				valueListInfo.setRealizarCount(Boolean.FALSE);
			}
			Query query = QueryCache.createQuery(entityManager, jpaqlFind.toString(), cacheable);
			setParametersInQuery(query, parameters);
			if (!valueListInfo.isAllPages()) {
				// Pages are 1-based: page 3 with 20 per page starts at row 40. Page 0 would give
				// -20 and is clamped to 0.
				int first = (valueListInfo.getPagingPage() - 1) * valueListInfo.getPagingNumberPer();
				if (first < 0) {
					first = 0;
				}
				query.setFirstResult(first);
				query.setMaxResults(valueListInfo.getPagingNumberPer());
			}

			List resultList = query.getResultList();
			// Records how many rows this page actually holds, which can be fewer than the page
			// size on the last page.
			valueListInfo.setNumberItensInPage(resultList.size());

			return new ValueListImpl<T>(resultList, valueListInfo);
		} catch (Exception e) {
			// Logged at warn level before rethrowing, so the original stack trace is kept in the
			// log too.
			log.warn(e.getMessage(), e);
			throw new PersistenciaException(e.getMessage(), e);
		}
	}

	@Override
	public Integer executeJpaqlDelete(String jpqlDelete, Map<String, Object> parameters) {
		return executeJpaqlDeleteOrUpdate(jpqlDelete, parameters);
	}

	@Override
	public Integer executeJpaqlDeleteOrUpdate(String jpaql, Map<String, Object> parameters) {
		// No try here: provider exceptions, including the one executeUpdate raises without an
		// active transaction, reach the caller unwrapped.
		EntityManager entityManager = getCurrentEntityManager();
		Query query = entityManager.createQuery(jpaql);
		setParametersInQuery(query, parameters);
		return query.executeUpdate();
	}

	@Override
	public <T> List<T> executeNativeQuery(String sql, Map<String, Object> parameters) {
		try {
			EntityManager entityManager = getCurrentEntityManager();
			// Rows come back as native results, an Object[] per row when several columns are
			// selected.
			Query query = entityManager.createNativeQuery(sql);
			setParametersInQuery(query, parameters);

			return query.getResultList();
		} catch (Exception e) {
			throw new PersistenciaException(e.getMessage(), e);
		}
	}

	@Override
	public void executeNativeQueryIsUpdate(String sql, Map<String, Object> parameters) {
		try {
			EntityManager entityManager = getCurrentEntityManager();
			Query query = entityManager.createNativeQuery(sql);
			setParametersInQuery(query, parameters);

			query.executeUpdate();
		} catch (Exception e) {
			throw new PersistenciaException(e.getMessage(), e);
		}
	}

	private void setParametersInQuery(Query query, Map<String, Object> parameters) {
		if (parameters != null) {
			// Each entry is bound as a named parameter, so a key the query does not declare makes
			// setParameter throw IllegalArgumentException. A null map binds nothing.
			for (Iterator<String> iterator = parameters.keySet().iterator(); iterator.hasNext();) {
				String key = iterator.next();
				query.setParameter(key, parameters.get(key));
			}
		}
	}

	private <T> String buildJpql(Object bean, ValueListInfo valueListInfo, Long maxSubNiveis, boolean isExato,
			String concatenaWhere, Map<String, Object> parameters, String jpaJoin) throws Exception {
		StringBuffer jpqlFind;
		StringBuffer where;
		String nameProperty;
		Class<?> typeProperty;
		Object valueProperty;
		String identifyNameProperty;
		Object identifyValueProperty;
		PropertyDescriptor[] fromDescriptors;

		jpqlFind = new StringBuffer();
		jpqlFind.append("SELECT bean from ").append(bean.getClass().getName()).append(" bean");
		if (StringUtils.isNotBlank(jpaJoin)) {
			jpqlFind.append(" " + jpaJoin);
		}

		where = new StringBuffer();

		fromDescriptors = PropertyUtils.getPropertyDescriptors(bean);

		identifyNameProperty = JpaAbstractDao.getNamePropertyIdentifier(bean.getClass());
		identifyValueProperty = PropertyUtils.getSimpleProperty(bean, identifyNameProperty);

		// A non-null identifier overrides the example: only the id becomes a condition, and every
		// other property is ignored.
		if (identifyValueProperty == null) {
			for (int i = 0; i < fromDescriptors.length; i++) {
				nameProperty = fromDescriptors[i].getName();
				// Only properties with both getter and setter take part. The class property and
				// getters marked @Transient are skipped. Primitive properties never read as null,
				// so an int left at 0 still adds an equality condition on 0.
				if (PropertyUtils.isReadable(bean, nameProperty)
						&& PropertyUtils.isWriteable(bean, nameProperty)
						&& !"class".equals(nameProperty)
						&& !isTransient(fromDescriptors[i])) {
					valueProperty = PropertyUtils.getSimpleProperty(bean, nameProperty);
					if (valueProperty != null) {
						// typeProperty is the declared type and decides the entity branch, while
						// the runtime value decides the String and Collection branches. A
						// Collection value, even an empty one, only adds "is not empty" for that
						// relation.
						typeProperty = PropertyUtils.getPropertyType(bean, nameProperty);
						if (valueProperty instanceof String) {
							if (!valueProperty.toString().trim().equals("")) {
								// Strings that parse as numbers are compared without lower().
								// Others use lower() when not exact. Example: non-exact nome "Ana"
								// gives "lower(bean.nome) like lower(:nome)" bound to "%ana%".
								if (NumberUtils.isNumber(valueProperty.toString())) {
									where.append(" bean.").append(nameProperty);
									if (isExato) {
										where.append(" = :").append(nameProperty).append(" and");
									} else {
										where.append(" like :").append(nameProperty).append(" and");
									}
								} else {
									if (isExato) {
										where.append(" bean.").append(nameProperty).append(" = :").append(nameProperty).append(" and");
									} else {
										where.append(" lower(bean.").append(nameProperty).append(")").append(" like lower(:").append(nameProperty).append(") and");
									}
								}
								if (isExato) {
									parameters.put(nameProperty, valueProperty.toString());
								} else {
									// Numeric-looking strings are also wrapped in % when not
									// exact, so 12 matches any value containing 12.
									parameters.put(nameProperty, "%" + valueProperty.toString().toLowerCase() + "%");
								}
							}
						}
						else if (isEntity(typeProperty)) {
							StringBuffer beans = new StringBuffer();
							beans.append(nameProperty);
							HashMap<Long, String> pnPai = new HashMap<Long, String>();
							// pnPai maps each path depth to its dotted path, starting at key 1
							// with this property name, so the recursion can restore the path after
							// nested calls.
							Long cont = new Long(1);
							pnPai.put(cont, beans.toString());
							Long contaSubNiveis = new Long(0);
							// This first related level is always descended into, whatever
							// maxSubNiveis holds.
							buildJpqlRecursivamente(where, valueProperty, parameters, typeProperty, nameProperty, beans, cont, pnPai, maxSubNiveis, contaSubNiveis, isExato);
						}
						else if (valueProperty instanceof Collection) {
							where.append(" bean.").append(nameProperty)
							.append(" is not empty and");
						}
						else {
							where.append(" bean.").append(nameProperty).append(" = :");
							where.append(nameProperty).append(" and");
							// Any other value, such as a number, date, boolean or enum, is matched
							// by plain equality under its own property name.
							parameters.put(nameProperty, valueProperty);
						}
					}
				}
			}
		}
		else if (identifyValueProperty instanceof String) {
			// A blank string id adds no condition and the example is not used either, so all rows
			// match unless concatenaWhere filters them.
			if (!identifyValueProperty.toString().trim().equals("")) {
				where.append(" bean.").append(identifyNameProperty);
				where.append(" = :").append(identifyNameProperty);
				where.append(" and");
				parameters.put(identifyNameProperty, identifyValueProperty);
			}
		} else {
			where.append(" bean.").append(identifyNameProperty);
			where.append(" = :").append(identifyNameProperty);
			where.append(" and");
			parameters.put(identifyNameProperty, identifyValueProperty);
		}

		// The trailing " and" of the last condition is cut. concatenaWhere is appended verbatim,
		// so it must start with its own connective. Example: " where bean.a = :a" plus "and bean.b
		// > 1".
		if (where.length() > 0) {
			where = new StringBuffer(where.substring(0, where.length() - " and".length()));
			where = new StringBuffer(" where").append(where);
			if (concatenaWhere != null && !concatenaWhere.trim().equals("")) {
				where.append(" " + concatenaWhere);
			}
			jpqlFind.append(where);
		} else {
			// With no conditions, "where 1=1" lets a concatenaWhere that begins with "and" still
			// form a valid clause.
			if (concatenaWhere != null && !concatenaWhere.trim().equals("")) {
				where.append(" where 1=1 " + concatenaWhere);
			}
			jpqlFind.append(where);
		}
		return jpqlFind.toString();
	}

	private <T> void buildJpqlRecursivamente(StringBuffer where, Object bean, Map<String, Object> parameters,
			Class typeProperty, String propertyName, StringBuffer beans, Long cont, Map<Long, String> pnPai, Long maxSubNiveis, Long contaSubNiveis, boolean isExato) {
		try {
			// contaSubNiveis is this call's depth below the root bean: 1 for a direct property.
			contaSubNiveis = new Long(contaSubNiveis.longValue() + 1);
			// Parameter names cannot hold the dots of a deeper path, e.g. "categoria.pai" gives
			// "categoria_pai".
			String parametro = beans.toString().replace(".", "_");

			PropertyDescriptor[] fromDescriptors = PropertyUtils.getPropertyDescriptors(bean);

			String identifierNameProperty = JpaAbstractDao.getNamePropertyIdentifier(bean.getClass());
			Object identifierValueProperty = PropertyUtils.getSimpleProperty(bean, identifierNameProperty);

			// Without an id, the relation must be non-null, and the related bean's own filled
			// properties become conditions under the dotted path.
			if (identifierValueProperty == null) {
				where.append(" bean.").append(beans).append(" is not null and");
				for (int i = 0; i < fromDescriptors.length; i++) {
					propertyName = fromDescriptors[i].getName();
					if (PropertyUtils.isReadable(bean, propertyName)
							&& PropertyUtils.isWriteable(bean, propertyName) && !"class".equals(propertyName) && !isTransient(fromDescriptors[i])) {

						Object valueProperty = PropertyUtils.getSimpleProperty(bean, propertyName);
						if (valueProperty != null) {
							typeProperty = PropertyUtils.getPropertyType(bean, propertyName);
							if (valueProperty instanceof String) {
								if (!valueProperty.toString().trim().equals("")) {
									// At this depth strings always go through lower(), and the
									// exact case binds the lowercased value with =, so exact
									// matching here ignores case, unlike at the top level.
									if (isExato) {
										where.append(" lower(bean.").append(beans + "." + propertyName);
										where.append(") = lower(:").append(parametro + propertyName).append(") and");
										parameters.put(parametro + propertyName, valueProperty.toString().toLowerCase());
									} else {
										where.append(" lower(bean.").append(beans + "." + propertyName);
										where.append(") like lower(:").append(parametro + propertyName).append(") and");
										parameters.put(parametro + propertyName, "%" + valueProperty.toString().toLowerCase() + "%");
									}
								}
							}
							else if (isEntity(typeProperty)) {
								// The path is extended before the depth check, and cont is that
								// path's key in pnPai.
								beans.append("." + propertyName);
								cont = new Long(cont.longValue() + 1);
								pnPai.put(cont, beans.toString());

								// With maxSubNiveis 1, cliente.cidade is searched but
								// cliente.cidade.estado is not. With null, only the first related
								// level is searched.
								if ((maxSubNiveis != null) && (contaSubNiveis <= maxSubNiveis)) {
									buildJpqlRecursivamente(where, valueProperty, parameters, typeProperty, propertyName, beans, cont, pnPai, maxSubNiveis, contaSubNiveis, isExato);
								}

								cont = new Long(cont.longValue() - 1);
								// The shared buffer is replaced from pnPai rather than trimmed,
								// because a nested call may have appended further segments to the
								// same buffer.
								beans = new StringBuffer(pnPai.get(cont));
							} else if (valueProperty instanceof Collection) {
								where.append(" bean.").append(beans + "." + propertyName).append(" is not empty and");
							} else {
								where.append(" bean.").append(beans + "." + propertyName).append(" = :");
								where.append(parametro + propertyName);
								where.append(" and");
								// Parameter names join the underscored path and the property name
								// directly: path cliente with property ativo gives :clienteativo.
								parameters.put(parametro + propertyName, valueProperty);
							}
						}
					}
				}
			} else {
				where.append(" bean.").append(beans);
				where.append("." + identifierNameProperty).append(" = :");
				where.append(parametro).append("_").append(identifierNameProperty).append(" and");
				// Here an underscore separates path and id name: a cliente with id 5 gives
				// "bean.cliente.id = :cliente_id" bound to 5.
				parameters.put(parametro + "_" + identifierNameProperty, identifierValueProperty);
			}
		} catch (Exception e) {
			throw new PersistenciaException(e.getMessage(), e);
		}
	}

	/**
	 * Unlike the ValueList forms, no sort, count or exception wrapping is applied, and the plain
	 * result list is returned.
	 */
	public <T> List<T> executeJpaql(String queryString, Map<String, Object> parameters, Integer firstResult, Integer pageSize) {
        Query query = getCurrentEntityManager().createQuery(queryString);
        setParametersInQuery(query, parameters);
        if (firstResult != null && pageSize != null) {
            // firstResult is the row offset, not a page number. Paging applies only when both
            // values are given.
            query.setFirstResult(firstResult);
            query.setMaxResults(pageSize);
        }
        return query.getResultList();
	}

	private boolean isEntity(Class beanClass) {
		// True only when the declared property type itself carries @Entity. Other types fall
		// through to the equality branch.
		if (beanClass.isAnnotationPresent(Entity.class)) {
			return true;
		}
		return false;
	}

	private boolean isTransient(PropertyDescriptor propertyDescriptor) {
		// Only the getter is checked for @Transient, so an annotation on the field alone is not
		// seen. Callers test isReadable first, so the read method exists here.
		Method method = PropertyUtils.getReadMethod(propertyDescriptor);
		if (method.isAnnotationPresent(Transient.class)) {
			return true;
		}
		return false;
	}

	/**
	 * Pairs each constant with the JPA LockModeType of the same name, exposed through
	 * getLockModeType.
	 */
	public enum Lock {
		READ(LockModeType.READ), WRITE(LockModeType.WRITE);
		private final LockModeType lockModeType;

		Lock(LockModeType lockModeType) {
			this.lockModeType = lockModeType;
		}

		public final LockModeType getLockModeType() {
			return lockModeType;
		}
	}
}
