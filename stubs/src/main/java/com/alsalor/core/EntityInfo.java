/*
 * Stand-in for the framework's entity description: the name and gender used in user messages.
 */
package com.alsalor.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EntityInfo {

    Gender gender();

    String name();

    String namePlural();
}
