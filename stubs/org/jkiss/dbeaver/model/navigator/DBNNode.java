/* Host workbench stand-in. */
package org.jkiss.dbeaver.model.navigator;

import org.eclipse.core.runtime.IAdaptable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.*;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public abstract class DBNNode implements DBPNamedObject, IAdaptable {
    private final DBNNode parentNode;
    private DBNModel model;

    protected DBNNode(DBNModel model) { this((DBNNode) null); this.model = model; }
    protected DBNNode(DBNNode parentNode) { this.parentNode = parentNode; }
    public abstract String getNodeDisplayName();
    public DBNNode getParentNode() { return parentNode; }
    public String getName() { return getNodeDisplayName(); }
    public String getNodeDescription() { return null; }
    public DBPImage getNodeIcon() { return DBIcon.TREE_FOLDER; }
    public boolean hasChildren(boolean navigableOnly) { return true; }
    public DBNNode[] getChildren(DBRProgressMonitor monitor) throws DBException { return new DBNNode[0]; }
    /**
     * Does nothing in this stub, whereas the host reloads the node's children.
     */
    public void refreshNode(DBRProgressMonitor monitor) throws DBException { }
    public DBPProject getOwnerProject() { return parentNode == null ? null : parentNode.getOwnerProject(); }

    public DBNModel getModel() { return parentNode != null ? parentNode.getModel() : model; }

    public <T> T getAdapter(Class<T> adapter) {
        Object object = !adapter.isInstance(this) && this instanceof DBNObjectNode node ? node.getNodeObject() : this;
        return adapter.isInstance(object) ? adapter.cast(object) : null;
    }
}
