/*
 * Stand-in for the framework's security start-up.
 */
package com.alsalor.base;

public class InitSecurity {

    public static void initPublicPermissions() {
        // The stand-in base makes none of its own permissions public.
    }
}
