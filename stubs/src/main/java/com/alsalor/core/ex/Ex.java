/*
 * Stand-in for the framework's checked error: a user's mistake, answered with 400 and its message.
 * It rolls the transaction back so a refused operation leaves nothing behind.
 */
package com.alsalor.core.ex;

import javax.ejb.ApplicationException;

@ApplicationException(rollback = true)
public class Ex extends Exception {

    public Ex(String message) {
        super(message);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Throwable> void sneakyThrow(Throwable e) throws T {
        throw (T) e;
    }
}
