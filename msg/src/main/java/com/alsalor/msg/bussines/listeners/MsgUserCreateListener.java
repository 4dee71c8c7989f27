/*
 * Reacts after an intercepted method whose MethodName is USER_ADD by passing the returned User to
 * MsgUserCont.createDefault. The before hook does nothing, and the USER_REM branch does nothing
 * either.
 */
package com.alsalor.msg.bussines.listeners;

import com.alsalor.base.security.entities.User;
import com.alsalor.core.CoreGlobal;
import com.alsalor.methodname.MethodName;
import com.alsalor.methodname.MethodNameListenerImp;
import com.alsalor.msg.bussines.cont.MsgUserCont;

import org.aspectj.lang.JoinPoint;

public class MsgUserCreateListener extends MethodNameListenerImp {

    @Override
    public void onMethodInvokeAfter(MethodName methodName, Object result, JoinPoint joinPoint) throws Exception {
        if (methodName.name().equals("USER_ADD")) {
            // The intercepted method's result must be a User, or this cast throws
            // ClassCastException.
            User user = (User) result;
            MsgUserCont msgUserCont = CoreGlobal.injectEJB(MsgUserCont.class);
            msgUserCont.createDefault(user);
        } else if (methodName.name().equals("USER_REM")) {
        }

    }

    @Override
    public void onMethodInvokeBefore(MethodName methodName, JoinPoint joinPoint) throws Exception {
    }

}
