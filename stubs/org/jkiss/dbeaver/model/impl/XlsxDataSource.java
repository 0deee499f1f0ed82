/* Stand-in for the host workbench's .xlsx file driver: plain replacement so the plug-in runs outside the host
 * (schema "default" with one table "<file base name>_<sheet name>" per sheet; columns from the first row). */
package org.jkiss.dbeaver.model.impl;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.registry.DataSourceDescriptor;
import org.jkiss.utils.CommonUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XlsxDataSource extends AbstractDataSource {

    public static final String SCHEMA_NAME = "default";

    private final Path file;
    private final List<SheetInfo> sheets = new ArrayList<>();

    private record SheetInfo(String name, List<String> columns, List<String> types) {
    }

    public XlsxDataSource(DBRProgressMonitor monitor, DataSourceDescriptor container) throws DBException {
        super(container);
        String fileName = container.getConnectionConfiguration().getDatabaseName();
        if (CommonUtils.isEmpty(fileName)) {
            throw new DBException("No .xlsx file given for " + container.getName());
        }
        file = Path.of(fileName);
        if (!Files.isRegularFile(file)) {
            throw new DBException("File not found: " + file);
        }
        try (ZipFile zip = new ZipFile(file.toFile())) {
            readWorkbook(zip);
        } catch (IOException e) {
            throw new DBException("Cannot read " + file + ": " + e.getMessage(), e);
        }
    }

    @Override
    protected List<? extends DBSObject> loadChildren(DBRProgressMonitor monitor) {
        String fileName = file.getFileName().toString();
        int dot = fileName.lastIndexOf('.');
        String baseName = dot > 0 ? fileName.substring(0, dot) : fileName;
        return List.of(new SimpleContainer.Schema(this, SCHEMA_NAME, (m, schema) -> {
            List<SimpleEntity> tables = new ArrayList<>();
            for (SheetInfo sheet : sheets) {
                tables.add(new SimpleEntity(schema, baseName + "_" + sheet.name(), "SHEET", "Sheet " + sheet.name(), (m2, table) -> {
                    List<SimpleAttribute> columns = new ArrayList<>();
                    for (int i = 0; i < sheet.columns().size(); i++) {
                        columns.add(new SimpleAttribute(table, sheet.columns().get(i), sheet.types().get(i), null));
                    }
                    return columns;
                }));
            }
            return tables;
        }));
    }

    private void readWorkbook(ZipFile zip) throws IOException, DBException {
        Document workbook = parse(zip, "xl/workbook.xml");
        if (workbook == null) {
            throw new DBException(file + " is not an .xlsx workbook");
        }
        Map<String, String> targets = new HashMap<>();
        Document rels = parse(zip, "xl/_rels/workbook.xml.rels");
        if (rels != null) {
            for (Element rel : elements(rels.getDocumentElement(), "Relationship")) {
                String target = rel.getAttribute("Target");
                targets.put(rel.getAttribute("Id"), target.startsWith("/") ? target.substring(1) : "xl/" + target);
            }
        }
        List<String> sharedStrings = new ArrayList<>();
        Document strings = parse(zip, "xl/sharedStrings.xml");
        if (strings != null) {
            for (Element si : elements(strings.getDocumentElement(), "si")) {
                sharedStrings.add(text(si));
            }
        }
        int index = 0;
        for (Element sheet : elements(workbook.getDocumentElement(), "sheet")) {
            index++;
            String relId = attribute(sheet, "id");
            String path = targets.getOrDefault(relId, "xl/worksheets/sheet" + index + ".xml");
            Document sheetDoc = parse(zip, path);
            List<String> columns = new ArrayList<>();
            List<String> types = new ArrayList<>();
            if (sheetDoc != null) {
                List<Element> rows = elements(sheetDoc.getDocumentElement(), "row");
                Map<Integer, String> header = rows.isEmpty() ? Map.of() : readRow(rows.get(0), sharedStrings, false);
                Map<Integer, String> second = rows.size() < 2 ? Map.of() : readRow(rows.get(1), sharedStrings, true);
                int count = header.isEmpty() ? 0 : ((TreeMap<Integer, String>) header).lastKey() + 1;
                for (int col = 0; col < count; col++) {
                    String name = header.get(col);
                    columns.add(CommonUtils.isEmptyTrimmed(name) ? columnLetters(col) : name);
                    types.add(second.getOrDefault(col, "VARCHAR"));
                }
            }
            sheets.add(new SheetInfo(sheet.getAttribute("name"), columns, types));
        }
    }

    /** Cell values (or, with types, the cells' SQL type names) by column index. */
    private static Map<Integer, String> readRow(Element row, List<String> sharedStrings, boolean types) {
        Map<Integer, String> cells = new TreeMap<>();
        int next = 0;
        for (Element cell : elements(row, "c")) {
            String ref = cell.getAttribute("r");
            int col = ref.isEmpty() ? next : columnIndex(ref);
            next = col + 1;
            String type = cell.getAttribute("t");
            if (types) {
                cells.put(col, switch (type) {
                    case "", "n" -> "NUMERIC";
                    case "b" -> "BOOLEAN";
                    case "d" -> "TIMESTAMP";
                    default -> "VARCHAR";
                });
                continue;
            }
            List<Element> values = elements(cell, "v");
            String value = values.isEmpty() ? null : values.get(0).getTextContent();
            if ("s".equals(type) && value != null) {
                int i = CommonUtils.toInt(value, -1);
                value = i >= 0 && i < sharedStrings.size() ? sharedStrings.get(i) : value;
            } else if ("inlineStr".equals(type)) {
                value = text(cell);
            }
            cells.put(col, value);
        }
        return cells;
    }

    private static int columnIndex(String ref) {
        int col = 0;
        for (char c : ref.toCharArray()) {
            if (!Character.isLetter(c)) {
                break;
            }
            col = col * 26 + (Character.toUpperCase(c) - 'A' + 1);
        }
        return col - 1;
    }

    private static String columnLetters(int col) {
        StringBuilder letters = new StringBuilder();
        for (int n = col + 1; n > 0; n = (n - 1) / 26) {
            letters.insert(0, (char) ('A' + (n - 1) % 26));
        }
        return letters.toString();
    }

    private static Document parse(ZipFile zip, String name) throws IOException {
        ZipEntry entry = zip.getEntry(name);
        if (entry == null) {
            return null;
        }
        try (InputStream in = zip.getInputStream(entry)) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            return factory.newDocumentBuilder().parse(in);
        } catch (Exception e) {
            throw new IOException("Cannot parse " + name + ": " + e.getMessage(), e);
        }
    }

    private static List<Element> elements(Element parent, String localName) {
        NodeList list = parent.getElementsByTagNameNS("*", localName);
        List<Element> result = new ArrayList<>(list.getLength());
        for (int i = 0; i < list.getLength(); i++) {
            result.add((Element) list.item(i));
        }
        return result;
    }

    /** Concatenated text of the t elements (rich text runs), without phonetic hints. */
    private static String text(Element parent) {
        StringBuilder text = new StringBuilder();
        for (Element t : elements(parent, "t")) {
            Node p = t.getParentNode();
            if (p == null || !"rPh".equals(p.getLocalName())) {
                text.append(t.getTextContent());
            }
        }
        return text.toString();
    }

    private static String attribute(Element element, String localName) {
        for (int i = 0; i < element.getAttributes().getLength(); i++) {
            Node attr = element.getAttributes().item(i);
            if (localName.equals(attr.getLocalName()) && attr.getPrefix() != null) {
                return attr.getNodeValue();
            }
        }
        return null;
    }
}
