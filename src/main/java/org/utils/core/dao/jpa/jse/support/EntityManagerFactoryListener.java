/*
 * Ties the lifetime of JPA factories to a web application. On startup it reads the
 * semicolon-separated persistenceContext init parameter and creates a factory for each name. On
 * shutdown it reads the same parameter again and closes each factory. The first name listed
 * becomes the default unit of JpaDaoImplJse unless a default was already set.
 */
package org.utils.core.dao.jpa.jse.support;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.log4j.Logger;
import org.utils.core.dao.jpa.jse.JpaDaoImplJse;

public class EntityManagerFactoryListener implements ServletContextListener {

    static Logger logger = Logger.getLogger(EntityManagerFactoryListener.class.getName());

    @Override
    public void contextInitialized(ServletContextEvent servletContextEvent) {
        logger.info("Inicializando provedor JPA para contexto '" + servletContextEvent.getServletContext().getContextPath() + "'");
        String nomePersistenceContext = servletContextEvent.getServletContext().getInitParameter("persistenceContext");
        String[] persistences = nomePersistenceContext.split(";");
        for (String persistence : persistences) {
            JpaDaoImplJse.createEntityManagerFactory(persistence);
        }

    }

    @Override
    public void contextDestroyed(ServletContextEvent servletContextEvent) {
        logger.info("Finalizando o provedor JPA para contexto '" + servletContextEvent.getServletContext().getContextPath() + "'");
        JpaDaoImplJse daoImplJse = new JpaDaoImplJse();
        String nomePersistenceContext = servletContextEvent.getServletContext().getInitParameter("persistenceContext");
        String[] persistences = nomePersistenceContext.split(";");
        for (String persistence : persistences) {
            // Closes through the factory itself, so the entries stay registered in the
            // JpaDaoImplJse map.
            daoImplJse.getEntityManagerFactory(persistence).close();
        }
    }
}
