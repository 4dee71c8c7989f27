package com.alsalor.msg.bussines.cont;

import com.alsalor.base.security.entities.User;
import com.alsalor.core.GenericCont;
import com.alsalor.core.ex.Ex;
import com.alsalor.core.extras.Op;
import com.alsalor.core.session.SessionManager;
import com.alsalor.msg.bussines.entities.Msg;
import com.alsalor.msg.bussines.entities.MsgBox;
import com.alsalor.msg.bussines.entities.MsgGroup;
import com.alsalor.msg.bussines.entities.MsgThread;
import com.alsalor.msg.bussines.entities.MsgThreadBox;
import com.alsalor.msg.bussines.entities.MsgThreadTag;
import com.alsalor.msg.bussines.entities.MsgUser;
import com.alsalor.msg.bussines.tran.FilterTranGroup;
import com.alsalor.msg.bussines.tran.FilterTranMsg;
import com.alsalor.msg.bussines.tran.MsgTagTran;
import com.alsalor.msg.bussines.tran.MsgThreadBoxTagTran;

import java.util.LinkedList;
import java.util.List;

import javax.ejb.EJB;
import javax.ejb.LocalBean;
import javax.ejb.Stateless;
import javax.persistence.Query;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Order;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

@Stateless
@LocalBean
public class MsgThreadBoxCont extends GenericCont<MsgThreadBox> {

    @EJB
    private MsgBoxCont boxCont;
    @EJB
    private MsgThreadTagCont tCont;
    @EJB
    private MsgUserCont mCont;
    @EJB
    private SendMailCont sCont;
    @EJB
    private MsgGroupCont gCont;

    public Object getThreadsByGroup(FilterTranGroup filterTran) throws Ex, Exception {
        Object object = null;
        CriteriaBuilder criteriaBuilder = em.getCriteriaBuilder();
        CriteriaQuery<MsgThreadBox> criteriaQuery = criteriaBuilder.createQuery(MsgThreadBox.class);
        Root<MsgThreadBox> itemRoot = criteriaQuery.from(MsgThreadBox.class);
        Predicate pWhere = null;
        User user = (User) SessionManager.getSessionData().getUser();
        MsgUser msguser = mCont.findUser(user);
        if (filterTran.getId() != null) {
            MsgGroup gfinded = gCont.find(filterTran.getId());
            if (gfinded != null && msguser != null) {
                MsgBox box = boxCont.findOrCreateMsgBox(msguser);

                pWhere = criteriaBuilder.equal(itemRoot.get("box"), box);
                pWhere = criteriaBuilder.and(pWhere,
                        criteriaBuilder.equal(itemRoot.get("aux"), gfinded.getMsgUser().getName())
                );

                if (filterTran.getName() != null) {
                    pWhere = criteriaBuilder.and(pWhere,
                            criteriaBuilder.like(
                                    criteriaBuilder.upper(itemRoot.get("name")),
                                    "%" + filterTran.getName().toUpperCase() + "%"));
                }
                if (pWhere != null) {
                    criteriaQuery.select(itemRoot).where(pWhere).orderBy(
                            criteriaBuilder.desc(itemRoot.get("updatedAt"))
                    );
                } else {
                    criteriaQuery.select(itemRoot).orderBy(
                            criteriaBuilder.desc(itemRoot.get("updatedAt")));
                }
                object = paginate(criteriaQuery, filterTran);
            }
        }

        return object;
    }

    public Object getMsgs(FilterTranMsg filterTran) throws Ex, Exception {
        Object object = null;
        User sessionUser = (User) SessionManager.getSessionData().getUser();
        MsgUser user = mCont.findUser(sessionUser);
        if (user != null) {
            MsgBox box = boxCont.findOrCreateMsgBox(user);
            CriteriaBuilder criteriaBuilder = em.getCriteriaBuilder();
            CriteriaQuery<MsgThreadBox> criteriaQuery = criteriaBuilder.createQuery(MsgThreadBox.class);
            Root<MsgThreadBox> itemRoot = criteriaQuery.from(MsgThreadBox.class);
            Predicate pWhere = null;

            pWhere = criteriaBuilder.equal(itemRoot.get("box"), box);

            if (filterTran.getName() != null) {
                pWhere = criteriaBuilder.and(pWhere,
                        criteriaBuilder.like(
                                criteriaBuilder.upper(itemRoot.get("name")),
                                "%" + filterTran.getName().toUpperCase() + "%"));
            }
            if (pWhere != null) {
                criteriaQuery.select(itemRoot).where(pWhere).orderBy(
                        criteriaBuilder.desc(itemRoot.get("dateUltimateMsg")));
            } else {
                criteriaQuery.select(itemRoot).orderBy(
                        criteriaBuilder.desc(itemRoot.get("dateUltimateMsg")));
            }
            object = paginate(criteriaQuery, filterTran);
        }
        return object;
    }

    public Integer getCountBoxAllSearch(String value) throws Ex, Exception {
        Integer res = null;
        User sessionUser = (User) SessionManager.getSessionData().getUser();
        MsgUser user = mCont.findUser(sessionUser);
        if (user != null) {
            MsgBox box = boxCont.findOrCreateMsgBox(user);
            res = countMsgThreadBoxSearch(box, value);

        }
        return res;
    }

    public Integer getCountBoxAll() throws Ex, Exception {
        Integer res = null;
        User sessionUser = (User) SessionManager.getSessionData().getUser();
        MsgUser user = mCont.findUser(sessionUser);
        if (user != null) {
            MsgBox box = boxCont.findOrCreateMsgBox(user);
            res = countMsgThreadBox(box);
        }
        return res;
    }

    public MsgThreadBox update(MsgThreadBox tran, Boolean send) {
        tran.setSendMail(send);
        em.merge(tran);
        return tran;
    }

    public MsgThreadBox findOrCreateThreadBox(MsgBox msgBox, MsgThread msgThread, MsgUser msgUser) throws Exception {
        MsgThreadBox msgThreadBox = findForMsgBox(msgBox, msgThread);
        if (msgThreadBox == null) {
            msgThreadBox = new MsgThreadBox();
            msgThreadBox.setName(msgThread.getName());
            msgThreadBox.setMsgthread(msgThread);
            msgThreadBox.setClosed(false);
            msgThreadBox.setBox(msgBox);
            msgThreadBox.setMsgUnread(0);
            msgThreadBox.setSendMail(msgBox.getMailNewMsg());
            if (msgThread.getMsgAddAll() == true) {
                List<Msg> messages = msgThread.getMessages().subList(0, msgThread.getMessages().size() - 1);
                msgThreadBox.setMessages(messages);
            } else {
                msgThreadBox.setMessages(new LinkedList<Msg>());
            }
            if (msgBox.getMailNewThread() == true && msgThread.getMembers().contains(msgUser)) {
                if (msgUser.equals(mCont.findUser((User) SessionManager.getSessionData().getUser())) == false) {
                    sCont.sendNewThread(msgThreadBox, msgUser);
                }
            }
            em.persist(msgThreadBox);
        }
        return msgThreadBox;
    }

    public MsgThreadBox updateTags(MsgThreadBoxTagTran tran) throws Exception {
        MsgThreadBox hilo = findEx(tran.getMsgthreadboxId());
        List<MsgThreadTag> tags = tCont.find(tran.getTagsId());
        hilo.setTags(tags);
        tran.setMe(hilo);
        MsgThreadBox hiloup = tran.build(Op.UPDATE);
        em.merge(hiloup);
        return hiloup;
    }

    public MsgThreadBox quitTag(MsgTagTran tran) throws Exception{
        MsgThreadBox hilo = findEx(tran.getMsgthreadboxId());
        MsgThreadTag tag = tCont.find(tran.getId());
        tran.setMe(hilo);
        MsgThreadBox hiloup = tran.build(Op.UPDATE);
        hiloup.getTags().remove(tag);
        em.merge(hiloup);
        return hiloup;
    }

    public MsgThreadBox emptyThread(MsgThreadBox mgt) {
        mgt.getMessages().clear();
        mgt.setMsgTotal(0);
        mgt.setDateUltimateMsg(null);
        mgt.setMessageLast(null);
        mgt.setUserLast(null);
        mgt.setContainFile(false);
        em.merge(mgt);
        return mgt;
    }

    public MsgThreadBox findForMsgBox(MsgBox box, MsgThread msgThread) throws Exception {
        Query q = em.createNamedQuery("MsgThreadBox.find.msgthreadbox");
        q.setParameter("msgthread", msgThread);
        q.setParameter("msgbox", box);
        return singleResult(q);
    }

    public List<MsgThreadBox> findByBox(MsgBox msgBox) throws Exception {
        Query q = em.createNamedQuery("MsgThreadBox.find.byBox");
        q.setParameter("box", msgBox);
        return q.getResultList();
    }

    public List<MsgThreadBox> findByBoxPaginate(MsgBox msgBox, Integer page) throws Exception {
        Query q = em.createNamedQuery("MsgThreadBox.find.byBox");
        int pageSize = 10, pageNumber = page;
        q.setParameter("box", msgBox);
        q.setFirstResult((pageNumber - 1) * pageSize);
        q.setMaxResults(pageSize);
        return q.getResultList();
    }

    public List<MsgThreadBox> findByBGroup(MsgGroup msgGroup) throws Exception {
        Query q = em.createNamedQuery("MsgThreadBox.search.byBGroup");
        q.setParameter("msgGroup", msgGroup);
        return q.getResultList();
    }

    public List<MsgThreadBox> findByBoxGroup(MsgBox msgBox, MsgGroup msgGroup) throws Exception {
        Query q = em.createNamedQuery("MsgThreadBox.search.byBoxGroup");
        q.setParameter("box", msgBox);
        q.setParameter("msgGroup", msgGroup);
        return q.getResultList();
    }

    public List<MsgThreadBox> findByBoxPaginateSearch(MsgBox msgBox, Integer page, String value) throws Exception {
        Query q = em.createNamedQuery("MsgThreadBox.search.byBox");
        int pageSize = 10, pageNumber = page;
        q.setParameter("box", msgBox);
        q.setParameter("value", value);
        q.setFirstResult((pageNumber - 1) * pageSize);
        q.setMaxResults(pageSize);
        return q.getResultList();
    }

    public MsgThreadBox findName(String name) throws Exception {
        Query q = em.createNamedQuery("MsgThreadBox.find.name");
        q.setParameter("name", name);
        return singleResult(q);
    }

    public MsgThreadBox findForMsg(Msg msg, MsgBox msgBox) throws Exception {
        Query q = em.createNamedQuery("MsgThreadBox.find.msgandbox");
        q.setParameter("msg", msg);
        q.setParameter("box", msgBox);
        return singleResult(q);
    }

    public int countMsgThreadBox(MsgBox msgBox) throws Exception {
        Query q = em.createNamedQuery("MsgThreadBox.count");
        q.setParameter("box", msgBox);
        long count = (Long) q.getSingleResult();
        return (int) count;
    }

    public int countMsgThreadBoxSearch(MsgBox msgBox, String value) throws Exception {
        Query q = em.createNamedQuery("MsgThreadBox.count.search");
        q.setParameter("box", msgBox);
        q.setParameter("value", value);

        long count = (Long) q.getSingleResult();
        return (int) count;
    }
}
