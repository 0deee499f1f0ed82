package com.renritor.model.tableau;

import java.util.ArrayList;
import java.util.List;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.w3c.dom.Element;

/**
 * The site that a session is signed in to.
 */
public class TBSite implements TBObject {

    private final TBSession session;
    private final String id;
    private final String name;
    private final String contentUrl;

    private TBSite(TBSession session, String name) {
        this.session = session;
        this.id = session.getSiteId();
        this.contentUrl = session.getSiteContentUrl();
        this.name = name;
    }

    /**
     * Reads the session's site from the server.
     */
    @NotNull
    public static TBSite load(DBRProgressMonitor monitor, @NotNull TBSession session) throws DBException {
        Element site = TBSession.getChild(session.getXML(monitor, null), "site");
        if (site == null) {
            throw new DBException("No site in the response of " + session.getServerURL());
        }
        return new TBSite(session, site.getAttribute("name"));
    }

    @NotNull
    public TBSession getSession() {
        return session;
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

    @Property(name = "Content URL", order = 3)
    public String getContentUrl() {
        return contentUrl;
    }

    @NotNull
    public List<TBProject> getProjects(DBRProgressMonitor monitor) throws DBException {
        List<TBProject> result = new ArrayList<>();
        for (Element element : list(monitor, "projects", "project")) {
            result.add(new TBProject(element.getAttribute("id"), element.getAttribute("name")));
        }
        return result;
    }

    @NotNull
    public List<TBDataSource> getDataSources(DBRProgressMonitor monitor) throws DBException {
        List<TBDataSource> result = new ArrayList<>();
        for (Element element : list(monitor, "datasources", "datasource")) {
            result.add(new TBDataSource(this, element));
        }
        return result;
    }

    /**
     * One data source, with its details.
     */
    @NotNull
    public TBDataSource getDataSource(DBRProgressMonitor monitor, @NotNull String dataSourceId) throws DBException {
        Element element = TBSession.getChild(session.getXML(monitor, "datasources/" + dataSourceId), "datasource");
        if (element == null) {
            throw new DBException("Data source " + dataSourceId + " not found on site '" + name + "'");
        }
        TBDataSource dataSource = new TBDataSource(this, element);
        dataSource.readDetails(element);
        return dataSource;
    }

    @NotNull
    public List<TBWorkbook> getWorkbooks(DBRProgressMonitor monitor) throws DBException {
        List<TBWorkbook> result = new ArrayList<>();
        for (Element element : list(monitor, "workbooks", "workbook")) {
            result.add(new TBWorkbook(this, element));
        }
        return result;
    }

    private List<Element> list(DBRProgressMonitor monitor, String listName, String itemName) throws DBException {
        Element list = TBSession.getChild(session.getXML(monitor, listName), listName);
        return list == null ? List.of() : TBSession.getChildren(list, itemName);
    }

    @Override
    public String toString() {
        return name;
    }
}
