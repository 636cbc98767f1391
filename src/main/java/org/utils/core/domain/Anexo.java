/*
 * JPA entity that holds one binary attachment, with a Long id drawn from the database sequence
 * seq_pk_anexo.
 */
package org.utils.core.domain;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.SequenceGenerator;

import org.utils.core.domain.base.TransferObject;

@Entity
public class Anexo extends TransferObject<Long> {

    private static final long serialVersionUID = -6084681143057114256L;

    private byte[] bytes;

    public Anexo() {
        // Starts with an empty array rather than null.
        this(new byte[0]);
    }

    public Anexo(byte[] bytes) {
        setBytes(bytes);
    }

    /**
     * Delegates first so that bytes start empty, then sets the inherited id field directly.
     */
    public Anexo(Long id) {
        this(new byte[0]);
        this.id = id;
    }

    @Override
    @Id
    @GeneratedValue( generator = "seq_pk_anexo" )
    @SequenceGenerator( name = "seq_pk_anexo", allocationSize = 1, sequenceName = "seq_pk_anexo")
    public Long getId() {
        return id;
    }

    @Lob
    @Column( updatable = false )
    public byte[] getBytes() {
        return bytes;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }

}
