package com.renritor.model.tableau;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A published workbook.
 */
public class TBWorkbook implements TBObject {

    private final TBSite site;
    private final String id;
    private final String name;
    private final TBProject project;
    private final String createdAt;
    private final String updatedAt;
    private byte[] twb;

    TBWorkbook(TBSite site, Element element) {
        this.site = site;
        this.id = element.getAttribute("id");
        this.name = element.getAttribute("name");
        this.project = TBProject.of(element);
        this.createdAt = element.getAttribute("createdAt");
        this.updatedAt = element.getAttribute("updatedAt");
    }

    @NotNull
    public TBSite getSite() {
        return site;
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

    @Property(order = 3)
    public TBProject getProject() {
        return project;
    }

    @Property(name = "Created", order = 4)
    public String getCreatedAt() {
        return createdAt;
    }

    @Property(name = "Updated", order = 5)
    public String getUpdatedAt() {
        return updatedAt;
    }

    /**
     * The workbook's XML (.twb), also when it is published packaged (.twbx).
     */
    @NotNull
    public String getSource(DBRProgressMonitor monitor) throws DBException {
        String source = new String(getTwb(monitor), StandardCharsets.UTF_8);
        return source.startsWith("\uFEFF") ? source.substring(1) : source;
    }

    @NotNull
    public List<TBView> getViews(DBRProgressMonitor monitor) throws DBException {
        List<TBView> result = new ArrayList<>();
        Element views = TBSession.getChild(site.getSession().getXML(monitor, "workbooks/" + id + "/views"), "views");
        if (views != null) {
            for (Element view : TBSession.getChildren(views, "view")) {
                result.add(new TBView(this, view));
            }
        }
        return result;
    }

    /**
     * The custom SQL relations found anywhere in the workbook's data sources.
     */
    @NotNull
    public List<TBWorkbookQuery> getQueries(DBRProgressMonitor monitor) throws DBException {
        List<TBWorkbookQuery> result = new ArrayList<>();
        Element datasources = TBSession.getChild(TBDataSource.parseXML(getTwb(monitor), name).getDocumentElement(), "datasources");
        if (datasources == null) {
            return result;
        }
        Set<String> seen = new LinkedHashSet<>();
        NodeList relations = datasources.getElementsByTagName("relation");
        for (int i = 0; i < relations.getLength(); i++) {
            Element relation = (Element) relations.item(i);
            if ("text".equals(relation.getAttribute("type"))) {
                StringBuilder sql = new StringBuilder();
                for (Node child = relation.getFirstChild(); child != null; child = child.getNextSibling()) {
                    if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
                        sql.append(child.getNodeValue());
                    }
                }
                if (seen.add(relation.getAttribute("name") + "\n" + sql)) {
                    result.add(new TBWorkbookQuery(relation.getAttribute("name"), sql.toString()));
                }
            }
        }
        return result;
    }

    private synchronized byte[] getTwb(DBRProgressMonitor monitor) throws DBException {
        if (twb == null) {
            TBSession.TBContent content = site.getSession().download(monitor, "workbooks/" + id + "/content");
            byte[] data = content.data();
            if (TBDataSource.isZip(data)) {
                data = null;
                try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(content.data()))) {
                    for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                        if (!entry.isDirectory() && entry.getName().toLowerCase(Locale.ROOT).endsWith(".twb")) {
                            data = zip.readAllBytes();
                            break;
                        }
                    }
                } catch (IOException e) {
                    throw new DBException("Cannot read packaged workbook '" + content.fileName() + "': " + e.getMessage(), e);
                }
                if (data == null) {
                    throw new DBException("No .twb file in packaged workbook '" + content.fileName() + "'");
                }
            }
            twb = data;
        }
        return twb;
    }

    /**
     * Drops the downloaded content.
     */
    public synchronized void resetContent() {
        twb = null;
    }

    @Override
    public String toString() {
        return name;
    }
}
