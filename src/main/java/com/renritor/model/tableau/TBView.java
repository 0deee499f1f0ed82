package com.renritor.model.tableau;

import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.utils.CommonUtils;
import org.w3c.dom.Element;

/**
 * A view (sheet) of a workbook.
 */
public class TBView implements TBObject {

    private final TBWorkbook workbook;
    private final String name;
    private final String contentUrl;

    TBView(TBWorkbook workbook, Element element) {
        this.workbook = workbook;
        this.name = element.getAttribute("name");
        this.contentUrl = element.getAttribute("contentUrl");
    }

    @Property(order = 1)
    @Override
    public String getName() {
        return name;
    }

    /**
     * The view's page on the server: {@code {server}/#/site/{site}/views/{workbook}/{view}}
     * ({@code {server}/#/views/...} on the default site).
     */
    @Property(name = "URL", order = 2)
    public String getViewURL() {
        TBSite site = workbook.getSite();
        String siteContentUrl = CommonUtils.notEmpty(site.getContentUrl());
        return site.getSession().getServerURL() + "/#" + (siteContentUrl.isEmpty() ? "" : "/site/" + siteContentUrl) +
            "/views/" + contentUrl.replace("/sheets/", "/");
    }

    @Override
    public String toString() {
        return name;
    }
}
