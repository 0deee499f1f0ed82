package com.renritor.model.tableau;

import org.jkiss.dbeaver.model.meta.Property;
import org.w3c.dom.Element;

/**
 * A view (sheet) of a workbook.
 */
public class TBView implements TBObject {

    private final TBWorkbook workbook;
    private final Element element;

    TBView(TBWorkbook workbook, Element element) {
        this.workbook = workbook;
        this.element = element;
    }

    @Property(order = 1)
    @Override
    public String getName() {
        return element.getAttribute("name");
    }

    /** {@code {server}/#/site/{site}/views/{workbook}/{view}}, without {@code /site/{site}} on the default site. */
    @Property(name = "URL", order = 2)
    public String getViewURL() {
        String site = workbook.getSite().getContentUrl();
        return workbook.getSession().getServerURL() + "/#" + (site.isEmpty() ? "" : "/site/" + site) + "/views/" +
            element.getAttribute("contentUrl").replace("/sheets/", "/");
    }
}
