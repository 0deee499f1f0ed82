package com.renritor.model.tableau;

import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.meta.Property;
import org.w3c.dom.Element;

/**
 * The site that a session is signed in to.
 */
public class TBSite implements TBObject {

    private final TBSession session;
    private final Element element;

    private TBSite(TBSession session, Element element) {
        this.session = session;
        this.element = element;
    }

    public static TBSite load(TBSession session) throws DBException {
        return new TBSite(session, TBSession.child(session.get(""), "site"));
    }

    public TBSession getSession() {
        return session;
    }

    @Property(order = 2)
    public String getId() {
        return session.siteId;
    }

    @Property(order = 1)
    @Override
    public String getName() {
        return element.getAttribute("name");
    }

    @Property(name = "Content URL", order = 3)
    public String getContentUrl() {
        return session.siteContentUrl;
    }

    public List<TBProject> getProjects() throws DBException {
        return session.list("/projects", TBProject::new);
    }

    public List<TBDataSource> getDataSources() throws DBException {
        return session.list("/datasources", e -> new TBDataSource(this, e));
    }

    public List<TBWorkbook> getWorkbooks() throws DBException {
        return session.list("/workbooks", e -> new TBWorkbook(this, e));
    }
}
