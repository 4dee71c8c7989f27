/*
 * Stand-in for the framework's method name listeners: holds them and tells them of each named call.
 */
package com.alsalor.methodname;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MethodNameFire {

    private static final List<MethodNameListenerImp> LISTENERS = new CopyOnWriteArrayList<>();

    public static void addMethodNameListenersAfter(MethodNameListenerImp listener) {
        LISTENERS.add(listener);
    }

    static void fireBefore(MethodName methodName) throws Exception {
        for (MethodNameListenerImp listener : LISTENERS) {
            listener.onMethodInvokeBefore(methodName, null);
        }
    }

    static void fireAfter(MethodName methodName, Object result) throws Exception {
        for (MethodNameListenerImp listener : LISTENERS) {
            listener.onMethodInvokeAfter(methodName, result, null);
        }
    }
}
