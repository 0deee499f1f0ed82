/* Stand-in for the host workbench's DBNEmptyNode: plain replacement so the plug-in runs outside the host. */
package org.jkiss.dbeaver.model.navigator;

public class DBNEmptyNode extends DBNNode {

    public DBNEmptyNode() {
    }

    @Override
    public String getNodeDisplayName() {
        return "";
    }

    @Override
    public boolean hasChildren(boolean navigableOnly) {
        return false;
    }
}
