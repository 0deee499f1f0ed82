/* Host workbench stand-in: database objects, PostgreSQL (JDBC) and .xlsx data sources. */
package org.jkiss.dbeaver.model.impl;

import java.nio.file.Path;
import java.sql.*;
import java.util.*;
import java.util.stream.IntStream;
import java.util.zip.*;
import javax.xml.parsers.DocumentBuilderFactory;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.*;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.sql.SQLDialect;
import org.jkiss.dbeaver.model.struct.*;
import org.w3c.dom.*;

/** A schema, table or column; children load once. */
public class SimpleObject implements DBSObjectContainer, DBSEntityAttribute {
    final SimpleObject parent;
    final String name, typeName;
    List<SimpleObject> children;

    SimpleObject(SimpleObject parent, String name, String typeName) {
        this.parent = parent;
        this.name = name;
        this.typeName = typeName;
    }

    public static SimpleObject open(DBPDataSourceContainer container) throws DBException { return new DataSource(container); }
    public String getName() { return name; }
    public String getTypeName() { return typeName; }
    public DBSObject getParentObject() { return parent; }
    public DataSource getDataSource() { return parent.getDataSource(); }

    public synchronized List<SimpleObject> getChildren(DBRProgressMonitor monitor) throws DBException {
        if (children == null) children = getDataSource().load(this);
        return children;
    }
}

class Table extends SimpleObject implements DBSEntity {
    Table(SimpleObject parent, String name) { super(parent, name, null); }
    public List<SimpleObject> getAttributes(DBRProgressMonitor monitor) throws DBException { return getChildren(monitor); }
}

/** The root; xlsx: schema "default", a table "<file base name>_<sheet>" per sheet, columns named by the first row. */
class DataSource extends SimpleObject implements DBPDataSource, SQLDialect {
    private final DBPDataSourceContainer container;
    private Connection connection;

    DataSource(DBPDataSourceContainer container) throws DBException {
        super(null, null, null);
        this.container = container;
        var cfg = container.getConnectionConfiguration();
        try {
            if (container.getDriver().getId().equals("xlsx")) {
                readXlsx(cfg.getDatabaseName());
            } else {
                // Any driver but xlsx opens as PostgreSQL over JDBC, unlike the host, which uses
                // the container's own driver.
                connection = DriverManager.getConnection("jdbc:postgresql://" + or(cfg.getHostName(), "localhost") + ":" + or(cfg.getHostPort(), "5432")
                    + "/" + or(cfg.getDatabaseName(), "postgres"), or(cfg.getUserName(), null), or(cfg.getUserPassword(), System.getenv("PGPASSWORD")));
            }
        } catch (Exception e) {
            throw new DBException("Cannot open " + container.getName() + ": " + e.getMessage(), e);
        }
    }

    private static String or(String value, String def) { return value == null || value.isEmpty() ? def : value; }
    public String getName() { return container.getName(); }
    public DataSource getDataSource() { return this; }
    public DBPDataSourceContainer getContainer() { return container; }
    public SQLDialect getSQLDialect() { return this; }

    private void readXlsx(String file) throws Exception {
        SimpleObject schema = new SimpleObject(this, "default", null);
        children = List.of(schema);
        schema.children = new ArrayList<>();
        try (ZipFile zip = new ZipFile(file)) {
            List<String> strings = new ArrayList<>();
            for (Element si : elements(zip, "sharedStrings.xml", "si")) strings.add(si.getTextContent());
            Map<String, String> targets = new HashMap<>();
            for (Element rel : elements(zip, "_rels/workbook.xml.rels", "Relationship")) targets.put(rel.getAttribute("Id"), rel.getAttribute("Target").replace("/xl/", ""));
            for (Element sheet : elements(zip, "workbook.xml", "sheet")) {
                Table table = new Table(schema, Path.of(file).getFileName().toString().replaceFirst("\\.[^.]*$", "_") + sheet.getAttribute("name"));
                schema.children.add(table);
                table.children = new ArrayList<>();
                List<Element> rows = elements(zip, targets.get(sheet.getAttribute("r:id")), "row");
                for (Element cell : rows.isEmpty() ? rows : elements(rows.getFirst(), "c")) {
                    String value = cell.getTextContent();
                    table.children.add(new SimpleObject(table, "s".equals(cell.getAttribute("t")) ? strings.get(Integer.parseInt(value)) : value, "VARCHAR"));
                }
            }
        }
    }

    private static List<Element> elements(ZipFile zip, String part, String tag) throws Exception {
        ZipEntry entry = zip.getEntry("xl/" + part);
        if (entry == null) return List.of();
        var factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return elements(factory.newDocumentBuilder().parse(zip.getInputStream(entry)).getDocumentElement(), tag);
    }

    private static List<Element> elements(Element parent, String tag) {
        NodeList nodes = parent.getElementsByTagNameNS("*", tag);
        return IntStream.range(0, nodes.getLength()).mapToObj(i -> (Element) nodes.item(i)).toList();
    }

    synchronized List<SimpleObject> load(SimpleObject owner) throws DBException {
        List<SimpleObject> list = new ArrayList<>();
        boolean table = owner instanceof Table;
        try (ResultSet rs = owner == this ? connection.getMetaData().getSchemas() : table ? connection.getMetaData().getColumns(null, owner.parent.name, owner.name, "%")
                : connection.getMetaData().getTables(null, owner.name, "%", new String[] {"TABLE", "VIEW", "MATERIALIZED VIEW", "PARTITIONED TABLE", "FOREIGN TABLE"})) {
            while (rs.next()) {
                if (owner == this) list.add(new SimpleObject(this, rs.getString("TABLE_SCHEM"), null));
                else if (table && owner.name.equals(rs.getString("TABLE_NAME"))) list.add(new SimpleObject(owner, rs.getString("COLUMN_NAME"), rs.getString("TYPE_NAME")));
                else if (!table && owner.name.equals(rs.getString("TABLE_SCHEM"))) list.add(new Table(owner, rs.getString("TABLE_NAME")));
            }
        } catch (SQLException e) {
            throw new DBException("Cannot read " + owner.name + ": " + e.getMessage(), e);
        }
        return list;
    }
}
