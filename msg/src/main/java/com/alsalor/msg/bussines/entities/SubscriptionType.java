/*
 * Lists the three ways a group can be joined, each with a Spanish label that toString returns.
 */
package com.alsalor.msg.bussines.entities;

import com.alsalor.core.EntityInfo;
import com.alsalor.core.Gender;

@EntityInfo(
        gender = Gender.MALE,
        name = "tipo de suscripcion",
        namePlural = "tipos de suscripciones")
public enum SubscriptionType {

    NONE,
    AUTO,
    VERIFY;

    /**
     * Labels its argument, not the receiver; a null argument throws NullPointerException at the
     * switch.
     */
    public String str(SubscriptionType s) {
        switch (s) {
            case NONE:
                return "Grupo privado";
            case AUTO:
                return "Grupo abierto";
            case VERIFY:
                return "Grupo con verificación";
            default:
                return null;
        }
    }

    @Override
    public String toString() {
        return str(this);
    }
}
