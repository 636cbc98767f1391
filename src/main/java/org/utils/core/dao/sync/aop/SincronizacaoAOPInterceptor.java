/*
 * Queues a serialized copy of entities after DAO insert and update calls and after methods marked
 * with Sincronizar. setEnabled scans for AbstractSincronizador subclasses, creates one instance of
 * each, and keys it by source class in one static map, with its destination class in another; it
 * also creates the queue sender. After a matched method returns, processar looks up the
 * sincronizador for the argument's class, invoke calls its transform by reflection, and enfileirar
 * sends the resulting string with headers naming the action, caller, types and time. Nothing is
 * queued while enabled is false or when transform gives a blank string.
 */
package org.utils.core.dao.sync.aop;

import br.com.oobj.afp.FactoryUtil;
import br.com.oobj.util.fila.EnfileiradorInsistente;
import br.com.oobj.util.fila.EnfileiramentoException;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.reflections.ReflectionUtils;
import org.reflections.Reflections;
import org.utils.core.MapBuilder;
import org.utils.core.Util;

/**
 * Interceptor para salvar os atributos que definem uma operacao na base de dados ( inclusao ou alteracao simples). <br />
 * Para adicionar novos interceptores deve-se ter uma referencia ao interceptador proprio e chamar o metodo setEnabled(boolean) passando o valor true.<br/>
 */
@Aspect
public class SincronizacaoAOPInterceptor {
	/**
	 * Name under which the queue sender is created in setEnabled.
	 */
	public static final String FILA_SINCRONIZACAO = "fila_sincronizacao";
	
	/**
	 * Keys of the header map that enfileirar sends with each message.
	 */
	public static final String HEADER_SERIALIZER = "serializerType";
	public static final String HEADER_ACTION = "action";
	public static final String HEADER_DATA_TYPE = "dataType";
  public static final String HEADER_ORIGINAL_DATA_TYPE = "originalType";
	public static final String HEADER_SOURCE = "source";
	public static final String HEADER_METHOD = "method";
	public static final String HEADER_ORIGINAL_ID = "original_id";
	public static final String HEADER_DESTINATION_ID = "destination_id";
  public static final String HEADER_TIMESTAMP = "sync_timestamp";


	private static final Logger LOG = Logger.getLogger(SincronizacaoAOPInterceptor.class);

	/**
	 * Queue sender shared by all advice; it is assigned only in setEnabled(true).
	 */
	private static EnfileiradorInsistente fila;

	/**
	 * Both maps are keyed by the same source class and filled together in setSerializadoresTypes,
	 * so a class found in serializadoresTypes also has an entry in targetTypes. A second
	 * sincronizador for the same source replaces the first, and the set's iteration order decides
	 * which one remains.
	 */
	private static Map<Class<?>, AbstractSincronizador<?, ?>> serializadoresTypes = new HashMap<Class<?>, AbstractSincronizador<?, ?>>();
	private static Map<Class<?>, Class<?>> targetTypes = new HashMap<Class<?>, Class<?>>();
	private static boolean enabled;

	// estado inicial lido da propriedade de sistema "enable-data-migration"
	static {
		String value = System.getProperty("enable-data-migration");
		// An absent or blank property leaves sync off, and any value other than true, ignoring
		// case, also gives false.
		if (StringUtils.isNotBlank(value)) {
			enabled = Boolean.parseBoolean(value);
		} else {
			enabled = false;
		}
		// Turned on by the property, sync still needs the queue and the sincronizadores that
		// setEnabled builds.
		if (enabled) {
			// Static initializers run in textual order, so the maps above already exist here. A
			// failure is only logged and class loading continues.
			try {
				setEnabled(true);
			} catch (Exception e) {
				LOG.error("Falha ao habilitar a sincronizacao", e);
			}
		}
	}

  public static boolean isEnabled() {
    return enabled;
  }

  /**
   * Turning sync off only clears the flag; the queue sender and both maps are kept. Turning it on
   * again creates a new sender and re-registers every sincronizador found, overwriting earlier
   * entries.
   */
  public static void setEnabled(boolean enable) throws InstantiationException, IllegalAccessException {
		enabled = enable;
		if (enabled) {
			fila = FactoryUtil.getFactory().create(EnfileiradorInsistente.class, FILA_SINCRONIZACAO);
			Reflections reflections = new Reflections("br.com.oobj.dao.sync");

			Set<Class<? extends AbstractSincronizador>> subTypes = reflections.getSubTypesOf(AbstractSincronizador.class);

			for (Class<? extends AbstractSincronizador> syncType : subTypes) {

				// Only subclasses whose direct superclass is declared with type arguments are
				// registered.
				if (syncType.getGenericSuperclass() instanceof ParameterizedType) {

					ParameterizedType parameterizedType = (ParameterizedType) syncType.getGenericSuperclass();
					Type[] typeParameters = parameterizedType.getActualTypeArguments();

					setSerializadoresTypes(syncType, parameterizedType, typeParameters);
				}
			}
		}
	}

	@SuppressWarnings("rawtypes")
	private static void setSerializadoresTypes(Class<? extends AbstractSincronizador> syncType, ParameterizedType parameterizedType, Type[] typeParameters) throws InstantiationException, IllegalAccessException {
		Class<?> sourceClazz = null;
		Class<?> targetClazz = null;
		// With one argument, the destination comes from the superclass's own declaration. For
		// example, given Mid<S> extends AbstractSincronizador<S, Dest> and X extends Mid<Src>, the
		// source is Src and the destination is Dest. With two arguments, both come straight from
		// X's declaration.
		if (typeParameters.length == 1) {
			ParameterizedType superParameterizedType = (ParameterizedType) syncType.getSuperclass().getGenericSuperclass();
			sourceClazz = classFromType(parameterizedType.getActualTypeArguments()[0]);
			targetClazz = classFromType(superParameterizedType.getActualTypeArguments()[1]);
		} else if (typeParameters.length == 2) {
			sourceClazz = classFromType(parameterizedType.getActualTypeArguments()[0]);
			targetClazz = classFromType(parameterizedType.getActualTypeArguments()[1]);
		}
		
		// Subclasses whose arguments are type variables or wildcards are skipped, because
		// classFromType gives null for them. newInstance needs an accessible no-argument
		// constructor, and its exceptions propagate to the caller of setEnabled.
		if (sourceClazz != null && targetClazz != null && AbstractSincronizador.class.isAssignableFrom(syncType)) {
      LOG.info("Sincronizador encontrado: " + syncType.getName() + "<" + sourceClazz.getName() + " , " + targetClazz.getName() + ">");
			serializadoresTypes.put(sourceClazz, syncType.newInstance());
			targetTypes.put(sourceClazz, targetClazz);
		}
	}

	/**
	 * Reduces a Type to its class: a plain class is returned as is, a parameterized type such as
	 * List<String> becomes List, and anything else becomes null.
	 */
	private static Class<?> classFromType(Type t) {
		if (t instanceof Class) {
			return (Class<?>) t;
		} else if (t instanceof ParameterizedType) {
			return (Class<?>) ((ParameterizedType) t).getRawType();
		}
		return null;
	}

	@Pointcut("execution(* org.utils.core.dao.DaoServiceImpl.incluir(..))")
	public void isIncluir() {
	}

	@Pointcut("execution(* org.utils.core.dao.DaoServiceImpl.alterar(..))")
	public void isAlterar() {
	}

	@Pointcut("execution(* org.utils.core.dao.DaoServiceImpl.excluir(..))")
	public void isExcluir() {
	}

	/**
	 * Binds the annotation instance so that afterAnnotation can read its value.
	 */
	@Pointcut("execution(* *(..)) && @annotation(sincronizar)")
	public void hasAnnotation(Sincronizar sincronizar) {
	}

	@Pointcut("execution(* org.utils.core.dao.DaoServiceImpl.executarJpaqlDeleteOrUpdate(..))")
	public void isBulkUpdate() {
	}

	/**
	 * args(objParam) matches only calls with exactly one argument, and that argument is the object
	 * serialized.
	 */
	@AfterReturning("isIncluir() && args(objParam)")
	public void afterIncluir(JoinPoint jp, Object objParam) throws EnfileiramentoException {
		processar("incluir", jp, objParam);
	}

	private void processar(String action, JoinPoint jp, Object objParam) throws EnfileiramentoException {
		// Any failure while serializing or sending is rethrown as EnfileiramentoException from the
		// advice, so the intercepted call fails after its own work has already run.
		if (enabled) {
			try {
				LOG.info("iniciando conversao de modelo de dados");
				String conteudo = serializar(objParam);

        if (StringUtils.isNotBlank(conteudo)) {
				
        	// This is the same key that serializar used, so both map lookups succeed whenever
        	// conteudo is not blank.
        	Class<? extends Object> correctBeanClass = Util.getCorrectBeanClass(objParam.getClass());
          String originalDataType = correctBeanClass.getName();
          String dataType = targetTypes.get(correctBeanClass).getName();
          String serializerType = serializadoresTypes.get(correctBeanClass).getClass().getName();
					enfileirar(action, jp, conteudo, originalDataType, dataType, serializerType);
				}
			} catch (Exception ex) {
				throw new EnfileiramentoException(ex);
			} finally {
				LOG.info("encerrando conversao de modelo de dados");
			}
		}
	}

	private String serializar(Object object) throws Exception {
		if (object != null) {
			// A null argument or a class with no registered sincronizador yields null, which
			// processar treats as nothing to send.
			AbstractSincronizador<?, ?> sync = serializadoresTypes.get(Util.getCorrectBeanClass(object.getClass()));
			if (sync != null) {
				return invoke(sync, object);
			} else {
				LOG.warn(String.format("Sincronizador nao encontrado para o objeto do tipo %s", object.getClass().getName()));
			}
		}
		return null;
	}

  private void enfileirar(String action, JoinPoint jp, String conteudo, String originalDataType, String dataType, String serializadorType) throws EnfileiramentoException {
		// Source and method headers name the intercepted method taken from the join point, not the
		// sincronizador.
		String source = jp.getSignature().getDeclaringTypeName(); //class name
		String methodName = jp.getSignature().getName(); // method name

		// The timestamp header carries epoch milliseconds, the same form as the Long taken by the
		// SyncContext constructors.
		fila.enfileirar(conteudo,
				MapBuilder.umapStr().put(HEADER_ACTION, action)
                            .put(HEADER_SOURCE, source)
                            .put(HEADER_METHOD, methodName)
                            .put(HEADER_ORIGINAL_DATA_TYPE, originalDataType)
                            .put(HEADER_SERIALIZER, serializadorType)
                            .put(HEADER_DATA_TYPE, dataType)
                            .put(HEADER_TIMESTAMP, System.currentTimeMillis())
				.build());
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private String invoke(AbstractSincronizador<?, ?> sync, Object param) throws EnfileiramentoException {
		try {
		  LOG.info("PROCURANDO METODO TRANSFORM EM " + sync.getClass().getName());
			// Finds transform by name, by parameters compatible with the argument's runtime class,
			// and by a String return, because the sincronizador's type arguments are unknown here.
			// When several methods match, whichever the set yields first is used; when none match,
			// the result is null.
			Set<Method> methods = ReflectionUtils.getMethods(sync.getClass(), ReflectionUtils.withName("transform"),
					ReflectionUtils.withParametersAssignableTo(param.getClass()),
					ReflectionUtils.withReturnType(String.class));
			LOG.info("FIM DE PROCURA DE METODO TRANSFORM");

			if (methods.isEmpty()) {
				return null;
			} else {
				Method method = methods.iterator().next();
        LOG.info("EXECUTANDO METODO TRANSFORM");
				return (String) method.invoke(sync, param);
			}
		} catch (Exception ex) {
			throw new EnfileiramentoException(ex);
		}
	}

	@AfterReturning("isAlterar() && args(objParam)")
	public void afterAlterar(JoinPoint jp, Object objParam) throws EnfileiramentoException {
		processar("alterar", jp, objParam);
	}

  public void afterExcluir(JoinPoint jp, Object objParam) throws EnfileiramentoException {
  }

  public void afterExcluir(JoinPoint jp, Class<?> clazz, Object id) throws EnfileiramentoException {
  }

  @AfterReturning("hasAnnotation(sinc) && args(objParam)")
	public void afterAnnotation(JoinPoint jp, Sincronizar sinc, Object objParam) throws EnfileiramentoException {
		processar(jp.getSignature().getName() + " " + sinc.value(), jp, objParam);
	}

  public void afterBulkUpdate(JoinPoint jp, String jpql, Map<String, Object> params) throws EnfileiramentoException, InstantiationException, IllegalAccessException {
  }
}
