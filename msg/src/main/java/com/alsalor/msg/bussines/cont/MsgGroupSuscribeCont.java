package com.alsalor.msg.bussines.cont;

import com.alsalor.core.GenericCont;
import com.alsalor.msg.bussines.entities.MsgGroupSuscribe;

import javax.ejb.LocalBean;
import javax.ejb.Stateless;

@LocalBean
@Stateless
public class MsgGroupSuscribeCont extends GenericCont<MsgGroupSuscribe> {

    public MsgGroupSuscribeCont() {
        super("No se recibi\u00f3 el identificador de la suscripci\u00f3n", "No se encontr\u00f3 la suscripci\u00f3n");
    }
}
