/*
 * Stand-in for the framework's method name aspect: an EJB interceptor (bound to every EJB in
 * WEB-INF/ejb-jar.xml) that checks a @MethodName method against its name and tells the listeners.
 */
package com.alsalor.methodname;

import com.alsalor.core.security.SecurityM;

import javax.interceptor.AroundInvoke;
import javax.interceptor.InvocationContext;

public class MethodNameInterceptor {

    @AroundInvoke
    public Object intercept(InvocationContext ctx) throws Exception {
        MethodName methodName = ctx.getMethod().getAnnotation(MethodName.class);
        if (methodName == null) {
            return ctx.proceed();
        }
        SecurityM.testPermited(methodName.name());
        MethodNameFire.fireBefore(methodName);
        Object result = ctx.proceed();
        MethodNameFire.fireAfter(methodName, result);
        return result;
    }
}
