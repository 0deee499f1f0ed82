package com.renritor.model.tableau;

import org.w3c.dom.Element;

/**
 * A published revision of a data source.
 */
public class TBDataSourceRevision {

    private final Element element;

    TBDataSourceRevision(Element element) {
        this.element = element;
    }

    /** The revision number. */
    public String getName() {
        return element.getAttribute("revisionNumber");
    }

    public String getPublishedAt() {
        return element.getAttribute("publishedAt");
    }

    public String getPublisher() {
        return TBSession.child(element, "publisher").getAttribute("name");
    }

    /** Size in bytes, or null when the server does not say. */
    public Long getSize() {
        String size = element.getAttribute("sizeInBytes");
        return size.isEmpty() ? null : Long.valueOf(size);
    }
}
