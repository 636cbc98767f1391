package org.utils.core.dao.jpa.jse.support;

import javax.persistence.EntityManagerFactory;

import org.hibernate.ejb.EntityManagerFactoryImpl;

public class JpaStatisticsAdapter {

    private HibernateStatistics hibernateStatistics;

    /**
     * Conectar em uma EntityManagerFactory JPA
     * 
     * @param emf
     *            {@link EntityManagerFactory}
     */
    public JpaStatisticsAdapter(EntityManagerFactory emf) {
        // The cast requires Hibernate's EntityManagerFactoryImpl. A factory from any other
        // provider throws ClassCastException here.
        hibernateStatistics = new HibernateStatistics(((EntityManagerFactoryImpl) emf).getSessionFactory());
    }

    /**
     * Exibir as estatísticas do JPA
     */
    public void show() {
        hibernateStatistics.show();
    }
}
