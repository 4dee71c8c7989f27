/*
 * Stand-in for the framework's verification states.
 */
package com.alsalor.base.security.entities;

public enum Verify {
    APPROVED
}
