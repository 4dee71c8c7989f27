/*
 * Stand-in for the framework's declaration of one computed JSON attribute.
 */
package com.alsalor.jconf.annot;

import com.alsalor.jconf.JConfCustomValue;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface JConfCustomAttr {

    String name();

    Class<? extends JConfCustomValue> value();
}
