/*
 * Exposes a MsgGroup's subscription type to JConf as a String: getValue ignores the key and
 * returns the type's toString().
 */
package com.alsalor.msg.bussines.listeners;

import com.alsalor.jconf.JConfCustomValue;
import com.alsalor.msg.bussines.entities.MsgGroup;

public class MsgSuscriptionType implements JConfCustomValue<String, MsgGroup> {

    public Class getReturnClass() {
     return String.class;
    }

    @Override
    public String getValue(MsgGroup group, String key) {
      return group.getSubscriptionType().toString();
    }
}
