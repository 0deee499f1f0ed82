package com.renritor.model.tableau;

import org.jkiss.dbeaver.model.meta.Property;
import org.w3c.dom.Element;

/**
 * A project (folder) of a site.
 */
public class TBProject implements TBObject {

    private final String id;
    private final String name;

    TBProject(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * The project named by the {@code <project>} child of a data source or workbook element.
     */
    static TBProject of(Element owner) {
        Element project = TBSession.getChild(owner, "project");
        return project == null ? new TBProject("", "") : new TBProject(project.getAttribute("id"), project.getAttribute("name"));
    }

    @Property(order = 2)
    public String getId() {
        return id;
    }

    @Property(order = 1)
    @Override
    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
