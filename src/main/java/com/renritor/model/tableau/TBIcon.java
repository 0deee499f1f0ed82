package com.renritor.model.tableau;

import org.jkiss.dbeaver.model.DBIcon;
import org.jkiss.dbeaver.model.DBPImage;

/**
 * Icons of the Tableau objects.
 */
public class TBIcon {
    public static final DBPImage TABLEAU_OVR = icon("tableau_ovr");
    public static final DBPImage PROFILE = icon("profile");
    public static final DBPImage SITE = icon("site");
    public static final DBPImage PROJECT = icon("project");
    public static final DBPImage DATA_SOURCE = icon("data_source");
    public static final DBPImage WORKBOOK = icon("workbook");
    public static final DBPImage VIEW = icon("view");
    public static final DBPImage CONNECTION = icon("connection");
    public static final DBPImage TABLE = icon("table");
    public static final DBPImage QUERY = icon("query");

    private static DBPImage icon(String name) {
        return new DBIcon("icons/" + name + ".png");
    }
}
