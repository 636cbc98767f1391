/*
 * Base for entities keyed by a serializable id. It supplies id-based equals and hashCode and a
 * toString that shows only the id. The Jackson identity info, keyed by a generated UUID under
 * _uuid, serializes repeated references to the same object as that UUID.
 */
package org.utils.core.domain.base;

import com.fasterxml.jackson.annotation.JsonIdentityInfo;
import com.fasterxml.jackson.annotation.ObjectIdGenerators;

import java.io.Serializable;

import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.utils.core.Util;

@JsonIdentityInfo(property = "_uuid", generator = ObjectIdGenerators.UUIDGenerator.class)
public abstract class TransferObject<E extends Serializable> implements Identificavel<E> {

    private static final long serialVersionUID = 7752963443304925931L;

    protected E id;

    public void setId(E id) {
        this.id = id;
    }

    @Override
    public int hashCode() {

        // The hash depends on the id and on the name of the class right below TransferObject, which
        // a subclass or proxy equal to this object shares. It changes once an id is assigned.
        Class<?> classe = getClass();
        // For a subclass of Anexo, the loop climbs until it reaches Anexo, because Anexo's
        // superclass is TransferObject.
        while (classe.getSuperclass() != TransferObject.class) {
            classe = classe.getSuperclass();
        }
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(23, 37).append(classe.getName());

        if (getId() != null) {
            hashCodeBuilder.append("[id: ").append(getId().toString()).append("]");
        }

        return hashCodeBuilder.toHashCode();
    }

    @SuppressWarnings( "unchecked" )
    @Override
    public boolean equals(Object obj) {

        if ( this == obj ) {
            return true;
        }

        // The class of obj, resolved through Util.getCorrectBeanClass, must be this object's class
        // or one of its supertypes.
        if ( obj == null || !Util.getCorrectBeanClass(obj.getClass()).isAssignableFrom(this.getClass()) || !(obj instanceof TransferObject) ) {
            return false;
        }

        TransferObject<E> transferObject = (TransferObject<E>) obj;

        // Two distinct objects are equal only when both ids are non-null and equal, so two
        // instances without ids never match.
        if ( (transferObject.getId() != null && getId() != null) && transferObject.getId().equals(getId()) ) {
            return true;
        }

        return false;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this).append("id", id).toString();
    }

}
