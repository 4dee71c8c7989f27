/*
 * Stand-in for the framework's sessions (sign-in is not rebuilt): the session user of the current
 * request thread, set by SessionFilter from the X-User header or by generateSession.
 */
package com.alsalor.core.session;

import com.alsalor.core.ex.Ex;

public class SessionManager {

    private static final ThreadLocal<SessionData> SESSION = ThreadLocal.withInitial(SessionData::new);

    public static class SessionData {

        private Object user;

        public Object getUser() {
            return user;
        }
    }

    public static SessionData getSessionData() throws Ex {
        return SESSION.get();
    }

    public static Object getUser() throws Ex {
        return getSessionData().getUser();
    }

    public static void generateSession(Object user) {
        SESSION.get().user = user;
    }

    public static void close() {
        SESSION.remove();
    }
}
