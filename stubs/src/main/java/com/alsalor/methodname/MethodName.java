/*
 * Stand-in for the framework's method name: the permission an EJB method is checked against and
 * the name its listeners are told.
 */
package com.alsalor.methodname;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface MethodName {

    String name();
}
