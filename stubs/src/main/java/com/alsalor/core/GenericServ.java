/*
 * Stand-in for the framework's REST service base: the controller named by the type argument, the
 * generic read and the JSON answers.
 */
package com.alsalor.core;

import com.alsalor.core.extras.Op;
import com.alsalor.core.extras.ResponseParser;
import com.alsalor.jconf.JConfUtils;

import javax.annotation.PostConstruct;

public abstract class GenericServ<C extends GenericCont<?>> {

    protected C cont;

    @PostConstruct
    @SuppressWarnings("unchecked")
    protected void initCont() {
        cont = (C) CoreGlobal.injectEJB(GenericCont.typeArgument(getClass(), GenericServ.class));
    }

    public String get(GetTran tran) throws Exception {
        if (tran.getId() != null) {
            return JConfUtils.gen(cont.find(tran.getId()), tran.getJconf());
        }
        if (tran.getPage() != null) {
            return JConfUtils.gen(cont.findAll(tran), tran.getJconf());
        }
        return JConfUtils.gen(cont.findAll(), tran.getJconf());
    }

    public String genList(Object list, String jconf) throws Exception {
        return JConfUtils.gen(list, jconf);
    }

    public String genSms(PersistableEntity entity, Op op) {
        EntityInfo info = entity.getClass().getAnnotation(EntityInfo.class);
        String verb = op == Op.CREATE ? "agregó" : op == Op.UPDATE ? "modificó" : "quitó";
        String article = info == null || info.gender() == Gender.MALE ? "el" : "la";
        String name = info == null ? entity.getClass().getSimpleName() : info.name();
        return ResponseParser.msg("Se " + verb + " " + article + " " + name + ": <b>" + entity.myName() + "</b> correctamente");
    }
}
