/*
 * Reacts after an intercepted method whose MethodName is USER_UPD by passing the returned User to
 * MsgUserCont.updateMsg. The before hook and the USER_REM branch do nothing.
 */
package com.alsalor.msg.bussines.listeners;

import com.alsalor.base.security.entities.User;
import com.alsalor.core.CoreGlobal;
import com.alsalor.methodname.MethodName;
import com.alsalor.methodname.MethodNameListenerImp;
import com.alsalor.msg.bussines.cont.MsgUserCont;

import org.aspectj.lang.JoinPoint;

public class MsgUserUpdateListener extends MethodNameListenerImp {

    @Override
    public void onMethodInvokeAfter(MethodName methodName, Object result, JoinPoint joinPoint) throws Exception {
        if (methodName.name().equals("USER_UPD")) {
            // The intercepted method's result must be a User, or this cast throws
            // ClassCastException.
            User user = (User) result;
           MsgUserCont msgUserCont = CoreGlobal.injectEJB(MsgUserCont.class);
            msgUserCont.updateMsg(user);
        } else if (methodName.name().equals("USER_REM")) {
        }

    }

    @Override
    public void onMethodInvokeBefore(MethodName methodName, JoinPoint joinPoint) throws Exception {
    }

}
