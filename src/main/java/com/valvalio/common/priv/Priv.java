/*
 * Annotation kept at runtime on types and methods, carrying a privs string that is empty unless
 * given.
 */
package com.valvalio.common.priv;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target(
{ ElementType.TYPE, ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
public @interface Priv {

    String privs() default "";

}
