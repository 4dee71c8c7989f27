/*
 * Stand-in for the filter builder library: query is a JSON object whose keys are attributes
 * matched for equality (an entity attribute by its id); page and size in it ask for a page.
 */
package ru.savvy.jpafilterbuilder.alsalor;

import com.alsalor.core.PersistableEntity;
import com.alsalor.core.pagination.PaginateTran;

import io.vertx.core.json.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Path;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

public class FilterC {

    private final JsonObject query;
    private final PaginateTran pagination;

    public FilterC(String query, Class<?> type) {
        this.query = query == null || query.trim().isEmpty() ? new JsonObject() : new JsonObject(query);
        if (this.query.containsKey("page") && this.query.containsKey("size")) {
            pagination = new PaginateTran();
            pagination.setPage(this.query.getInteger("page"));
            pagination.setSize(this.query.getInteger("size"));
        } else {
            pagination = null;
        }
    }

    public PaginateTran getPagination() {
        return pagination;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public <E> CriteriaQuery<E> build(CriteriaBuilder cb, Class<E> type) {
        CriteriaQuery<E> q = cb.createQuery(type);
        Root<E> root = q.from(type);
        List<Predicate> where = new ArrayList<>();
        for (Map.Entry<String, Object> entry : query) {
            if (entry.getKey().equals("page") || entry.getKey().equals("size")) {
                continue;
            }
            Path<?> path = root.get(entry.getKey());
            Class<?> javaType = path.getJavaType();
            Object value = entry.getValue();
            if (PersistableEntity.class.isAssignableFrom(javaType)) {
                path = path.get("id");
                javaType = Long.class;
            }
            if (value == null) {
                where.add(cb.isNull(path));
                continue;
            }
            if (javaType == Long.class || javaType == long.class) {
                value = ((Number) value).longValue();
            } else if (javaType == Integer.class || javaType == int.class) {
                value = ((Number) value).intValue();
            } else if (javaType.isEnum()) {
                value = Enum.valueOf((Class<Enum>) javaType, value.toString());
            }
            where.add(cb.equal(path, value));
        }
        return q.select(root).where(where.toArray(new Predicate[0])).orderBy(cb.asc(root.get("id")));
    }
}
