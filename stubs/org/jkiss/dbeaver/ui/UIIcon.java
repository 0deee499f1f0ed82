/* Stand-in for the host workbench's UIIcon. */
package org.jkiss.dbeaver.ui;

import org.jkiss.dbeaver.model.DBIcon;

public class UIIcon {

    public static final DBIcon ADD = new DBIcon("ui/add");
    public static final DBIcon DELETE = new DBIcon("ui/delete");
    public static final DBIcon EDIT = new DBIcon("ui/edit");
}
