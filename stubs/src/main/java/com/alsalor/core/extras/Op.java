/*
 * Stand-in for the framework's operation kinds.
 */
package com.alsalor.core.extras;

public enum Op {
    CREATE, UPDATE, DELETE
}
