package com.renritor.model.tableau;

import org.jkiss.dbeaver.model.meta.Property;
import org.w3c.dom.Element;

/**
 * A published revision of a data source.
 */
public class TBDataSourceRevision implements TBObject {

    private final String number;
    private final String publishedAt;
    private final String publisher;
    private final Long size;

    TBDataSourceRevision(Element element) {
        this.number = element.getAttribute("revisionNumber");
        this.publishedAt = element.getAttribute("publishedAt");
        Element publisherElement = TBSession.getChild(element, "publisher");
        this.publisher = publisherElement == null ? "" : publisherElement.getAttribute("name");
        Long sizeInBytes = null;
        try {
            sizeInBytes = Long.valueOf(element.getAttribute("sizeInBytes"));
        } catch (NumberFormatException e) {
            // No size
        }
        this.size = sizeInBytes;
    }

    /**
     * The revision number.
     */
    @Property(name = "Number", order = 1)
    @Override
    public String getName() {
        return number;
    }

    @Property(name = "Published", order = 2)
    public String getPublishedAt() {
        return publishedAt;
    }

    @Property(order = 3)
    public String getPublisher() {
        return publisher;
    }

    /**
     * Size in bytes, or null when the server does not say.
     */
    @Property(order = 4)
    public Long getSize() {
        return size;
    }

    @Override
    public String toString() {
        return number;
    }
}
