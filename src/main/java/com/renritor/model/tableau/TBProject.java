package com.renritor.model.tableau;

import org.jkiss.dbeaver.model.meta.Property;
import org.w3c.dom.Element;

/**
 * A project (folder) of a site.
 */
public class TBProject implements TBObject {

    private final Element element;

    TBProject(Element element) {
        this.element = element;
    }

    @Property(order = 2)
    public String getId() {
        return element.getAttribute("id");
    }

    @Property(order = 1)
    @Override
    public String getName() {
        return element.getAttribute("name");
    }

    @Override
    public String toString() {
        return getName();
    }
}
