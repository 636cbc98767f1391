/*
 * Runtime method marker; its optional value is a label that the interceptor in this document
 * prints in each transaction log line.
 */
package org.utils.core.dao.transaction.aop;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention( RetentionPolicy.RUNTIME )
@Target( ElementType.METHOD )
public @interface Transacional {

	String value() default "";

}
