package org.utils.core.dao.sync.aop;

import javax.persistence.EntityManager;
import javax.persistence.EntityTransaction;

/**
 * Base for converting a source type S into a destination type D. The interceptor reads S and D
 * from the subclass's generic superclass, so subclasses must give them as concrete classes.
 */
public abstract class AbstractSincronizador<S, D> {
	
	public static enum MODO_OPERACAO {
		SINCRONIZACAO("sinc"), MIGRACAO("migr");
		
		public String profile;
		
		MODO_OPERACAO(String prof) {
			this.profile = prof;
		}
		
	}

  private int versaoClasse;

  /**
   *
   * @param original
   *          Objeto do tipo original a ser sincronizado.
   * @return A String que representa o objeto original que sera enviado para o fila.
   * @throws Exception
   */
  public abstract String transform(S original) throws Exception;

  /**
   *
   * @param entityManager
   *          EntityManager usado no processamento da mensagem.
   * @param operation
   *          Acao de sincronizacao recebida.
   * @param mimeType
   *          Tipo original dos dados recebidos.
   * @param contents
   *          Conteudo da mensagem recebida.
   * @return Entidade a ser salva no banco de dados da aplicacao.
   * @throws Exception
   */
  public D processarMensagemRecebida(EntityManager entityManager, String operation, String mimeType, String contents) throws Exception {
    // Both receiving overloads return null unless a subclass overrides them.
    return null;
  }

  public D processarMensagemRecebida(SyncContext context) throws Exception {
    return null;
  }

  public final int getVersaoClasse() {
    return versaoClasse;
  }

  public final void setVersaoClasse(int versao) {
    versaoClasse = versao;
  }

  protected final EntityTransaction beginTransaction(EntityManager emanager) {
    EntityTransaction transaction = emanager.getTransaction();
    transaction.begin();
    return transaction;
  }

  /**
   * Does nothing when the transaction is no longer active, so calling it after an earlier commit
   * or rollback is harmless.
   */
  protected final void closeTransaction(EntityTransaction transaction, boolean success) {
    if (transaction.isActive()) {
      if (success) {
        transaction.commit();
      } else {
        transaction.rollback();
      }
    }
  }
}
