/*
 * Keeps one EntityManagerFactory per persistence-unit name in a static map and, per unit, one
 * EntityManager per thread held in a ThreadLocal. The first non-blank unit name given to
 * createEntityManagerFactory or closeEntityManagerFactory becomes the default, and the open, close
 * and get methods resolve a blank name to it. A factory must be created for a unit before a
 * manager is opened on it, because opening looks the factory up in the map. The instance getters
 * delegate to the static open methods, so asking for the current manager opens one on first use.
 */
package org.utils.core.dao.jpa.jse;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.apache.commons.lang3.StringUtils;
import org.utils.core.dao.jpa.JpaAbstractDao;

public class JpaDaoImplJse extends JpaAbstractDao {

    public static final String DEFAULT_NAME_PERSISTENCE_UNIT = "oobj-dfe-persistence-unit";
    private static final long serialVersionUID = 2880330347001356977L;
    private static final Map<String, EntityManagerFactory> ENTITY_MANAGER_FACTORIES = new ConcurrentHashMap<String, EntityManagerFactory>();
    private static final Map<String, ThreadLocal<EntityManager>> CURRENT_ENTITY_MANAGER = new ConcurrentHashMap<String, ThreadLocal<EntityManager>>();
    /**
     * Set by the first non-blank name passed to createEntityManagerFactory or
     * closeEntityManagerFactory, and never reset afterwards, even when that unit's factory is
     * closed.
     */
    private static String uniquePersisteceUnit;

    public static EntityManagerFactory createEntityManagerFactory() {
        return createEntityManagerFactory(DEFAULT_NAME_PERSISTENCE_UNIT);
    }

    public static EntityManagerFactory createEntityManagerFactory(String nomePersisteceUnit) {
        if (StringUtils.isBlank(uniquePersisteceUnit)) {
            uniquePersisteceUnit = nomePersisteceUnit;
        }
        // Reuses a registered factory, so a second call with the same name returns the same
        // instance instead of building another.
        if (ENTITY_MANAGER_FACTORIES.get(nomePersisteceUnit) == null) {
            ENTITY_MANAGER_FACTORIES.put(nomePersisteceUnit, Persistence.createEntityManagerFactory(nomePersisteceUnit));
        }
        return ENTITY_MANAGER_FACTORIES.get(nomePersisteceUnit);
    }

    public static void closeEntityManagerFactory() {
        closeEntityManagerFactory(DEFAULT_NAME_PERSISTENCE_UNIT);
    }

    public static void closeEntityManagerFactory(String nomePersisteceUnit) {
        if (StringUtils.isBlank(uniquePersisteceUnit)) {
            uniquePersisteceUnit = nomePersisteceUnit;
        }
        final EntityManagerFactory emf = ENTITY_MANAGER_FACTORIES.get(nomePersisteceUnit);
        if (emf != null) {
            emf.close();
            // Removing the entry lets a later createEntityManagerFactory with this name build a
            // fresh factory.
            ENTITY_MANAGER_FACTORIES.remove(nomePersisteceUnit);
        }
    }

    public static void closeCurrentEntityManager() {
        closeCurrentEntityManager(null);
    }

    /**
     * A blank name means the default unit. A unit on which no manager was ever opened has nothing
     * to close.
     */
    public static synchronized void closeCurrentEntityManager(String nomePersisteceUnit) {
        if (StringUtils.isBlank(nomePersisteceUnit)) {
            nomePersisteceUnit = uniquePersisteceUnit;
        }
        if (nomePersisteceUnit == null || !CURRENT_ENTITY_MANAGER.containsKey(nomePersisteceUnit)) {
            return;
        }
        final ThreadLocal<EntityManager> currentEntityManager = CURRENT_ENTITY_MANAGER.get(nomePersisteceUnit);
        final EntityManager entityManager = currentEntityManager.get();
        // The ThreadLocal is cleared before closing, so the next open on this thread gets a new
        // manager even if close throws.
        currentEntityManager.remove();
        if (entityManager != null && entityManager.isOpen()) {
            entityManager.close();
        }
    }

    @Override
    public EntityManagerFactory getEntityManagerFactory() {
        return getEntityManagerFactory(null);
    }

    public EntityManagerFactory getEntityManagerFactory(String nomePersisteceUnit) {
        final EntityManagerFactory emf;
        if (StringUtils.isBlank(nomePersisteceUnit)) {
            // A blank name resolves to the default unit.
            emf = ENTITY_MANAGER_FACTORIES.get(uniquePersisteceUnit);
        } else {
            emf = ENTITY_MANAGER_FACTORIES.get(nomePersisteceUnit);
        }
        return emf;
    }

    @Override
    public EntityManager getCurrentEntityManager() {
        return getCurrentEntityManager(null);
    }

    public static EntityManager openCurrentEntityManager() {
        return openCurrentEntityManager(null);
    }

    /**
     * Static synchronized, like closeCurrentEntityManager, so creating the per-unit ThreadLocal
     * and the open and close steps do not interleave across threads.
     */
    public static synchronized EntityManager openCurrentEntityManager(String nomePersisteceUnit) {
        if (StringUtils.isBlank(nomePersisteceUnit)) {
            nomePersisteceUnit = uniquePersisteceUnit;
        }
        // One ThreadLocal per unit is created lazily and shared by all threads, and each thread
        // sees only its own manager in it.
        ThreadLocal<EntityManager> currentEntityManager = CURRENT_ENTITY_MANAGER.get(nomePersisteceUnit);
        if (currentEntityManager == null) {
            currentEntityManager = new ThreadLocal<EntityManager>();
            CURRENT_ENTITY_MANAGER.put(nomePersisteceUnit, currentEntityManager);
        }
        EntityManager entityManager = currentEntityManager.get();
        // A manager that was closed is replaced by a new one from the unit's factory. For example,
        // open, close it, then open again on the same thread, and the last call returns a
        // different manager.
        if (entityManager == null || !entityManager.isOpen()) {
            entityManager = ENTITY_MANAGER_FACTORIES.get(nomePersisteceUnit).createEntityManager();
            currentEntityManager.set(entityManager);
        }
        return entityManager;
    }

    @Override
    public EntityManager getCurrentEntityManager(String nomePersisteceUnit) {
        final EntityManager em;
        // Both branches end the same way, because the one-argument open also resolves a blank name
        // to the default unit.
        if (StringUtils.isBlank(nomePersisteceUnit)) {
            em = openCurrentEntityManager();
        } else {
            em = openCurrentEntityManager(nomePersisteceUnit);
        }
        return em;
    }
}
