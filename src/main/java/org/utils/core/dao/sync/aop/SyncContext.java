/*
 * Immutable holder of what a sincronizador receives in processarMensagemRecebida(SyncContext):
 * entity manager, action, original type name, migration kind, time and message data.
 */
package org.utils.core.dao.sync.aop;

import java.util.Date;

import javax.persistence.EntityManager;

public class SyncContext {

  public static enum TYPE {
    UNDEFINED, MIGRATION, SYNCRONIZATION
  }

  public final EntityManager emanager;
  public final String action;
  public final String originalType;
  public final TYPE migrationType;
  public final Date timestamp;
  public final String data;

  /**
   * Sets migrationType to SYNCRONIZATION. The timestamp is unboxed into a Date, so it must not be
   * null.
   */
  public SyncContext(EntityManager emanager, String action, String originalType, Long timestamp, String data) {
    this.emanager = emanager;
    this.action = action;
    this.originalType = originalType;
    this.timestamp = new Date(timestamp);
    this.migrationType = TYPE.SYNCRONIZATION;
    this.data = data;
  }
  
  /**
   * Uses the current time and leaves data null.
   */
  public SyncContext(EntityManager emanager, String action, String originalType, TYPE migrationType) {
    this(emanager, action, originalType, System.currentTimeMillis(), null, migrationType);
  }

  public SyncContext(EntityManager emanager, String action, String originalType, Long timestamp, String data, TYPE migrationType) {
    this.emanager = emanager;
    this.action = action;
    this.originalType = originalType;
    this.timestamp = new Date(timestamp);
    this.migrationType = migrationType;
    this.data = data;
  }
  
  /**
   * Uses the current time, null data and SYNCRONIZATION.
   */
  public SyncContext(EntityManager emanager, String action, String originalType) {
    this(emanager, action, originalType, System.currentTimeMillis(), null, TYPE.SYNCRONIZATION);
  }
  
  /**
   * Copies every field except the timestamp, which becomes the given date.
   */
  public SyncContext(SyncContext context, Date date) {
    this.emanager = context.emanager;
    this.action = context.action;
    this.originalType = context.originalType;
    this.timestamp = date;
    this.data = context.data;
    this.migrationType = context.migrationType;
  }
}
