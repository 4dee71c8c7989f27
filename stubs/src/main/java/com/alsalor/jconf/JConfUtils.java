/*
 * Stand-in for the framework's JSON output. jconf is a comma-separated list of attribute paths
 * (id,name,user.name); without it an entity gives its plain attributes, its computed attributes and
 * the id of each entity it points to, no collections.
 */
package com.alsalor.jconf;

import com.alsalor.core.pagination.ResultPaginated;
import com.alsalor.jconf.annot.JConfCustomAttr;
import com.alsalor.jconf.annot.JConfCustomAttrs;
import com.alsalor.jconf.annot.JConfEntity;
import com.alsalor.jconf.listeners.ClassRunListener;

import io.vertx.core.json.Json;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.persistence.Entity;

public class JConfUtils {

    private static final Object LEFT_OUT = new Object();

    public static String gen(Object obj, String jconf) throws Exception {
        Object res = value(obj, paths(jconf));
        return Json.encode(res == LEFT_OUT ? null : res);
    }

    private static Map<String, Map> paths(String jconf) {
        if (jconf == null || jconf.trim().isEmpty()) {
            return null;
        }
        Map<String, Map> tree = new LinkedHashMap<>();
        for (String path : jconf.split(",")) {
            Map<String, Map> node = tree;
            for (String name : path.trim().split("\\.")) {
                node = node.computeIfAbsent(name, k -> new LinkedHashMap<>());
            }
        }
        return tree;
    }

    @SuppressWarnings("unchecked")
    private static Object value(Object obj, Map<String, Map> paths) throws Exception {
        if (obj instanceof ResultPaginated) {
            ResultPaginated<?> page = (ResultPaginated<?>) obj;
            return new JsonObject().put("list", value(page.getList(), paths)).put("pages", page.getPages()).put("count", page.getCount());
        }
        if (obj instanceof Collection) {
            JsonArray array = new JsonArray();
            for (Object item : (Collection<?>) obj) {
                Object v = value(item, paths);
                if (v != LEFT_OUT) {
                    array.add(v);
                }
            }
            return array;
        }
        if (isEntity(obj)) {
            return entity(obj, paths);
        }
        return plain(obj);
    }

    @SuppressWarnings("unchecked")
    private static Object entity(Object obj, Map<String, Map> paths) throws Exception {
        JConfEntity conf = obj.getClass().getAnnotation(JConfEntity.class);
        if (conf != null && !((ClassRunListener<Object>) conf.beaforAddRun().getDeclaredConstructor().newInstance()).beaforAddObj(obj)) {
            return LEFT_OUT;
        }
        JsonObject json = new JsonObject().put("id", id(obj));
        for (Class<?> c = obj.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) || Modifier.isTransient(f.getModifiers()) || f.isSynthetic()
                        || f.getName().startsWith("_") || (paths != null && !paths.containsKey(f.getName()))) {
                    continue;
                }
                f.setAccessible(true);
                Object v = f.get(obj);
                Map<String, Map> sub = paths == null ? null : paths.get(f.getName());
                Object out;
                if (sub != null && !sub.isEmpty()) {
                    out = v == null ? null : value(v, sub);
                } else if (isEntity(v)) {
                    out = paths == null ? new JsonObject().put("id", id(v)) : entity(v, null);
                } else if (v instanceof Collection) {
                    if (paths == null) {
                        continue;
                    }
                    out = value(v, null);
                } else if (v == null || v instanceof Number || v instanceof Boolean || v instanceof String || v instanceof Date || v instanceof Enum) {
                    out = plain(v);
                } else {
                    continue;
                }
                // an attribute whose object a listener leaves out is given as null
                json.put(f.getName(), out == LEFT_OUT ? null : out);
            }
        }
        JConfCustomAttrs attrs = obj.getClass().getAnnotation(JConfCustomAttrs.class);
        if (attrs != null) {
            for (JConfCustomAttr attr : attrs.value()) {
                if (paths == null || paths.containsKey(attr.name())) {
                    json.put(attr.name(), plain(attr.value().getDeclaredConstructor().newInstance().getValue(obj, attr.name())));
                }
            }
        }
        return json;
    }

    private static boolean isEntity(Object v) {
        return v != null && v.getClass().isAnnotationPresent(Entity.class);
    }

    private static Object id(Object entity) throws Exception {
        return entity.getClass().getMethod("getId").invoke(entity);
    }

    private static Object plain(Object v) {
        if (v == null || v instanceof Number || v instanceof Boolean || v instanceof String) {
            return v;
        }
        if (v instanceof Date) {
            return ((Date) v).getTime();
        }
        if (v instanceof Enum) {
            return ((Enum<?>) v).name();
        }
        return v.toString();
    }
}
