/*
 * Filters MsgThreadBox objects before JConf adds them. It keeps only boxes owned by the user of
 * the current session and rejects everything else.
 */
package com.alsalor.msg.bussines.listeners;

import com.alsalor.base.security.entities.User;
import com.alsalor.core.ex.Ex;
import com.alsalor.core.session.SessionManager;
import com.alsalor.jconf.listeners.ClassRunListener;
import com.alsalor.msg.bussines.entities.MsgThreadBox;

import java.util.logging.Level;
import java.util.logging.Logger;

public class MsgThreadBoxRunListener implements ClassRunListener<MsgThreadBox> {

    
    @Override
    public boolean beaforAddObj(MsgThreadBox threadBox) {
      try {
            User user = (User) SessionManager.getSessionData().getUser();
            if (user==null) return false;
            // Ownership is found by going from the box to its MsgUser, then to that MsgUser's base
            // User, and comparing that User with equals against the session user.
            if (!threadBox.getBox().getUser().getUser().equals(user)) return false; 
           
        return true;
      } catch (Ex ex) {
            Logger.getLogger(MsgThreadBoxRunListener.class.getName()).log(Level.SEVERE, null, ex);
            return false;
        }
        
         }
    
    
    

}
