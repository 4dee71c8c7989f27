/*
 * Stand-in for the framework's grammatical gender of an entity name.
 */
package com.alsalor.core;

public enum Gender {
    MALE, FEMALE
}
