/* Stand-in for the host workbench's navigator node: plain replacement so the plug-in runs outside the host. */
package org.jkiss.dbeaver.model.navigator;

import org.eclipse.core.runtime.IAdaptable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBIcon;
import org.jkiss.dbeaver.model.DBPImage;
import org.jkiss.dbeaver.model.DBPNamedObject;
import org.jkiss.dbeaver.model.app.DBPPlatformDesktop;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public abstract class DBNNode implements DBPNamedObject, IAdaptable {

    private static final DBNNode[] EMPTY = new DBNNode[0];

    private final DBNNode parentNode;
    private DBNModel model;

    protected DBNNode() {
        this.parentNode = null;
    }

    protected DBNNode(DBNModel model) {
        this.parentNode = null;
        this.model = model;
    }

    protected DBNNode(DBNNode parentNode) {
        this.parentNode = parentNode;
    }

    public DBNNode getParentNode() {
        return parentNode;
    }

    protected void setModel(DBNModel model) {
        this.model = model;
    }

    /** The model of the root node; a node without one belongs to the platform's model. */
    public DBNModel getModel() {
        DBNNode node = this;
        while (node.parentNode != null) {
            node = node.parentNode;
        }
        return node.model != null ? node.model : DBPPlatformDesktop.getInstance().getNavigatorModel();
    }

    public abstract String getNodeDisplayName();

    @Override
    public String getName() {
        return getNodeDisplayName();
    }

    public String getNodeDescription() {
        return null;
    }

    public DBPImage getNodeIcon() {
        return DBIcon.TREE_FOLDER;
    }

    public DBPProject getOwnerProject() {
        return parentNode == null ? null : parentNode.getOwnerProject();
    }

    /** Default true (children are unknown until loaded); leaf node types override. */
    public boolean hasChildren(boolean navigableOnly) {
        return true;
    }

    public DBNNode[] getChildren(DBRProgressMonitor monitor) throws DBException {
        return EMPTY;
    }

    public void refreshNode(DBRProgressMonitor monitor) throws DBException {
    }

    public boolean allowsOpen() {
        return true;
    }

    @Override
    public <T> T getAdapter(Class<T> adapter) {
        if (adapter.isInstance(this)) {
            return adapter.cast(this);
        }
        if (this instanceof DBNObjectNode objectNode && adapter.isInstance(objectNode.getNodeObject())) {
            return adapter.cast(objectNode.getNodeObject());
        }
        return null;
    }

    @Override
    public String toString() {
        return getNodeDisplayName();
    }
}
