/*
 * Stand-in for the framework's generic controller: reads, paging, filters and the common checks
 * over one entity type, through the container's EntityManager.
 */
package com.alsalor.core;

import com.alsalor.core.ex.Ex;
import com.alsalor.core.extras.Op;
import com.alsalor.core.pagination.PaginateTran;
import com.alsalor.core.pagination.ResultPaginated;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Root;

import ru.savvy.jpafilterbuilder.alsalor.FilterC;

public abstract class GenericCont<E> {

    @PersistenceContext
    protected EntityManager em;

    private final String noIdMessage;
    private final String notFoundMessage;

    public GenericCont() {
        this("No se recibió el identificador", "No se encontró el registro");
    }

    public GenericCont(String noIdMessage, String notFoundMessage) {
        this.noIdMessage = noIdMessage;
        this.notFoundMessage = notFoundMessage;
    }

    @SuppressWarnings("unchecked")
    protected Class<E> entityClass() {
        return (Class<E>) typeArgument(getClass(), GenericCont.class);
    }

    /**
     * The first type argument that a subclass of base gives, walking up from type.
     */
    public static Class<?> typeArgument(Class<?> type, Class<?> base) {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            Type sup = c.getGenericSuperclass();
            if (sup instanceof ParameterizedType && base.isAssignableFrom((Class<?>) ((ParameterizedType) sup).getRawType())) {
                Type arg = ((ParameterizedType) sup).getActualTypeArguments()[0];
                if (arg instanceof Class) {
                    return (Class<?>) arg;
                }
            }
        }
        return null;
    }

    private String entityName() {
        return entityClass().getSimpleName();
    }

    public E find(Long id) {
        return id == null ? null : em.find(entityClass(), id);
    }

    public List<E> find(List<Long> ids) {
        List<E> res = new LinkedList<>();
        if (ids != null) {
            for (Long id : ids) {
                E e = find(id);
                if (e != null) {
                    res.add(e);
                }
            }
        }
        return res;
    }

    public E findEx(Long id) throws Ex {
        if (id == null) {
            throw new Ex(noIdMessage);
        }
        E e = find(id);
        if (e == null) {
            throw new Ex(notFoundMessage);
        }
        return e;
    }

    public List<E> findAll() {
        return em.createQuery("SELECT e FROM " + entityName() + " e ORDER BY e.id", entityClass()).getResultList();
    }

    public ResultPaginated<E> findAll(PaginateTran paginate) throws Ex {
        CriteriaBuilder cb = em.getCriteriaBuilder();
        CriteriaQuery<E> q = cb.createQuery(entityClass());
        Root<E> root = q.from(entityClass());
        return paginate(q.select(root).orderBy(cb.asc(root.get("id"))), paginate);
    }

    public E findByField(String field, Object value) {
        if (value == null) {
            return null;
        }
        return singleResult(em.createQuery("SELECT e FROM " + entityName() + " e WHERE e." + field + " = :value ORDER BY e.id")
                .setParameter("value", value));
    }

    @SuppressWarnings("unchecked")
    protected <T> T singleResult(Query q) {
        List<?> res = q.getResultList();
        return res.isEmpty() ? null : (T) res.get(0);
    }

    public <T> ResultPaginated<T> paginate(CriteriaQuery<T> criteriaQuery, PaginateTran paginate) throws Ex {
        List<T> all = em.createQuery(criteriaQuery).getResultList();
        ResultPaginated<T> res = new ResultPaginated<>();
        res.setCount((long) all.size());
        if (paginate == null || paginate.getPage() == null) {
            res.setList(all);
            res.setPages(all.isEmpty() ? 0 : 1);
            return res;
        }
        int size = paginate.getSize() == null || paginate.getSize() < 1 ? 10 : paginate.getSize();
        int from = Math.min(Math.max(paginate.getPage() - 1, 0) * size, all.size());
        res.setList(new LinkedList<>(all.subList(from, Math.min(from + size, all.size()))));
        res.setPages((all.size() + size - 1) / size);
        return res;
    }

    public List<E> query(FilterC filter) {
        return em.createQuery(filter.build(em.getCriteriaBuilder(), entityClass())).getResultList();
    }

    public ResultPaginated<E> queryPaginate(FilterC filter) throws Ex {
        return paginate(filter.build(em.getCriteriaBuilder(), entityClass()), filter.getPagination());
    }

    public boolean isEmpty(Object value) {
        return value == null
                || (value instanceof String && ((String) value).trim().isEmpty())
                || (value instanceof Collection && ((Collection<?>) value).isEmpty());
    }

    public void emptyEx(Object value, String message) throws Ex {
        if (isEmpty(value)) {
            throw new Ex(message);
        }
    }

    /**
     * Refuses a value of the given fields of tran that another stored entity already has.
     */
    public void uniqueEx(Object tran, Op op, String... fields) throws Ex {
        Object id = property(tran, "id");
        for (String field : fields) {
            Object value = property(tran, field);
            if (value == null) {
                continue;
            }
            Query q = em.createQuery("SELECT COUNT(e) FROM " + entityName() + " e WHERE e." + field + " = :value"
                    + (op == Op.CREATE || id == null ? "" : " AND e.id <> :id"))
                    .setParameter("value", value);
            if (op != Op.CREATE && id != null) {
                q.setParameter("id", id);
            }
            if ((Long) q.getSingleResult() > 0) {
                throw new Ex("Ya existe un registro con " + field + ": <b>" + value + "</b>");
            }
        }
    }

    private static Object property(Object bean, String name) throws Ex {
        try {
            return bean.getClass().getMethod("get" + Character.toUpperCase(name.charAt(0)) + name.substring(1)).invoke(bean);
        } catch (ReflectiveOperationException e) {
            throw new Ex("No se puede leer " + name);
        }
    }
}
