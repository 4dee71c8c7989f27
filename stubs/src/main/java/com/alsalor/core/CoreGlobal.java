/*
 * Stand-in for the framework's global helpers: looks an EJB of this module up in JNDI.
 */
package com.alsalor.core;

import javax.naming.InitialContext;
import javax.naming.NamingException;

public class CoreGlobal {

    @SuppressWarnings("unchecked")
    public static <T> T injectEJB(Class<T> type) {
        try {
            return (T) new InitialContext().lookup("java:module/" + type.getSimpleName());
        } catch (NamingException e) {
            throw new IllegalStateException("EJB not found: " + type.getName(), e);
        }
    }
}
