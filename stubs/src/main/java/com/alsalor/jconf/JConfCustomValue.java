/*
 * Stand-in for the framework's computed JSON attribute of an entity.
 */
package com.alsalor.jconf;

public interface JConfCustomValue<R, E> {

    R getValue(E obj, String key);
}
