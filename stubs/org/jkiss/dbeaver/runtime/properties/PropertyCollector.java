/* Host workbench stand-in: the getters annotated with @Property. */
package org.jkiss.dbeaver.runtime.properties;

import java.lang.reflect.Method;
import java.util.*;

public class PropertyCollector {
    public record Property(String name, Object value, int order) { }

    private final Object object;
    private final List<Property> properties = new ArrayList<>();

    /**
     * loadLazy is ignored here; DBeaver's collector uses it to decide whether the values of lazy
     * properties are read.
     */
    public PropertyCollector(Object object, boolean loadLazy) { this.object = object; }
    public List<Property> getProperties() { return properties; }

    public void collectProperties() {
        Set<String> ids = new HashSet<>();
        for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                var annotation = method.getAnnotation(org.jkiss.dbeaver.model.meta.Property.class);
                String id = method.getName().replaceFirst("^(get|is)", "");
                if (annotation == null || !ids.add(id)) continue;
                Object value;
                try {
                    value = method.invoke(object);
                } catch (ReflectiveOperationException e) {
                    value = null;
                }
                properties.add(new Property(annotation.name().isEmpty() ? id : annotation.name(), value, annotation.order()));
            }
        }
        properties.sort(Comparator.comparingInt(Property::order).thenComparing(Property::name));
    }
}
