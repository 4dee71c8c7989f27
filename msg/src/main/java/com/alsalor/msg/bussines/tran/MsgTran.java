/*
 * Carries one message's text, its thread and optional photos, and builds a Msg from the entity
 * that getMe returns. msgThreadId keeps the thread id as sent. _msgThread is transient and holds
 * the MsgThread passed to setMsgThread, and build links the Msg to it. fotosContenidoId is not
 * read by build.
 */
package com.alsalor.msg.bussines.tran;

import com.alsalor.base.contenido.tran.ContenidoListTran;
import com.alsalor.base.contenido.tran.GenericContenidoTran;
import com.alsalor.core.ex.Ex;
import com.alsalor.core.extras.Op;
import com.alsalor.msg.bussines.entities.Msg;
import com.alsalor.msg.bussines.entities.MsgThread;

import java.util.List;

public class MsgTran extends GenericContenidoTran<Msg> {

    private String message;

    private Long msgThreadId;

    private ContenidoListTran fotos;
    private List<Long> fotosContenidoId;

    private transient MsgThread _msgThread;

    @Override
    public Msg build(Op op) throws Ex, IllegalArgumentException, IllegalAccessException {
        Msg res = getMe();
        // Only a create copies the id; an update keeps the id the entity already has.
        if (op == Op.CREATE) {
            res.setId(getId());
        }

        // Runs on every op, so if setMsgThread was never called, the Msg's thread is set to null.
        res.setMsgthread(_msgThread);
        res.setMessage(message);
        // Photos are attached only when fotos is non-null and isSet() is true. Otherwise, as when
        // a fotos object arrives with nothing set, the Msg's fotos is written as null, which on an
        // update also drops its existing photos.
        res.setFotos(fotos != null && fotos.isSet() ? fotos.getMe() : null);
        return res;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Long getMsgThreadId() {
        return msgThreadId;
    }

    public void setMsgThreadId(Long msgThreadId) {
        this.msgThreadId = msgThreadId;
    }

    public MsgThread getMsgThread() {
        return _msgThread;
    }

    public void setMsgThread(MsgThread _msgThread) {
        this._msgThread = _msgThread;
    }

    public ContenidoListTran getFotos() {
        return fotos;
    }

    public void setFotos(ContenidoListTran fotos) {
        this.fotos = fotos;
    }

    public List<Long> getFotosContenidoId() {
        return fotosContenidoId;
    }

    public void setFotosContenidoId(List<Long> fotosContenidoId) {
        this.fotosContenidoId = fotosContenidoId;
    }

}
