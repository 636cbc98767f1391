/*
 * Lets callers choose result caching per query: createQuery returns the plain JPA query when
 * cacheable is false and a QueryCache wrapper when true. On the wrapper, callers set every named
 * parameter before getResultList or getSingleResult, because the key is built from the parameters
 * stored at that moment. getResultList looks the key up in the static cache shared by all
 * instances and runs the wrapped query only on a miss, storing its list. getSingleResult checks
 * the size of that same list.
 */
package org.utils.core.dao.jpa;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.persistence.EntityManager;
import javax.persistence.FlushModeType;
import javax.persistence.NoResultException;
import javax.persistence.NonUniqueResultException;
import javax.persistence.Query;
import javax.persistence.TemporalType;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;
import net.sf.ehcache.config.CacheConfiguration;
import net.sf.ehcache.store.MemoryStoreEvictionPolicy;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * Query wrapper that caches getResultList in one process-wide Ehcache. The key is the query text
 * with String parameter values written in place of their names. Only named String
 * parameters are accepted; the other setters throw.
 */
public class QueryCache implements Query {
    private static final Logger LOG = Logger.getLogger(QueryCache.class);
    /**
     * One hour (3600 s) from creation, after which an entry expires even if it is read often.
     */
    private static final long TIMETOLIVE_SECONDS = 60L * 60L;
    /**
     * An entry not read for 60 seconds expires before its hour is up.
     */
    private static final long TIMETOIDLE_SECONDS = 60L;
    /**
     * At most 60 result lists are held; with LRU eviction, putting a 61st drops the least recently
     * used one.
     */
    private static final int MAXELEMSINMEMORY = 60;
    /**
     * Not eternal and not spilled to disk, so both expiry limits apply and an evicted list is
     * gone.
     */
    private static Cache queryCache = new Cache(new CacheConfiguration()
            .name(QueryCache.class.getSimpleName() + '$' + "queryCache")
            .memoryStoreEvictionPolicy(MemoryStoreEvictionPolicy.LRU)
            .overflowToDisk(false).eternal(false)
            .timeToLiveSeconds(TIMETOLIVE_SECONDS)
            .timeToIdleSeconds(TIMETOIDLE_SECONDS)
            .diskPersistent(false).maxElementsInMemory(MAXELEMSINMEMORY));

    static {
        // Adding the cache to the singleton CacheManager when the class loads initializes it;
        // Ehcache get and put fail on a cache that has not been added.
        CacheManager.getInstance().addCache(queryCache);
    }

    private final Query query;
    private final String qlString;
    /**
     * Read only by getKey; setting the same name again replaces the earlier value.
     */
    private final Map<String, Object> parameters;


    private QueryCache (Query query, String qlString) {
        // The key is derived from the query text, so a wrapper cannot exist without it.
        if (query == null || StringUtils.isEmpty(qlString)) {
            throw new IllegalArgumentException();
        }
        this.query = query;
        // Kept as written, so string literals differing only in letter case get their own entries.
        this.qlString = qlString;
        this.parameters = new HashMap<String, Object>();
    }

    public static Query createQuery(EntityManager em, String qlString, boolean cacheable) {
        Query query = em.createQuery(qlString);
        // With cacheable false the caller keeps the full Query API, including non-String
        // parameters and paging, which the wrapper rejects.
        return cacheable ? new QueryCache(query, qlString) : query;
    }

    @SuppressWarnings("unchecked")
    public List getResultList() {
        List results = null;
        // The key is fixed here from the current parameters; parameters set after this call affect
        // only later calls.
        Serializable key = getKey();
        results = getFromCache(key);
        if (results == null) {
            results = query.getResultList();
            putInCache(key, results);
        }
        return results;
    }

    public Object getSingleResult() {
        List results = getResultList();
        // A cached list serves this too, so an empty cached result throws NoResultException
        // without running the query.
        if (results == null || results.isEmpty()) {
            throw new NoResultException();
        }
        if (results.size() > 1) {
            throw new NonUniqueResultException();
        }
        return results.get(0);
    }

    /**
     * @throws UnsupportedOperationException
     */
    public int executeUpdate() {
        throw new UnsupportedOperationException();
    }

    /**
     * @throws UnsupportedOperationException
     */
    public Query setMaxResults(int maxResult) {
        // getKey reads only the text and parameter values, so paging settings would not tell two
        // cached results apart; the same holds for setFirstResult.
        throw new UnsupportedOperationException();
    }

    /**
     * @throws UnsupportedOperationException
     */
    public Query setFirstResult(int startPosition) {
        throw new UnsupportedOperationException();
    }

    /**
     * @throws UnsupportedOperationException
     */
    public Query setHint(String hintName, Object value) {
        throw new UnsupportedOperationException();
    }

    /**
     * Just accepting {@link String} values.
     */
    public Query setParameter(String name, Object value) {
        if (name == null) {
            throw new IllegalArgumentException();
        }
        // A null value also fails here, since null is not an instance of String, and the message
        // then names the type as null.
        if (!(value instanceof String)) {
            throw new UnsupportedOperationException("Parameters of type " + (value == null ? null : value.getClass().getName()) + " are not supported yet");
        }
        // The value also goes to the real query so that a cache miss runs with it.
        this.parameters.put(name, value);
        this.query.setParameter(name, value);
        return this;
    }

    /**
     * @throws UnsupportedOperationException
     */
    public Query setParameter(String name, Date value, TemporalType temporalType) {
        throw new UnsupportedOperationException();
    }

    /**
     * @throws UnsupportedOperationException
     */
    public Query setParameter(String name, Calendar value, TemporalType temporalType) {
        throw new UnsupportedOperationException();
    }

    /**
     * @throws UnsupportedOperationException
     */
    public Query setParameter(int position, Object value) {
        throw new UnsupportedOperationException();
    }

    /**
     * @throws UnsupportedOperationException
     */
    public Query setParameter(int position, Date value, TemporalType temporalType) {
        throw new UnsupportedOperationException();
    }

    /**
     * @throws UnsupportedOperationException
     */
    public Query setParameter(int position, Calendar value, TemporalType temporalType) {
        throw new UnsupportedOperationException();
    }

    /**
     * @throws UnsupportedOperationException
     */
    public Query setFlushMode(FlushModeType flushMode) {
        throw new UnsupportedOperationException();
    }


    /**
     * Builds a key for storing the given query in the query cache.
     *
     * @return The key for storing the given query in the query cache.
     */
    protected Serializable getKey() {
        // Matches a colon and the name characters after it, together with any whitespace before
        // the colon, which is therefore dropped from the key. For the text 'select e from E e
        // where e.nome = :nome' with nome set to abc, the key becomes 'select e from E e where
        // e.nome =abc'.
        String expression = "\\s*:([a-zA-Z_0-9]*)";
        Pattern p = Pattern.compile(expression);
        Matcher m = p.matcher(qlString);
        StringBuffer result = new StringBuffer();
        while (m.find()) {
            String toReplace = m.group(1);
            if (parameters.containsKey(toReplace)) {
                // quoteReplacement keeps a dollar sign or backslash in a value, such as R$10, from
                // being read as a group reference.
                m.appendReplacement(result, Matcher.quoteReplacement(stringify(parameters.get(toReplace))));
            } else {
                // An unset name is only logged; because appendReplacement is skipped, the next
                // append or appendTail copies the matched text, colon and name included, into the
                // key.
                LOG.fatal("Could not find corresponding value for parameter '" + toReplace + "'");
            }
        }
        m.appendTail(result);
        return result.toString();
    }

    private String stringify(Object value) {
        return value == null ? "null" : value.toString();
    }

    private void putInCache(Serializable key, List results) {
        // Null is never stored, which keeps null free to mean a miss in getResultList.
        if (results != null) {
            queryCache.put(new Element(key, results));
        }
    }

    private List getFromCache(Serializable key) {
        Element element = queryCache.get(key);
        return element == null ? null : (List) element.getValue();
    }

}
