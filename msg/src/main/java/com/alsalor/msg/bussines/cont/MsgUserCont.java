/*
 * Manages MsgUser records, the messaging profile linked to a platform User: creating one with a
 * free name and a "Notificaciones" thread, renaming, lookups by user, filtered and paginated
 * searches, and deletion. Create and update each run assign and then validate before the
 * transaction builds the entity, so the linked User is loaded first, and on update the stored
 * entity is too. The searches take the current user from SessionManager and build JPA criteria
 * queries that are handed to paginate. destroy first unlinks the MsgUser from groups, its box, its
 * thread boxes, threads, messages and read markers, and then removes the entity.
 */
package com.alsalor.msg.bussines.cont;

import com.alsalor.base.security.cont.UserCont;
import com.alsalor.base.security.entities.User;
import com.alsalor.core.GenericCont;
import com.alsalor.core.SearchDTO;
import com.alsalor.core.ex.Ex;
import com.alsalor.core.extras.Op;
import com.alsalor.core.logicalremove.RemoveTran;
import com.alsalor.core.pagination.ResultPaginated;
import com.alsalor.core.session.SessionManager;
import com.alsalor.core.util.SearchUtil;
import com.alsalor.methodname.MethodName;
import com.alsalor.msg.bussines.entities.GroupType;
import com.alsalor.msg.bussines.entities.Msg;
import com.alsalor.msg.bussines.entities.MsgBox;
import com.alsalor.msg.bussines.entities.MsgGroup;
import com.alsalor.msg.bussines.entities.MsgReaded;
import com.alsalor.msg.bussines.entities.MsgThread;
import com.alsalor.msg.bussines.entities.MsgThreadBox;
import com.alsalor.msg.bussines.entities.MsgThreadTag;
import com.alsalor.msg.bussines.entities.MsgUser;
import com.alsalor.msg.bussines.entities.SubscriptionType;
import com.alsalor.msg.bussines.tran.MsgUserTran;
import com.alsalor.msg.bussines.tran.SearchGroupTran;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import javax.ejb.EJB;
import javax.ejb.LocalBean;
import javax.ejb.Stateless;
import javax.persistence.Query;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.JoinType;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;
import javax.persistence.criteria.Subquery;

/**
 * Clase para buscar y crear mensajería
 */
@LocalBean
@Stateless
public class MsgUserCont extends GenericCont<MsgUser> {

    /**
     * The container injects these beans. destroy uses the group, box, thread-box and message
     * controllers to unlink a MsgUser before deleting it.
     */
    @EJB
    private UserCont userCont;
    @EJB
    private MsgGroupCont msggroupCont;
    @EJB
    private MsgBoxCont msgboxCont;
    @EJB
    private MsgThreadBoxCont msgthreadboxcont;
    @EJB
    private MsgCont msgcont;

    /**
     * A stateless session bean needs a public no-argument constructor so the container can create
     * instances.
     */
    public MsgUserCont() {
    }

    /**
     * Returns null when the user already has a MsgUser, so calling it again for the same user
     * creates nothing. Any exception is passed to Ex.sneakyThrow.
     */
    public MsgUser createDefault(User user) {
        MsgUser msgUser = null;
        try {
            if (findUser(user) == null) {
                String name = user.getName();
                // The MsgUser starts with the platform user's name. validate may add a number to
                // it if that name is taken.
                MsgUserTran msgUserTran = new MsgUserTran(name, user.getId());
                msgUser = create(msgUserTran);
            }
        } catch (Exception e) {
            Ex.sneakyThrow(e);
        }
        return msgUser;
    }

    /**
     * Copies the platform user's current name onto the matching MsgUser and merges it. A null user
     * is skipped and null is returned.
     */
    public MsgUser updateMsg(User user) {
        MsgUser msgUser = null;
        try {
            if (user != null) {
                // findForUserId uses getSingleResult, which throws NoResultException when no
                // MsgUser has this user id. That exception reaches the catch block below.
                msgUser = this.findForUserId(user.getId());
                if (msgUser != null) {
                    String name = user.getName();
                    msgUser.setName(name);
                    em.merge(msgUser);
                }
            }

        } catch (Exception e) {
            Ex.sneakyThrow(e);
        }
        return msgUser;
    }

    @MethodName(name = "MSG_FIX_ADDMSGUSERS")
    public void createMsgUserforEachUser() throws Ex, Exception {
        List<User> users = userCont.findAll();
        for (User user : users) {
            MsgUser msguser = this.findByUser(user);
            if (msguser == null) {
                this.createDefault(user);
            }
        }
    }

    /**
     * Resolves the MsgUser of the user in the current session. The result is null when that user
     * has no MsgUser.
     */
    public MsgUser getMsgUser() throws Ex {
        User user = (User) SessionManager.getSessionData().getUser();
        MsgUser msguser = findUser(user);

        return msguser;
    }

    @MethodName(name = "MSGUSER_ADD")
    public MsgUser create(MsgUserTran tran) throws Ex {
        assign(tran, Op.CREATE);
        validate(tran, Op.CREATE);
        MsgUser msgUser = tran.build(Op.CREATE);
        // Only a MsgUser with a linked platform user gets its own empty notification thread,
        // starting with no members, no messages and an unread count of zero.
        if (!this.isEmpty(tran.getUser())) {
            MsgThread thread = new MsgThread();
            thread.setMembers(new HashSet<>());
            thread.setMessages(new LinkedList<>());
            thread.setMsgUnread(0);
            thread.setName("Notificaciones");
            // The thread is persisted before the MsgUser, so the MsgUser refers to a managed
            // thread when it is persisted.
            em.persist(thread);
            msgUser.setThread(thread);
        }

        em.persist(msgUser);
        return msgUser;
    }

    @MethodName(name = "MSGUSER_UPD")
    public MsgUser updateMsgUser(MsgUserTran tran) throws Exception {
        assign(tran, Op.UPDATE);
        validate(tran, Op.UPDATE);
        MsgUser msgUser = tran.build(Op.UPDATE);
        // The user link is set from a fresh lookup by the transaction's user id. It is cleared
        // when no user matches that id.
        User user = userCont.find(tran.getUserId());
        if (user != null) {
            msgUser.setUser(user);
        } else {
            msgUser.setUser(null);
        }
        em.merge(msgUser);
        return msgUser;
    }

    /**
     * Must run before validate and build. On UPDATE it loads the stored entity into the
     * transaction, and in every case it resolves the User from the transaction's user id.
     */
    private void assign(MsgUserTran pt, Op op) throws Ex {
        if (op == Op.UPDATE) {
            pt.setMe(findEx(pt.getId()));
        }
        pt.setUser(userCont.find(pt.getUserId()));
    }

    public void validate(MsgUserTran pt, Op op) throws Ex {
        emptyEx(pt.getName(), "El campo nombre es obligatorio.");
        if (op == Op.CREATE) {
            // agrega un número al nombre hasta que quede libre
            String name = pt.getName();
            Integer appendNumber = 1;
            while (this.findByField("name", name) != null) {
                name = pt.getName() + appendNumber.toString();
                appendNumber++;
            }
            pt.setName(name);
        }
        // uniqueEx runs after the renaming, so on CREATE it checks the adjusted name. On UPDATE
        // the name is not renamed and must already be unique.
        uniqueEx(pt, op,
                "name"
        );
    }

    public MsgUser findUser(User user) {
        return findByField("user", user);
    }

    /**
     * Counts first so that getSingleResult, which throws NoResultException on zero rows, is only
     * called when a row exists. Otherwise it returns null.
     */
    public MsgUser findByUser(User user) {
        MsgUser msguser = null;
        Query q = em.createNamedQuery("MsgUser.findByUserCount");
        q.setParameter("user", user);
        Long count = (Long) q.getSingleResult();
        if (count > 0) {
            Query r = em.createNamedQuery("MsgUser.findByUser");
            r.setParameter("user", user);
            msguser = (MsgUser) r.getSingleResult();
        }

        return msguser;
    }

    /**
     * Lists MsgUsers that have a group the session user can see. In order, the OR branches are:
     * member or admin; SUPPORT groups with subscription NONE; SUPPORT groups with subscription
     * VERIFY. Every non-blank search word must then match the name, ignoring case. Membership is
     * looked up in a subquery, so a group with no members or no admins is not left out.
     */
    public ResultPaginated getGroups(SearchDTO query) throws Exception {

        String toSearch = SearchUtil.toSearch(query.getSearch());
        // Splitting on single spaces can give empty pieces, for example "ana  perez" gives "ana",
        // "" and "perez". The loop below skips the empty ones.
        String[] split = toSearch.split(" ");

        CriteriaBuilder criteriaBuilder = em.getCriteriaBuilder();
        CriteriaQuery<MsgUser> criteriaQuery = criteriaBuilder.createQuery(MsgUser.class);
        Root<MsgUser> itemRoot = criteriaQuery.from(MsgUser.class);
        MsgUser user = findUser((User) SessionManager.getSessionData().getUser());
        Subquery<Long> joined = criteriaQuery.subquery(Long.class);
        Root<MsgGroup> joinedRoot = joined.from(MsgGroup.class);
        joined.select(joinedRoot.get("id")).where(criteriaBuilder.or(criteriaBuilder.equal(joinedRoot.join("members", JoinType.LEFT), user),
                criteriaBuilder.equal(joinedRoot.join("admins", JoinType.LEFT), user)));
        Predicate pWhere = null;
        pWhere = criteriaBuilder.isNotNull(itemRoot.get("group"));
        // The member-or-admin branch also requires a group to be set. It matches when the group id
        // is among the ids the subquery returns.
        pWhere = criteriaBuilder.and(pWhere, itemRoot.get("group").get("id").in(joined));

        pWhere = criteriaBuilder.or(pWhere, criteriaBuilder.and(criteriaBuilder.equal(itemRoot.get("group").get("groupType"), GroupType.SUPPORT),
                criteriaBuilder.equal(itemRoot.get("group").get("subscriptionType"), SubscriptionType.NONE))
        );

        pWhere = criteriaBuilder.or(pWhere, criteriaBuilder.and(criteriaBuilder.equal(itemRoot.get("group").get("groupType"), GroupType.SUPPORT),
                criteriaBuilder.equal(itemRoot.get("group").get("subscriptionType"), SubscriptionType.VERIFY))
        );

        for (String searchTerm : split) {
            if (!searchTerm.trim().isEmpty()) {
                Predicate whereLocal = criteriaBuilder.like(criteriaBuilder.upper(itemRoot.get("name")), "%" + searchTerm.trim().toUpperCase() + "%");
                // Each term is ANDed onto the whole OR built above, so it narrows all three
                // branches together.
                pWhere = criteriaBuilder.and(pWhere, whereLocal);
            }
        }
        // Results come newest first by updatedAt, with duplicate rows removed.
        criteriaQuery.select(itemRoot).where(pWhere).distinct(true)
                .orderBy(criteriaBuilder.desc(itemRoot.get("updatedAt"))
                );

        return paginate(criteriaQuery, query);
    }

    /**
     * Lists the MsgUsers available to message, leaving out the session user and the root and admin
     * users. Each search term must appear in the linked persona's search field. That match does
     * not change the case, unlike the name match in getGroups.
     */
    public ResultPaginated getMsgUsers(SearchGroupTran query) throws Exception {

        String toSearch = SearchUtil.toSearch(query.getSearch());
        String[] split = toSearch.split(" ");

        CriteriaBuilder criteriaBuilder = em.getCriteriaBuilder();
        CriteriaQuery<MsgUser> criteriaQuery = criteriaBuilder.createQuery(MsgUser.class);
        Root<MsgUser> itemRoot = criteriaQuery.from(MsgUser.class);
        Predicate pWhere = null;
        User user = (User) SessionManager.getSessionData().getUser();
        User admin = userCont.findUserAdmin();
        User root = userCont.findUserRoot();
        // Each exclusion is added only when that user exists, and the later ones are ANDed onto
        // the earlier predicate.
        if (user != null) {
            pWhere = criteriaBuilder.notEqual(itemRoot.get("user"), user);
        }
        if (root != null) {
            pWhere = criteriaBuilder.and(pWhere, criteriaBuilder.notEqual(itemRoot.get("user"), root));
        }
        if (admin != null) {
            pWhere = criteriaBuilder.and(pWhere, criteriaBuilder.notEqual(itemRoot.get("user"), admin));
        }

        for (String searchTerm : split) {
            if (!searchTerm.trim().isEmpty()) {
                Predicate whereLocal = criteriaBuilder.like(itemRoot.get("user").get("persona").get("search"), "%" + searchTerm.trim() + "%");

                pWhere = criteriaBuilder.and(pWhere, whereLocal);
            }
        }
        criteriaQuery.select(itemRoot).where(pWhere).orderBy(criteriaBuilder.desc(itemRoot.get("updatedAt"))
        );

        return paginate(criteriaQuery, query);
    }

    public List<MsgUser> getMsgUsersGroupNone() throws Ex {
        Query q = em.createNamedQuery("MsgUser.byGroupNone");
        // The type parameters are passed as EnumSets, and this query also receives the session
        // user's MsgUser.
        q.setParameter("subscriptionType", EnumSet.of(SubscriptionType.NONE));
        q.setParameter("groupType", EnumSet.of(GroupType.SUPPORT));
        q.setParameter("user", this.findUser((User) SessionManager.getSessionData().getUser()));
        return q.getResultList();
    }

    /**
     * Same filter idea as getMsgUsersGroupNone but for VERIFY subscriptions. It takes no user
     * parameter, so the result does not depend on the session.
     */
    public List<MsgUser> getMsgUsersGroupVerify() throws Ex {
        Query q = em.createNamedQuery("MsgUser.byGroupVerify");
        q.setParameter("subscriptionType", EnumSet.of(SubscriptionType.VERIFY));
        q.setParameter("groupType", EnumSet.of(GroupType.SUPPORT));
        return q.getResultList();
    }

    public List<MsgUser> getMsgUsersWithoutGroup() throws Exception {
        Query q = em.createNamedQuery("MsgUser.quitGroup");
        return q.getResultList();

    }

    /**
     * Loads every MsgUser and then drops the root and admin ones from the in-memory list.
     * List.remove deletes only the first equal element and does nothing when the value is absent
     * or null.
     */
    public List<MsgUser> getAllMsgUser() throws Ex, Exception {
        List<MsgUser> lista = findAll();
        User user = (User) SessionManager.getSessionData().getUser();
        User root = userCont.findUserRoot();
        User admin = userCont.findUserAdmin();
        MsgUser muserroot = findUser(root);
        MsgUser museradmin = findUser(admin);
        lista.remove(museradmin);
        lista.remove(muserroot);

        return lista;
    }

    @MethodName(name = "MSGUSER_REM")
    public MsgUser remove(RemoveTran tran) throws Exception {
        MsgUser msgUser = findEx(tran.getId());
        // The user link is cleared and merged before em.remove, so the removal starts from an
        // entity that no longer refers to its User.
        if (msgUser.getUser() != null) {
            msgUser.setUser(null);
            em.merge(msgUser);
        }

        em.remove(msgUser);
        return msgUser;
    }

    @MethodName(name = "DESTROY_MSGGROUP")
    public MsgUser destroy(RemoveTran tran) throws Exception {
        MsgUser msgUser = findEx(tran.getId());
        return destroy(msgUser);
    }

    /**
     * Looks the MsgUser up by platform user and hands it to destroy(MsgUser), which expects a
     * non-null MsgUser.
     */
    public MsgUser destroy(User user) throws Exception {
        MsgUser msgUser = findUser(user);
        return destroy(msgUser);
    }

    /**
     * The order of steps matters. Group membership goes first, then the box with its tags and
     * thread boxes, then messages and read markers found by queries, and the MsgUser itself is
     * removed last once nothing points to it.
     */
    public MsgUser destroy(MsgUser msgUser) throws Exception {
        if (msgUser.getUser() != null) {
            msgUser.setUser(null);
        }
        if (msgUser.getThread() != null) {
            msgUser.setThread(null);
        }
        List<MsgGroup> groups = msggroupCont.getGroupsMember(msgUser);
        if (!groups.isEmpty()) {
            for (MsgGroup msggroup : groups) {
                msggroup.getMembers().remove(msgUser);
                if (msggroup.getAdmins().contains(msgUser)) {
                    msggroup.getAdmins().remove(msgUser);
                    // When the removed user was the last admin and members remain, the first
                    // member the set iterator returns becomes admin. For example, with admins {A}
                    // and members {A, B}, removing A leaves B as the only member, and B becomes
                    // admin.
                    if (msggroup.getAdmins().isEmpty() && !msggroup.getMembers().isEmpty()) {
                        MsgUser admin = msggroup.getMembers().iterator().next();
                        msggroup.getAdmins().add(admin);
                    }
                }
                em.merge(msggroup);
            }
        }
        MsgBox msgbox = msgboxCont.findMsgBox(msgUser);
        if (msgbox != null) {
            List<MsgThreadTag> tags = msgbox.getMsgthreadtags();
            if (!tags.isEmpty()) {
                // The loop walks a copy because each pass removes the tag from the box's live
                // list, and removing from that list while iterating it directly would fail.
                for (MsgThreadTag tag : new ArrayList<>(tags)) {
                    msgbox.getMsgthreadtags().remove(tag);
                    em.merge(msgbox);
                    em.remove(tag);
                }
            }
            List<MsgThreadBox> msgthreadboxes = msgthreadboxcont.findByBox(msgbox);
            if (!msgthreadboxes.isEmpty()) {
                for (MsgThreadBox msgthreadbox : msgthreadboxes) {
                    msgthreadbox.setBox(null);
                    if (!msgthreadbox.getMessages().isEmpty()) {
                        for (Msg msg : msgthreadbox.getMessages()) {
                            // Only what this user wrote or started loses its author.
                            if (msgUser.equals(msg.getUser())) {
                                msg.setUser(null);
                            }
                            if (msgUser.equals(msg.getMsgthread().getInitializedBy())) {
                                msg.getMsgthread().setInitializedBy(null);
                            }
                            if (!msg.getMsgthread().getMembers().isEmpty()) {
                                msg.getMsgthread().getMembers().remove(msgUser);
                                em.merge(msg.getMsgthread());
                            }
                            if (!msg.getMsgthread().getMembersGroup().isEmpty()) {
                                msg.getMsgthread().getMembersGroup().remove(msgUser);
                                em.merge(msg.getMsgthread());
                            }
                            em.merge(msg);
                        }
                    }
                    // The thread box's links are cleared and it is taken out of the box's list
                    // before em.remove, so the merged box no longer refers to it.
                    msgthreadbox.setMessages(null);
                    msgthreadbox.setMsgGroup(null);
                    msgthreadbox.setMsgthread(null);
                    msgthreadbox.setTags(null);
                    msgbox.getMsgthreadboxs().remove(msgthreadbox);
                    em.merge(msgbox);
                    em.remove(msgthreadbox);
                }
            }
            // The box is detached from the MsgUser before it is removed.
            msgbox.setUser(null);
            em.merge(msgbox);
            em.remove(msgbox);

        }
        em.merge(msgUser);

        // Messages sent by this user outside its own box are anonymised rather than deleted. Their
        // thread also loses this member, and its initializer when this user started it.
        List<Msg> msgs = msgcont.findMsgWithUser(msgUser);
        if (!msgs.isEmpty()) {
            for (Msg msg : msgs) {
                msg.setUser(null);
                if (msgUser.equals(msg.getMsgthread().getInitializedBy())) {
                    msg.getMsgthread().setInitializedBy(null);
                }
                if (!msg.getMsgthread().getMembers().isEmpty()) {
                    msg.getMsgthread().getMembers().remove(msgUser);
                    em.merge(msg.getMsgthread());
                }
                if (!msg.getMsgthread().getMembersGroup().isEmpty()) {
                    msg.getMsgthread().getMembersGroup().remove(msgUser);
                    em.merge(msg.getMsgthread());
                }
                em.merge(msg);
            }
        }

        // Read markers are not deleted. Both their user and message links are cleared and the rows
        // are merged.
        List<MsgReaded> msgreades = msgcont.findMsgReadedMsgUser(msgUser);
        if (!msgreades.isEmpty()) {
            for (MsgReaded msgreader : msgreades) {
                msgreader.setUser(null);
                msgreader.setMsg(null);
                em.merge(msgreader);

            }
        }
        em.remove(msgUser);
        return msgUser;
    }

    /**
     * getSingleResult throws NoResultException when no MsgUser has this user id and
     * NonUniqueResultException when more than one does.
     */
    public MsgUser findForUserId(Long userid) throws Exception {
        Query q = em.createNamedQuery("MsgUser.findUserId");
        q.setParameter("userId", userid);
        return (MsgUser) q.getSingleResult();
    }
}
