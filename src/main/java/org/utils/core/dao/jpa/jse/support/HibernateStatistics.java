package org.utils.core.dao.jpa.jse.support;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.apache.log4j.Logger;
import org.hibernate.SessionFactory;
import org.hibernate.stat.Statistics;

/**
 * Writes Hibernate statistics at debug level to five separate loggers, so each section can be
 * switched on by its logger name.
 */
public class HibernateStatistics {

    private static final Logger LOG_STATISTICS = Logger.getLogger("Statistics");
    private static final Logger LOG_SECOND_LEVEL_CACHE_STATISTICS = Logger.getLogger("SecondLevelCacheStatistics");
    private static final Logger LOG_QUERY_STATISTICS = Logger.getLogger("QueryStatistics");
    private static final Logger LOG_COLLECTION_STATISTICS = Logger.getLogger("CollectionStatistics");
    private static final Logger LOG_ENTITY_STATISTICS = Logger.getLogger("EntityStatistics");

    private Statistics statistics;
    /**
     * Defaults to multi-line output. It must not be null because it is unboxed when formatting.
     */
    private Boolean logInLine = Boolean.FALSE;

    /**
     * Instânciar um objeto que fornecerá acesso as estatísticas do JPA
     * 
     * @param sessionFactory
     *            - SessionFactory do JPA
     * @param logInLine
     *            - se verdadeiro será exibido o log em apenas uma linha, se
     *            falso divide o log em parágrafos
     */
    public HibernateStatistics(SessionFactory sessionFactory, Boolean logInLine) {
        this(sessionFactory);
        this.logInLine = logInLine;
    }

    /**
     * Instânciar um objeto que fornecerá acesso as estatísticas do JPA
     * 
     * @param sessionFactory
     *            - SessionFactory do JPA
     */
    public HibernateStatistics(SessionFactory sessionFactory) {
        // Keeps the factory's Statistics object; every show call queries it again.
        statistics = sessionFactory.getStatistics();
    }

    /**
     * Exibir as estatísticas do JPA
     */
    public void show() {
        //
        // Statistics
        //
        LOG_STATISTICS.debug("##################### Statistics ##################### ");
        LOG_STATISTICS.debug(new ToString(statistics).toString());
        //
        // Second level cache statistics per region
        //
        LOG_SECOND_LEVEL_CACHE_STATISTICS.debug("");
        LOG_SECOND_LEVEL_CACHE_STATISTICS.debug("##################### SecondLevelCacheStatistics (Second level cache statistics per region) ##################### ");
        // Prints one entry per cache region, query string, collection role and entity name. When a
        // set is empty, only its header is printed.
        for (String region : statistics.getSecondLevelCacheRegionNames()) {
            LOG_SECOND_LEVEL_CACHE_STATISTICS.debug(new ToString(statistics.getSecondLevelCacheStatistics(region)).toString());
        }
        //
        // Get all executed query strings
        //
        LOG_QUERY_STATISTICS.debug("");
        LOG_QUERY_STATISTICS.debug("##################### QueryStatistics (Get all executed query strings) ##################### ");
        for (String query : statistics.getQueries()) {
            LOG_QUERY_STATISTICS.debug(new ToString(statistics.getQueryStatistics(query)).toString());
        }
        //
        // Get the names of all collection roles
        //
        LOG_COLLECTION_STATISTICS.debug("");
        LOG_COLLECTION_STATISTICS.debug("##################### CollectionStatistics (Get the names of all collection roles) ##################### ");
        for (String collection : statistics.getCollectionRoleNames()) {
            LOG_COLLECTION_STATISTICS.debug(new ToString(statistics.getCollectionStatistics(collection)).toString());
        }
        //
        // Get the names of all entities
        //
        LOG_ENTITY_STATISTICS.debug("");
        LOG_ENTITY_STATISTICS.debug("##################### EntityStatistics (Get the names of all entities) ##################### ");
        for (String entity : statistics.getEntityNames()) {
            LOG_ENTITY_STATISTICS.debug(new ToString(statistics.getEntityStatistics(entity)).toString());
        }
        LOG_STATISTICS.debug("##################### Statistics ##################### ");
    }

    /**
     * Classe para melhorar a formatação das estatísticas exibidas no log
     */
    private class ToString {
        /**
         * Non-static so it reads the outer logInLine flag at the moment of formatting.
         */
        private Object object;

        public ToString(Object statistics) {
            this.object = statistics;
        }

        @Override
        public String toString() {
            // Reflection dumps every field of the statistics object, so the output follows that
            // class's fields.
            return new ReflectionToStringBuilder(object, logInLine ? ToStringStyle.DEFAULT_STYLE : ToStringStyle.MULTI_LINE_STYLE).toString();
        }
    }
}
