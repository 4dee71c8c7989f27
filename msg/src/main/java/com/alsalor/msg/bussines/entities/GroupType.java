/*
 * Lists the two kinds of group and gives each a Spanish display label. toString delegates to str,
 * so printing a constant gives Normal or Soporte.
 */
package com.alsalor.msg.bussines.entities;

import com.alsalor.core.EntityInfo;
import com.alsalor.core.Gender;

/**
 *
 * @mostrar tipo de grupo
 *
 */
@EntityInfo(gender = Gender.MALE, name = "tipo de grupo", namePlural = "tipo de grupos")
public enum GroupType {
    NORMAL, SUPPORT;

    /**
     * str ignores this and switches on its argument, so a null argument throws
     * NullPointerException at the switch.
     */
    public String str(GroupType t) {
        switch (t) {
            case NORMAL:
                return "Normal";
            case SUPPORT:
                return "Soporte";
        }
        return null;
    }

    public String toString() {
        return str(this);
    }

}
