/* Host workbench stand-in. */
package org.jkiss.dbeaver.model;

public record DBIcon(String location) implements DBPImage {
    public static final DBIcon TREE_DATABASE = new DBIcon("tree/database"), TREE_SCHEMA = new DBIcon("tree/schema"),
        TREE_TABLE = new DBIcon("tree/table"), TREE_FOLDER = new DBIcon("tree/folder");

    public String getLocation() { return location; }
}
