/*
 * Before JConf adds a Msg, this listener marks it read through the MsgCont bean, but only when the
 * message is not a notification. It returns true on every path.
 */
package com.alsalor.msg.bussines.listeners;

import com.alsalor.core.CoreGlobal;
import com.alsalor.jconf.listeners.ClassRunListener;
import com.alsalor.msg.bussines.cont.MsgCont;
import com.alsalor.msg.bussines.entities.Msg;

import java.util.logging.Level;
import java.util.logging.Logger;

public class MsgReadedListener implements ClassRunListener<Msg> {

    @Override
    public boolean beaforAddObj(Msg msg) {
        try {

            if (msg.getNotificacion() == false) {
                MsgCont cont = CoreGlobal.injectEJB(MsgCont.class);
                cont.readed(msg);
            }
        } catch (Exception ex) {
            Logger.getLogger(MsgReadedListener.class.getName()).log(Level.SEVERE, null, ex);
        }
        return true;
    }

}
