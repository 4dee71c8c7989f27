/*
 * Stand-in for the framework's method name listener, told before and after each named call.
 */
package com.alsalor.methodname;

import org.aspectj.lang.JoinPoint;

public abstract class MethodNameListenerImp {

    public abstract void onMethodInvokeBefore(MethodName methodName, JoinPoint joinPoint) throws Exception;

    public abstract void onMethodInvokeAfter(MethodName methodName, Object result, JoinPoint joinPoint) throws Exception;
}
