/*
 * Manages message groups as a stateless bean: it creates, updates and removes groups, handles join
 * requests and leaving, and lists or counts groups for the session user. Creating a group persists
 * it and then gives it its own MsgUser identity, linked both ways. Joining goes through
 * addMemberToGroup, which picks a path by subscription type. The VERIFY path stores a pending
 * MsgGroupSuscribe and posts a notification Msg to each admin's thread; approveSuscribe,
 * disapproveSuscribe and cancelSuscription later resolve that request. Most methods turn the
 * session User into a MsgUser through msgUserCont, and all of them share the entity manager em.
 */
package com.alsalor.msg.bussines.cont;

import com.alsalor.base.security.entities.User;
import com.alsalor.base.security.entities.Verify;
import com.alsalor.base.security.entities.VerifyEntity;
import com.alsalor.core.GenericContTran;
import com.alsalor.core.ex.Ex;
import com.alsalor.core.extras.Op;
import com.alsalor.core.extras.ResponseParser;
import com.alsalor.core.logicalremove.RemoveTran;
import com.alsalor.core.pagination.ResultPaginated;
import com.alsalor.core.security.SecurityM;
import com.alsalor.core.session.SessionManager;
import com.alsalor.methodname.MethodName;
import com.alsalor.msg.bussines.entities.Msg;
import com.alsalor.msg.bussines.entities.MsgBox;
import com.alsalor.msg.bussines.entities.MsgGroup;
import com.alsalor.msg.bussines.entities.MsgGroupSuscribe;
import com.alsalor.msg.bussines.entities.MsgReaded;
import com.alsalor.msg.bussines.entities.MsgThread;
import com.alsalor.msg.bussines.entities.MsgThreadBox;
import com.alsalor.msg.bussines.entities.MsgUser;
import com.alsalor.msg.bussines.entities.SubscriptionType;
import com.alsalor.msg.bussines.tran.FilterTranGroup;
import com.alsalor.msg.bussines.tran.MsgGroupTran;
import com.alsalor.msg.bussines.tran.MsgUserTran;

import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.ejb.EJB;
import javax.ejb.LocalBean;
import javax.ejb.Stateless;
import javax.persistence.Query;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Join;
import javax.persistence.criteria.JoinType;
import javax.persistence.criteria.Order;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;
import javax.persistence.criteria.Subquery;
import javax.ws.rs.core.Response;

/**
 * Relies on em and on the find, findEx, paginate and singleResult helpers of its GenericContTran
 * parent.
 */
@Stateless
@LocalBean
public class MsgGroupCont extends GenericContTran<MsgGroup, MsgGroupTran> {

    @EJB
    private MsgThreadBoxCont msgThreadBoxCont;

    @EJB
    private MsgUserCont msgUserCont;

    /**
     * A reference to this same bean type, used only by getPendingsbyGroup to load a group by id.
     */
    @EJB
    private MsgGroupCont groupCont;

    /**
     * Loads subscription requests by id for cancelSuscription, approveSuscribe and
     * disapproveSuscribe.
     */
    @EJB
    private MsgGroupSuscribeCont susCont;

    @EJB
    private MsgBoxCont boxCont;

    @Override
    @MethodName(name = "MSGGROUP_ADD")
    public MsgGroup create(MsgGroupTran tran) throws Exception {

        // assign must come first: it turns the member and admin ids into MsgUser lists and adds
        // the session user as an admin, and the two setters below read those lists.
        assign(tran, Op.CREATE);
        validate(tran, Op.CREATE);
        MsgGroup msgGroup = tran.build(Op.CREATE);
        msgGroup.setAdmins(tran.getAdmins());
        msgGroup.setMembers(tran.getMembers());
        // The group is persisted before its MsgUser is created, so the identity below links to an
        // already managed group.
        em.persist(msgGroup);
        MsgUserTran msgUserGroupTran = new MsgUserTran();
        msgUserGroupTran.setName(tran.getName());
        // The group's MsgUser takes the group's name; update later renames it so the two names
        // stay in step.
        MsgUser msgUserGroup = msgUserCont.create(msgUserGroupTran);
        msgGroup.setMsgUser(msgUserGroup);
        // Every newly created group starts with notify-on-verified turned on.
        msgGroup.setNotifyOnVerified(Boolean.TRUE);
        em.merge(msgGroup);
        msgUserGroup.setGroup(msgGroup);
        // Merges the group again through the new back-reference, after the MsgUser points at it.
        em.merge(msgUserGroup.getGroup());
        return msgGroup;
    }

    @Override
    @MethodName(name = "MSGGROUP_UPD")
    public MsgGroup update(MsgGroupTran tran) throws Exception {
        assign(tran, Op.UPDATE);
        validate(tran, Op.UPDATE);
        MsgGroup msgGroup = tran.build(Op.UPDATE);
        // Runs before setMembers, so msgGroup still holds its previous member list to compare
        // against the requested one.
        quitUserToThreadGroup(msgGroup, tran);
        msgGroup.setAdmins(tran.getAdmins());
        msgGroup.setMembers(tran.getMembers());
        // Renames the group's MsgUser identity to match the new group name.
        msgGroup.getMsgUser().setName(tran.getName());
        em.merge(msgGroup);

        return msgGroup;
    }

    /**
     * For each current member missing from tran's member list, finds that user's box and deletes
     * the box's thread entries for this group. For example, with old members {A,B,C} and new
     * members {A,C}, only B's box is cleaned. Membership is tested with List.contains, so it
     * depends on MsgUser equality.
     */
    public void quitUserToThreadGroup(final MsgGroup msgGroup, MsgGroupTran tran) throws Exception {
        for (MsgUser u : msgGroup.getMembers()) {
            if (!tran.getMembers().contains(u)) {
                MsgBox box = boxCont.findMsgBox(u);
                List<MsgThreadBox> msgThreadBox = msgThreadBoxCont.findByBoxGroup(box, msgGroup);
                for (MsgThreadBox mthread : msgThreadBox) {
                    // Only entries still linked to a group are removed; entries already unlinked
                    // stay in the box.
                    if (mthread.getMsgGroup() != null) {
                        // Takes the entry out of the box's collection and clears its references
                        // before removing it, so the box merged next no longer refers to the
                        // deleted row.
                        box.getMsgthreadboxs().remove(mthread);
                        mthread.setAux(null);
                        mthread.setBox(null);
                        mthread.setMessages(null);
                        mthread.setMsgGroup(null);
                        mthread.setMsgUnread(null);
                        mthread.setMsgthread(null);
                        em.remove(mthread);
                        em.merge(box);
                    }
                }
            }

        }
    }

    @Override
    @MethodName(name = "MSGGROUP_REM")
    public MsgGroup remove(RemoveTran removeTran) throws Exception {

        // findEx fails for an unknown id, so nothing below runs on a missing group.
        final MsgGroup msggroup = findEx(removeTran.getId());
        MsgUser msgUser = msggroup.getMsgUser();
        msgUser.setGroup(null);
        em.merge(msgUser);

        // Resolves the session user's box, which restricts the first query to that user's thread
        // entries for the group.
        User user = (User) SessionManager.getSessionData().getUser();
        MsgUser msgUserLogin = msgUserCont.findUser(user);
        MsgBox box = boxCont.findMsgBox(msgUserLogin);
        Query query = em.createNamedQuery("MsgThreadBox.byGroupAndBox");
        query.setParameter("name", msggroup.getName());
        query.setParameter("box", box);

        final List<MsgThreadBox> msgThreadBoxesAdmin = query.getResultList();
        // These threads are kept but unlinked from the group and marked closed, not deleted.
        for (MsgThreadBox hilo : msgThreadBoxesAdmin) {
            hilo.setMsgGroup(null);
            hilo.setClosed(true);
            em.merge(hilo);
        }

        // A second pass covers every thread entry still linked to the group, in any box.
        Query q = em.createNamedQuery("MsgThreadBoxes.by.group");
        q.setParameter("group", msggroup);

        final List<MsgThreadBox> msgThreadBoxAlls = q.getResultList();
        for (MsgThreadBox hilo : msgThreadBoxAlls) {
            hilo.setMsgGroup(null);
            hilo.setClosed(true);
            em.merge(hilo);
        }

        // Every association of the group is nulled before deletion.
        msggroup.setAdmins(null);
        msggroup.setMembers(null);
        msggroup.setMsgUser(null);
        msggroup.setSuscribePending(null);
        msggroup.setSubGroups(null);
        msggroup.setThreads(null);
        msggroup.setHistSuscribe(null);
        msggroup.setSubscriptionType(null);
        msggroup.setThread(null);
        msggroup.setGroupType(null);
        msggroup.setParent(null);
        
        // em.remove needs a managed instance, so the instance returned by merge is the one removed
        // and returned.
        final MsgGroup msggroupr = em.merge(msggroup);
        em.remove(msggroupr);
        return msggroupr;
    }

    /**
     * For UPDATE, first loads the stored group into tran. Member and admin ids are resolved
     * through msgUserCont. The session user is always added as an admin if absent, but becomes a
     * member only on request. For example, adminsId [5] with session user 9 gives admins [5, 9].
     */
    private void assign(MsgGroupTran tran, Op op) throws Exception {
        if (op == Op.UPDATE) {
            tran.setMe(findEx(tran.getId()));
        }
        tran.setMembers(msgUserCont.find(tran.getMembersId()));
        tran.setAdmins(msgUserCont.find(tran.getAdminsId()));
        User sessionUser = (User) SessionManager.getSessionData().getUser();
        MsgUser user = msgUserCont.findUser(sessionUser);
        if (!tran.getAdmins().contains(user)) {
            tran.getAdmins().add(user);
        }
        // A null addcurrentuser flag counts as false, and the contains check prevents adding the
        // user twice.
        if (tran.getAddcurrentuser() != null && tran.getAddcurrentuser() && !tran.getMembers().contains(user)) {
            tran.getMembers().add(user);
        }
    }

    /**
     * Both the group type and the subscription type are required for every operation.
     */
    public void validate(MsgGroupTran tran, Op op) throws Exception {
        if (tran.getGroupType() == null) {
            throw new Ex("Debe seleccionar el tipo de grupo");
        }
        if (tran.getSubscriptionType() == null) {
            throw new Ex("Debe seleccionar el tipo de suscripcion");
        }
        if (op == Op.UPDATE) {
            MsgGroup grupo = findEx(tran.getId());
            User sessionUser = (User) SessionManager.getSessionData().getUser();
            MsgUser user = msgUserCont.findUser(sessionUser);
            // Checks the stored group's admins, not tran's admin list, which assign has just
            // extended with the session user. This way a caller cannot pass the check by editing
            // the group. Holding MSGGROUP_GESTOR skips the admin check.
            if (!SecurityM.isPermited("MSGGROUP_GESTOR") && !grupo.getAdmins().contains(user)) {

                throw new Ex("No tiene los permisos necesarios para realizar esta acción");
            }
        }
    }

    public void removeAdminsMembers(MsgGroupTran msgGroup) throws Exception {

        List<MsgUser> members = msgGroup.getMembers();
        // Iterates over copies, so removing from the original lists does not break the loop with a
        // ConcurrentModificationException; merge is called once per removed user.
        for (MsgUser user : new ArrayList<>(members)) {
            msgGroup.getMembers().remove(user);
            em.merge(msgGroup);
        }
        List<MsgUser> admins = msgGroup.getAdmins();
        for (MsgUser user : new ArrayList<>(admins)) {
            msgGroup.getAdmins().remove(user);
            em.merge(msgGroup);
        }
    }

    //Obtener todos habilitados para mostrar para unirse
    public Object getGroupNotMembers(FilterTranGroup filterTran) throws Ex {

        MsgUser msgUser = msgUserCont.findUser((User) SessionManager.getUser());
        // The named query yields the groups the session user is not in; the criteria query below
        // then filters, orders and pages them.
        Query q = em.createNamedQuery("MsgGroup.getGroupNotMember");
        q.setParameter("msguser", msgUser);

        List<MsgGroup> resultList = q.getResultList();

        CriteriaBuilder cb = em.getCriteriaBuilder();
        CriteriaQuery<MsgGroup> consulta = cb.createQuery(MsgGroup.class);
        Root<MsgGroup> grupos = consulta.from(MsgGroup.class);
        Predicate pWhere = null;
     

        // An empty candidate list skips the criteria query and its IN clause entirely. pWhere is
        // still null at this point, so the IN predicate becomes the base condition.
        if (!resultList.isEmpty()) {
            if (pWhere != null) {
                pWhere = cb.and(grupos.in(resultList));
            } else {
                pWhere = grupos.in(resultList);
            }

            // The name filter is a case-insensitive substring match. For example, "dev" becomes
            // the pattern "%DEV%" and matches a group named "Devops Team".
            if (filterTran.getName() != null) {
                pWhere = cb.and(pWhere, cb.like(cb.upper(grupos.get("name")),
                        "%" + filterTran.getName().toUpperCase() + "%"));
            }

            if (pWhere != null) {
                // Results are distinct and ordered newest updatedAt first before paging.
                consulta.select(grupos).where(pWhere).distinct(true).orderBy(cb.desc(grupos.get("updatedAt")));
            } else {
                consulta.select(grupos).distinct(true).orderBy(cb.desc(grupos.get("updatedAt")));
            }
            
            return paginate(consulta, filterTran);
        } else {
            // Returns an empty page with zero pages and a count of 0, in the same ResultPaginated
            // shape that paginate produces.
            ResultPaginated resultPaginated = new ResultPaginated();
            resultPaginated.setList(new LinkedList<>());
            resultPaginated.setPages(0);
            resultPaginated.setCount(0L);

            return resultPaginated;
        }
    }

    /**
     * Lists groups whose members collection contains the session user, so a user who is only an
     * admin is not listed. It uses the same optional name filter, ordering and paging as
     * getGroupNotMembers.
     */
    public Object getGroupMembers(FilterTranGroup filterTran) throws Ex {

        CriteriaBuilder cb = em.getCriteriaBuilder();
        CriteriaQuery<MsgGroup> consulta = cb.createQuery(MsgGroup.class);
        Root<MsgGroup> grupos = consulta.from(MsgGroup.class);
        Predicate pWhere = null;
        MsgUser msgUser = msgUserCont.findUser((User) SessionManager.getUser());
        
        if (pWhere != null) {
            pWhere = cb.and(cb.isMember(msgUser, grupos.get("members")));
        } else {
            pWhere = cb.isMember(msgUser, grupos.get("members"));
        }
        if (filterTran.getName() != null) {
            pWhere = cb.and(pWhere, cb.like(cb.upper(grupos.get("name")),
                    "%" + filterTran.getName().toUpperCase() + "%"));
        }

        if (pWhere != null) {
            consulta.select(grupos).where(pWhere).distinct(true).orderBy(cb.desc(grupos.get("updatedAt")));
        } else {
            consulta.select(grupos).distinct(true).orderBy(cb.desc(grupos.get("updatedAt")));
        }
        return paginate(consulta, filterTran);
    }

    /**
     * The count is the size of the full loaded result list. value is lower-cased and wrapped in %
     * for a substring match, so a null value throws NullPointerException.
     */
    public Integer countAllGroupsAdminSearch(String value) throws Exception {
        Query q = em.createNamedQuery("MsgGroup.byAdmin.search");
        User user = (User) SessionManager.getSessionData().getUser();
        MsgUser muser = msgUserCont.findUser(user);
        q.setParameter("msguser", muser);
        q.setParameter("value", "%" + value.toLowerCase() + "%");
        return q.getResultList().size();
    }

    /**
     * Counts the groups the named query returns for the session user as admin, by loading them
     * all.
     */
    public Integer countAllGroupsAdmin() throws Exception {
        Query q = em.createNamedQuery("MsgGroup.byAdmin");
        User sessionUser = (User) SessionManager.getSessionData().getUser();
        MsgUser user = msgUserCont.findUser(sessionUser);
        q.setParameter("msguser", user);
        return q.getResultList().size();
    }

    /**
     * Binds SubscriptionType.NONE to the query's "suscription" parameter together with the session
     * user.
     */
    public Integer countGroupNotMember() throws Exception {

        Query q = em.createNamedQuery("MsgGroup.notMember");
        User sessionUser = (User) SessionManager.getSessionData().getUser();
        MsgUser user = msgUserCont.findUser(sessionUser);
        q.setParameter("msguser", user);
        q.setParameter("suscription", SubscriptionType.NONE);
        return q.getResultList().size();
    }

    public Integer countGroupNotMember(String value) throws Exception {
        Query q = em.createNamedQuery("MsgGroup.notMember.search");
        User sessionUser = (User) SessionManager.getSessionData().getUser();
        MsgUser user = msgUserCont.findUser(sessionUser);
        q.setParameter("msguser", user);
        // Unlike countAllGroupsAdminSearch, value is bound as given, with no % wildcards and no
        // change of case.
        q.setParameter("value", value);
        q.setParameter("suscription", SubscriptionType.NONE);
        return q.getResultList().size();
    }

    /**
     * Copies the session user's member groups into a new LinkedList that the caller can change
     * freely.
     */
    public List<MsgGroup> getAllGroupsMember() throws Ex, Exception {
        List<MsgGroup> res = new LinkedList<>();
        User sessionUser = (User) SessionManager.getSessionData().getUser();
        MsgUser user = msgUserCont.findUser(sessionUser);
        res.addAll(getGroupsMember(user));
        return res;
    }

    public Response addMemberToGroup(MsgUser user, MsgGroup group) throws Ex {
        Response res = null;
        // NONE groups reject join requests, AUTO groups add the user at once, and VERIFY groups
        // record a pending request. A null subscription type makes the enum switch throw
        // NullPointerException.
        switch (group.getSubscriptionType()) {
            case NONE:
                throw new Ex("Este es un grupo privado no puede solicitar unirse");
            case AUTO:
                res = addMemberInGroupAuto(user, group);
                break;
            case VERIFY:
                res = addMemberInGroupVerify(user, group);
                break;
        }

        return res;
    }

    public Response addMemberInGroupVerify(MsgUser user, MsgGroup group) throws Ex {
        Response res = null;
        MsgGroupSuscribe suscription = addSuscriptionInGroupVerify(user, group);

        // A null request means the guard in addSuscriptionInGroupVerify refused. The membership
        // check below tells "already a member" apart from "request already exists".
        if (suscription != null) {
            res = ResponseParser.genOk("Se ha enviado una solicitud para unirse al grupo " + group.getMsgUser().getName());
        } else {
            if (containMemberInGroup(user, group)) {
                throw new Ex("Ya se encuentra unido al grupo");
            } else {
                throw new Ex("Ya existe una solicitud enviada");
            }
        }
        return res;
    }

    public Response addMemberInGroupAuto(MsgUser user, MsgGroup group) throws Ex {
        Response res = null;
        // The AUTO path adds the user directly, with no MsgGroupSuscribe record and no admin
        // notification.
        if (!containMemberInGroup(user, group)) {
            MsgGroup joinedGroup = addSuscriptionInGroupPublic(user, group);
            res = ResponseParser.genOk("Se ha unido al grupo " + joinedGroup.getMsgUser().getName());
        } else {
            throw new Ex("Ya se encuentra unido al grupo");
        }
        return res;
    }

    public MsgGroupSuscribe addSuscriptionInGroupVerify(MsgUser user, MsgGroup group) {

        // Acts only when the user has no existing request and is not yet a member; otherwise it
        // returns null.
        if (findSuscribe(user, group) == null && !containMemberInGroup(user, group)) {
            MsgGroupSuscribe suscription = new MsgGroupSuscribe();
            suscription.setGroupSuscribePending(group);
            suscription.setUser(user);
            suscription.setFechaSolicitud(new Date());

            em.persist(suscription);

            // A VERIFY request waits in the pending list. An AUTO request adds the user to the
            // members at once and is filed straight into the history.
            if (group.getSubscriptionType().equals(SubscriptionType.VERIFY)) {
                group.getSuscribePending().add(suscription);
            } else if (group.getSubscriptionType().equals(SubscriptionType.AUTO)) {
                group.getMembers().add(user);
                group.getHistSuscribe().add(suscription);
            }

            // Each admin gets a notification Msg on their own thread with the request attached,
            // and that thread's unread count goes up by one, for example from 3 to 4. A null
            // unread count would throw on unboxing.
            for (MsgUser muser : group.getAdmins()) {
                Msg msg = new Msg();
                msg.setTitle(user.getName());
                msg.setMessage("Solicitud para unirse al grupo " + group.getMsgUser().getName());
                msg.setUser(user);
                msg.setDateCreated(new Date());
                msg.setNotificacion(true);
                msg.setMsgthread(muser.getThread());
                // Attaching the request lets cancelSuscription and disapproveSuscribe find these
                // messages later through the Msg.suscribe queries.
                msg.setSuscribe(suscription);

                muser.getThread().getMessages().add(msg);
                muser.getThread().setMsgUnread(muser.getThread().getMsgUnread() + 1);
                em.persist(msg);
                em.merge(muser.getThread());

            }
            em.merge(group);
            return suscription;
        } else {
            return null;
        }
    }

    /**
     * Withdraws a pending request. It takes the request out of the group's pending list and
     * deletes each admin's notification messages tied to it, then removes the request itself.
     */
    public MsgGroupSuscribe cancelSuscription(Long id) throws Ex {
        MsgGroupSuscribe suscribe = susCont.find(id);
        MsgGroup group = suscribe.getGroupSuscribePending();
        group.getSuscribePending().remove(suscribe);
        em.merge(group);
        for (MsgUser msgUser : group.getAdmins()) {
            List<Msg> msgs = getMsgbyMsgGroupSuscribe(suscribe, msgUser.getThread());
            Iterator<Msg> itr = msgs.iterator();
            while (itr.hasNext()) {
                Msg msg = itr.next();
                msgUser.getThread().getMessages().remove(msg);
                msg.setSuscribe(null);
                // Photos and read marks are cleared before each message is removed.
                msg.setFotos(null);
                msg.setReaded(null);
                em.merge(msg);
                em.remove(msg);
            }

            em.merge(msgUser.getThread());
        }
        // The request's references are cleared before it is merged and removed.
        suscribe.setGroupHistSuscribe(null);
        suscribe.setGroupSuscribePending(null);
        suscribe.setThread(null);
        suscribe.setUser(null);
        suscribe.setVerified(null);
        em.merge(suscribe);
        em.remove(suscribe);
        return suscribe;
    }

    /**
     * Returns only the messages that are attached to this request and that sit in the given
     * thread.
     */
    public List<Msg> getMsgbyMsgGroupSuscribe(MsgGroupSuscribe suscribe, MsgThread thread) {
        Query q = em.createNamedQuery("Msg.suscribe.thread");
        q.setParameter("suscribe", suscribe);
        q.setParameter("thread", thread);
        return q.getResultList();
    }

    /**
     * Adds the user with no duplicate check; addMemberInGroupAuto checks membership before calling
     * this.
     */
    public MsgGroup addSuscriptionInGroupPublic(MsgUser user, MsgGroup group) {
        group.getMembers().add(user);
        em.merge(group);
        return group;
    }

    public Boolean containMemberInGroup(MsgUser user, MsgGroup group) {

        // Relies on List.contains, and so on MsgUser equality.
        return group.getMembers().contains(user);
    }

    /**
     * Moves the request from pending to history and records an APPROVED verification. It then adds
     * the requester as a member and posts a notification from the group's MsgUser to the
     * requester's thread. The admins' request notifications are left in place.
     */
    public MsgGroupSuscribe approveSuscribe(Long id) throws Exception {
        MsgGroupSuscribe suscribe = susCont.find(id);
        MsgGroup group = suscribe.getGroupSuscribePending();
        group.getSuscribePending().remove(suscribe);
        group.getHistSuscribe().add(suscribe);

        VerifyEntity verify = new VerifyEntity();
        verify.setVerify(Verify.APPROVED);
        // The verification is persisted before the request is linked to it.
        em.persist(verify);
        group.getMembers().add(suscribe.getUser());
        em.merge(group);

        suscribe.setVerified(verify);
        suscribe.setGroupSuscribePending(null);
        suscribe.setGroupHistSuscribe(group);
        em.merge(suscribe);

        Msg msg = new Msg();
        msg.setTitle("Notificación del grupo " + group.getMsgUser().getName());
        msg.setMessage("Ha sido aprobada su solicitud para uniser al grupo " + group.getMsgUser().getName());
        msg.setUser(group.getMsgUser());
        msg.setDateCreated(new Date());
        msg.setMsgthread(suscribe.getUser().getThread());
        msg.setNotificacion(true);

        em.persist(msg);
        // Bumps the requester's unread count by one for the new notification.
        suscribe.getUser().getThread().setMsgUnread(suscribe.getUser().getThread().getMsgUnread() + 1);
        suscribe.getUser().getThread().getMessages().add(msg);
        em.merge(suscribe.getUser().getThread());

        return suscribe;
    }

    /**
     * Rejects a request. It drops the request from pending and notifies the requester, then
     * deletes the request and every message attached to it, with their read records.
     */
    public MsgGroupSuscribe disapproveSuscribe(Long id) throws Exception {
        MsgGroupSuscribe suscribe = susCont.find(id);
        MsgGroup group = suscribe.getGroupSuscribePending();
        group.getSuscribePending().remove(suscribe);
        em.merge(group);
        Msg msg = new Msg();
        msg.setTitle("Notificación del grupo " + group.getMsgUser().getName());
        msg.setMessage("Ha sido rechazada su solicitud para uniser al grupo " + group.getMsgUser().getName());
        msg.setUser(group.getMsgUser());
        msg.setDateCreated(new Date());
        msg.setMsgthread(suscribe.getUser().getThread());
        msg.setNotificacion(true);

        em.persist(msg);
        suscribe.getUser().getThread().setMsgUnread(suscribe.getUser().getThread().getMsgUnread() + 1);
        suscribe.getUser().getThread().getMessages().add(msg);
        em.merge(suscribe.getUser().getThread());

        // The request's references are cleared before the attached messages are looked up and
        // deleted.
        suscribe.setUser(null);
        suscribe.setThread(null);
        suscribe.setGroupSuscribePending(null);
        suscribe.setGroupHistSuscribe(null);

        for (Msg msgr : findMsgWithSuscribe(suscribe)) {
            msgr.setSuscribe(null);
            // Read marks are cleared and their MsgReaded notification rows deleted before each
            // message is removed.
            msgr.getReaded().clear();
            deleteMsgReadNotification(msgr);
            em.merge(msgr);
            em.remove(msgr);
        }
        em.merge(suscribe);
        em.remove(suscribe);
        return suscribe;
    }

    public Object getGroupNotJoined(FilterTranGroup filterTran) throws Ex {

        CriteriaBuilder criteriaBuilder = em.getCriteriaBuilder();
        CriteriaQuery<MsgGroup> criteriaQuery = criteriaBuilder.createQuery(MsgGroup.class);
        Root<MsgGroup> itemRoot = criteriaQuery.from(MsgGroup.class);
        User user = (User) SessionManager.getSessionData().getUser();
        MsgUser msgUserLogin = msgUserCont.findUser(user);

        // The subquery collects the ids of groups where the session user is a member or an admin.
        // The outer query excludes those ids. For example, as admin of group 1 and member of group
        // 2, the result leaves out groups 1 and 2.
        Subquery<Long> joined = criteriaQuery.subquery(Long.class);
        Root<MsgGroup> joinedRoot = joined.from(MsgGroup.class);
        // Left joins let a group match through admins even when it has no members, and through
        // members even when it has no admins.
        Join<MsgGroup, MsgUser> members = joinedRoot.join("members", JoinType.LEFT);
        Join<MsgGroup, MsgUser> admins = joinedRoot.join("admins", JoinType.LEFT);
        joined.select(joinedRoot.get("id")).where(criteriaBuilder.or(criteriaBuilder.equal(members.get("id"), msgUserLogin.getId()),
                criteriaBuilder.equal(admins.get("id"), msgUserLogin.getId())));
        Predicate pWhere = null;
        // pWhere is set here, so it is never null below, and only the first branch of the select
        // runs.
        pWhere = criteriaBuilder.and(criteriaBuilder.not(itemRoot.get("id").in(joined)));

        if (filterTran.getName() != null) {
            pWhere = criteriaBuilder.and(pWhere, criteriaBuilder.like(criteriaBuilder.upper(itemRoot.get("name")),
                    "%" + filterTran.getName().toUpperCase() + "%"));
        }
        if (pWhere != null) {
            criteriaQuery.select(itemRoot).where(pWhere).distinct(true).orderBy(criteriaBuilder.desc(itemRoot.get("updatedAt")));
        } else {
            criteriaQuery.select(itemRoot).distinct(true).orderBy(criteriaBuilder.desc(itemRoot.get("updatedAt")));
        }
        return paginate(criteriaQuery, filterTran);
    }

    /**
     * Makes the session user leave the group. The user is removed from members and admins, and any
     * request record for the pair is deleted. The user's own thread entries for the group are
     * removed as well.
     */
    public MsgGroup cancelSuscribe(Long id) throws Ex, Exception {
        MsgGroup group = find(id);
        User sessionUser = (User) SessionManager.getSessionData().getUser();
        MsgUser user = msgUserCont.findUser(sessionUser);
        if (group.getMembers().contains(user)) {
            group.getMembers().remove(user);
            em.merge(group);
        }

        if (group.getAdmins().contains(user)) {
            group.getAdmins().remove(user);
            // If the user was the last admin and members remain, the first member in collection
            // order is promoted. For example, admins [U] and members [U,A,B] end as admins [A] and
            // members [A,B].
            if (group.getAdmins().isEmpty() && !group.getMembers().isEmpty()) {
                MsgUser admin = group.getMembers().iterator().next();
                group.getAdmins().add(admin);
            }
            em.merge(group);
        }

        MsgGroupSuscribe suscribe = findSuscribe(user, group);
        if (suscribe != null) {
            // The request may sit in either the pending list or the history, so both are checked
            // before the record is removed.
            if (group.getSuscribePending().contains(suscribe)) {
                group.getSuscribePending().remove(suscribe);
            }
            if (group.getHistSuscribe().contains(suscribe)) {
                group.getHistSuscribe().remove(suscribe);
            }

            em.merge(group);
            em.remove(suscribe);
        }

        MsgBox box = boxCont.findMsgBox(user);
        final List<MsgThreadBox> msgThreadBoxGroup = msgThreadBoxCont.findByBGroup(group);

        if (msgThreadBoxGroup != null) {
            // Resets msgTotal to 0 on each group thread entry whose group still lists the user.
            for (MsgThreadBox mthreadg : msgThreadBoxGroup) {
                if (mthreadg.getMsgGroup().getMembers().contains(user)) {
                    mthreadg.getMsgGroup().getMembers().remove(user);
                    mthreadg.setMsgTotal(0);
                    em.merge(mthreadg.getMsgGroup());
                    em.merge(mthreadg);
                }
            }

        }

        // The same cleanup as quitUserToThreadGroup, applied to the leaving user's box.
        final List<MsgThreadBox> msgThreadBox = msgThreadBoxCont.findByBoxGroup(box, group);
        if (msgThreadBox != null) {
            for (MsgThreadBox mthread : msgThreadBox) {
                if (mthread.getMsgGroup() != null) {
                    box.getMsgthreadboxs().remove(mthread);
                    mthread.setAux(null);
                    mthread.setBox(null);
                    mthread.setMessages(null);
                    mthread.setMsgGroup(null);
                    mthread.setMsgUnread(null);
                    mthread.setMsgthread(null);
                    em.remove(mthread);
                    em.merge(box);
                }
            }
            return group;
        } else {
            return group;
        }
    }

    public List<MsgGroup> getGroupsMember(MsgUser user) throws Exception {
        Query q = em.createNamedQuery("MsgGroup.byMember");
        q.setParameter("msguser", user);
        return q.getResultList();
    }

    /**
     * Callers treat a null result as meaning there is no request for this user and group.
     */
    public MsgGroupSuscribe findSuscribe(MsgUser user, MsgGroup group) {
        Query q = em.createNamedQuery("MsgGroupSuscribe.byUserAndGroup");
        q.setParameter("user", user);
        q.setParameter("group", group);
        return singleResult(q);
    }

    public List<MsgGroupSuscribe> getPendings() throws Ex {
        User sessionUser = (User) SessionManager.getSessionData().getUser();
        MsgUser user = msgUserCont.findUser(sessionUser);

        // Returns the pending requests that the named query matches for the session user.
        Query q = em.createNamedQuery("MsgGroupSuscribe.byUserContainPending");
        q.setParameter("user", user);
        return q.getResultList();
    }

    public List<MsgGroupSuscribe> getPendingsbyGroup(Long id) throws Ex {
        // Loads the group through groupCont before it is bound to the pending-requests query.
        MsgGroup group = groupCont.find(id);
        Query q = em.createNamedQuery("MsgGroupSuscribe.byGroupContainPending");
        q.setParameter("group", group);
        return q.getResultList();
    }

    public List<Msg> findMsgWithSuscribe(MsgGroupSuscribe suscribe) throws Ex {
        Query q = em.createNamedQuery("Msg.suscribe");
        q.setParameter("suscribe", suscribe);
        return q.getResultList();
    }

    /**
     * Passes an EnumSet holding only NONE to the query named typeAuto, then keeps only the groups
     * whose members include msguser, filtered in memory.
     */
    public List<MsgGroup> getMsgGroupForTypeNone(MsgUser msguser) throws Exception {
        Query q = em.createNamedQuery("MsgGroup.typeAuto");
        q.setParameter("subscriptionAuto", EnumSet.of(SubscriptionType.NONE));
        List<MsgGroup> grupos = new ArrayList<>();

        for (MsgGroup group : (List<MsgGroup>) q.getResultList()) {
            if (group.getMembers().contains(msguser)) {
                grupos.add(group);
            }
        }
        return grupos;
    }

    /**
     * Removes each MsgReaded row the query finds for the message, then runs the query again and
     * returns that result.
     */
    public List<MsgReaded> deleteMsgReadNotification(Msg msg) throws Ex {
        Query q = em.createNamedQuery("MsgReaded.find.notification");
        q.setParameter("msg", msg);
        for (MsgReaded readed : (List<MsgReaded>) q.getResultList()) {
            em.remove(readed);
        }

        return q.getResultList();
    }

}
