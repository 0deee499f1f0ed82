package com.renritor.model.tableau;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.meta.Property;
import org.w3c.dom.Element;

/**
 * A published data source or workbook: its element of the server's responses and its content file.
 */
public abstract class TBPublishedObject implements TBObject {

    protected final TBSite site;
    protected final String path;
    protected Element element;

    TBPublishedObject(TBSite site, Element element, String kind) {
        this.site = site;
        this.element = element;
        this.path = "/" + kind + "/" + element.getAttribute("id");
    }

    public TBSite getSite() {
        return site;
    }

    public TBSession getSession() {
        return site.getSession();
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

    @Property(order = 3)
    public TBProject getProject() {
        return new TBProject(TBSession.child(element, "project"));
    }

    @Property(name = "Created", order = 6)
    public String getCreatedAt() {
        return element.getAttribute("createdAt");
    }

    @Property(name = "Updated", order = 7)
    public String getUpdatedAt() {
        return element.getAttribute("updatedAt");
    }

    /** The content file's XML file: the file itself, or the first entry with the extension of a packaged file. */
    static byte[] unpack(byte[] data, String extension) throws DBException {
        return Objects.requireNonNullElse(unzip(data, name -> name.toLowerCase(Locale.ROOT).endsWith(extension)), data);
    }

    /** The first entry of a zip file whose name passes the test, or null. */
    static byte[] unzip(byte[] data, Predicate<String> nameTest) throws DBException {
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(data))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                if (nameTest.test(entry.getName())) {
                    return zip.readAllBytes();
                }
            }
            return null;
        } catch (IOException e) {
            throw new DBException("Cannot read packaged file: " + e.getMessage(), e);
        }
    }

    @Override
    public String toString() {
        return getName();
    }
}
