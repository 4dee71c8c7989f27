/*
 * Stand-in for the framework's JSON listener: false leaves the object out of the output.
 */
package com.alsalor.jconf.listeners;

public interface ClassRunListener<T> {

    boolean beaforAddObj(T obj);
}
