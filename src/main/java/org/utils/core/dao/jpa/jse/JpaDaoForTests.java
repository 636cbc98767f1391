/*
 * Initializing this class creates and registers the factory for its own test persistence unit.
 */
package org.utils.core.dao.jpa.jse;

public class JpaDaoForTests extends JpaDaoImplJse {

    public static final String DEFAULT_NAME_PERSISTENCE_UNIT = "oobj-nfe-motor-test";

    static {
        createEntityManagerFactory(DEFAULT_NAME_PERSISTENCE_UNIT);
    }

}
