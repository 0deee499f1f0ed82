package com.renritor.model.tableau;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.w3c.dom.Element;

/**
 * A published workbook (.twb or .twbx).
 */
public class TBWorkbook extends TBPublishedObject {

    private byte[] twb;

    TBWorkbook(TBSite site, Element element) {
        super(site, element, "workbooks");
    }

    /** The workbook's XML (.twb). */
    public String getSource(DBRProgressMonitor monitor) throws DBException {
        return new String(getTwb(), StandardCharsets.UTF_8).replaceFirst("^\uFEFF", "");
    }

    public List<TBView> getViews() throws DBException {
        return getSession().list(path + "/views", e -> new TBView(this, e));
    }

    /** The custom SQL relations of the workbook's data sources. */
    public List<TBWorkbookQuery> getQueries() throws DBException {
        List<TBWorkbookQuery> result = new ArrayList<>();
        for (Element relation : TBSession.descendants(TBSession.parse(getTwb()), "relation")) {
            if ("text".equals(relation.getAttribute("type"))) {
                result.add(new TBWorkbookQuery(relation.getAttribute("name"), relation.getTextContent()));
            }
        }
        return result;
    }

    private synchronized byte[] getTwb() throws DBException {
        if (twb == null) {
            twb = unpack(getSession().getFile(path + "/content").body(), ".twb");
        }
        return twb;
    }

    public synchronized void resetContent() {
        twb = null;
    }
}
