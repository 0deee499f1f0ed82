/* Stand-in for the host workbench's DBIcon: plain replacement so the plug-in runs outside the host (icons are named locations). */
package org.jkiss.dbeaver.model;

public class DBIcon implements DBPImage {

    public static final DBIcon TREE_DATABASE = new DBIcon("tree/database");
    public static final DBIcon TREE_SCHEMA = new DBIcon("tree/schema");
    public static final DBIcon TREE_TABLE = new DBIcon("tree/table");
    public static final DBIcon TREE_COLUMN = new DBIcon("tree/column");
    public static final DBIcon TREE_FOLDER = new DBIcon("tree/folder");
    public static final DBIcon TREE_PAGE = new DBIcon("tree/page");
    public static final DBIcon TREE_LINK = new DBIcon("tree/link");
    public static final DBIcon PROJECT = new DBIcon("project");

    private final String location;

    public DBIcon(String location) {
        this.location = location;
    }

    @Override
    public String getLocation() {
        return location;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof DBIcon icon && icon.location.equals(location);
    }

    @Override
    public int hashCode() {
        return location.hashCode();
    }

    @Override
    public String toString() {
        return location;
    }
}
