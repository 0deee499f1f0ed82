package com.renritor.model.tableau;

import org.jkiss.dbeaver.model.DBIcon;
import org.jkiss.dbeaver.model.DBPImage;

/**
 * Icons of the Tableau objects.
 */
public class TBIcon {

    public static final DBPImage TABLEAU_OVR = new DBIcon("icons/tableau_ovr.png");

    public static final DBPImage PROFILE = new DBIcon("icons/profile.png");
    public static final DBPImage SITE = new DBIcon("icons/site.png");
    public static final DBPImage PROJECT = new DBIcon("icons/project.png");
    public static final DBPImage DATA_SOURCE = new DBIcon("icons/data_source.png");
    public static final DBPImage WORKBOOK = new DBIcon("icons/workbook.png");
    public static final DBPImage VIEW = new DBIcon("icons/view.png");
    public static final DBPImage CONNECTION = new DBIcon("icons/connection.png");
    public static final DBPImage TABLE = new DBIcon("icons/table.png");
    public static final DBPImage QUERY = new DBIcon("icons/query.png");

    private TBIcon() {
    }
}
