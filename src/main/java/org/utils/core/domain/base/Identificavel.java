/*
 * Contract for serializable objects that expose a serializable identifier through a getter and a
 * setter.
 */
package org.utils.core.domain.base;

import java.io.Serializable;

public interface Identificavel<E extends Serializable> extends Serializable {

    E getId();

    void setId(E id);

}
