/* Stand-in for the host workbench's PropertyCollector: plain replacement so the plug-in runs outside the host (an object's readable properties by reflection). */
package org.jkiss.dbeaver.runtime.properties;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.model.navigator.DBNNode;

/**
 * Every public no-arg getter (getX/isX) outside Object, except those returning collections, maps, arrays or nodes,
 * sorted by name; when the class has getters annotated with {@code @meta.Property}, only those, in their order.
 */
public class PropertyCollector {

    public record Property(String id, String name, Object value) {
    }

    private record Getter(Method method, String id, String name, int order) {
    }

    private final Object object;
    private final List<Property> properties = new ArrayList<>();

    public PropertyCollector(Object object, boolean loadLazy) {
        this.object = object;
    }

    public void collectProperties() {
        properties.clear();
        if (object == null) {
            return;
        }
        List<Getter> plain = new ArrayList<>();
        List<Getter> annotated = new ArrayList<>();
        for (Method method : object.getClass().getMethods()) {
            String id = propertyId(method);
            if (id == null) {
                continue;
            }
            org.jkiss.dbeaver.model.meta.Property annotation = findAnnotation(method);
            if (annotation != null) {
                String name = annotation.name().isEmpty() ? displayName(id) : annotation.name();
                annotated.add(new Getter(method, id, name, annotation.order()));
            } else {
                plain.add(new Getter(method, id, displayName(id), 0));
            }
        }
        List<Getter> getters = annotated.isEmpty() ? plain : annotated;
        getters.sort(annotated.isEmpty()
            ? Comparator.comparing(Getter::name)
            : Comparator.comparingInt(Getter::order).thenComparing(Getter::name));
        for (Getter getter : getters) {
            properties.add(new Property(getter.id(), getter.name(), read(getter.method())));
        }
    }

    public List<Property> getProperties() {
        return properties;
    }

    private static String propertyId(Method method) {
        if (method.getParameterCount() != 0 || Modifier.isStatic(method.getModifiers()) || method.isBridge()
            || method.getDeclaringClass() == Object.class) {
            return null;
        }
        Class<?> type = method.getReturnType();
        if (type == void.class || type.isArray() || Collection.class.isAssignableFrom(type)
            || Map.class.isAssignableFrom(type) || DBNNode.class.isAssignableFrom(type)) {
            return null;
        }
        String name = method.getName();
        String rest;
        if (name.startsWith("get") && name.length() > 3) {
            rest = name.substring(3);
        } else if (name.startsWith("is") && name.length() > 2 && (type == boolean.class || type == Boolean.class)) {
            rest = name.substring(2);
        } else {
            return null;
        }
        if (!Character.isUpperCase(rest.charAt(0))) {
            return null;
        }
        if (rest.length() > 1 && Character.isUpperCase(rest.charAt(1))) {
            return rest;
        }
        return Character.toLowerCase(rest.charAt(0)) + rest.substring(1);
    }

    /** The annotation on the method or on the method it overrides. */
    private static org.jkiss.dbeaver.model.meta.Property findAnnotation(Method method) {
        for (Class<?> type = method.getDeclaringClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            try {
                org.jkiss.dbeaver.model.meta.Property annotation = type.getDeclaredMethod(method.getName())
                    .getAnnotation(org.jkiss.dbeaver.model.meta.Property.class);
                if (annotation != null) {
                    return annotation;
                }
            } catch (NoSuchMethodException e) {
                // not declared here
            }
        }
        return null;
    }

    /** "siteURL" becomes "Site URL", "createdAt" becomes "Created At". */
    static String displayName(String id) {
        StringBuilder name = new StringBuilder();
        for (int i = 0; i < id.length(); i++) {
            char c = id.charAt(i);
            if (i > 0 && Character.isUpperCase(c)) {
                char prev = id.charAt(i - 1);
                boolean nextLower = i + 1 < id.length() && Character.isLowerCase(id.charAt(i + 1));
                if (!Character.isUpperCase(prev) || nextLower) {
                    name.append(' ');
                }
            }
            name.append(i == 0 ? Character.toUpperCase(c) : c);
        }
        return name.toString();
    }

    private Object read(Method method) {
        try {
            method.setAccessible(true);
            return method.invoke(object);
        } catch (Exception e) {
            return null;
        }
    }
}
