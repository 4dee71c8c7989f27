/*
 * Stand-in for the framework's JSON settings of an entity class: a listener run before each object
 * is added to the output.
 */
package com.alsalor.jconf.annot;

import com.alsalor.jconf.listeners.ClassRunListener;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface JConfEntity {

    Class<? extends ClassRunListener> beaforAddRun();
}
