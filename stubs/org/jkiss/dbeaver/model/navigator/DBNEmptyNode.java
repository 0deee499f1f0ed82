/* Host workbench stand-in. */
package org.jkiss.dbeaver.model.navigator;

import org.jkiss.dbeaver.model.app.DBPPlatformDesktop;

public class DBNEmptyNode extends DBNNode {
    public DBNEmptyNode() { super(DBPPlatformDesktop.getInstance().getNavigatorModel()); }
    public String getNodeDisplayName() { return ""; }
    public boolean hasChildren(boolean navigableOnly) { return false; }
}
