/* Stand-in for the host workbench's database object node: plain replacement so the plug-in runs outside the host. */
package org.jkiss.dbeaver.model.navigator;

import java.util.ArrayList;
import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBIcon;
import org.jkiss.dbeaver.model.DBPImage;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSEntity;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.DBSObjectContainer;
import org.jkiss.dbeaver.model.struct.rdb.DBSCatalog;
import org.jkiss.dbeaver.model.struct.rdb.DBSSchema;

public class DBNDatabaseNode extends DBNNode implements DBNObjectNode {

    private final DBSObject object;
    private List<DBNDatabaseNode> children;

    public DBNDatabaseNode(DBNNode parent, DBSObject object) {
        super(parent);
        this.object = object;
    }

    public DBSObject getObject() {
        return object;
    }

    @Override
    public Object getNodeObject() {
        return getObject();
    }

    @Override
    public String getNodeDisplayName() {
        DBSObject obj = getObject();
        return obj == null ? "" : obj.getName();
    }

    @Override
    public String getNodeDescription() {
        DBSObject obj = getObject();
        return obj == null ? null : obj.getDescription();
    }

    @Override
    public DBPImage getNodeIcon() {
        DBSObject obj = getObject();
        if (obj instanceof DBSCatalog) {
            return DBIcon.TREE_DATABASE;
        } else if (obj instanceof DBSSchema) {
            return DBIcon.TREE_SCHEMA;
        } else if (obj instanceof DBSEntity) {
            return DBIcon.TREE_TABLE;
        }
        return DBIcon.TREE_FOLDER;
    }

    @Override
    public boolean hasChildren(boolean navigableOnly) {
        return getObject() instanceof DBSObjectContainer;
    }

    @Override
    public synchronized DBNDatabaseNode[] getChildren(DBRProgressMonitor monitor) throws DBException {
        if (children == null) {
            List<DBNDatabaseNode> list = new ArrayList<>();
            if (loadObject(monitor) instanceof DBSObjectContainer container) {
                for (DBSObject child : container.getChildren(monitor)) {
                    list.add(getModel().registerNode(new DBNDatabaseNode(this, child)));
                }
            }
            children = list;
        }
        return children.toArray(new DBNDatabaseNode[0]);
    }

    /** The object whose children are listed (data source nodes connect here). */
    protected DBSObject loadObject(DBRProgressMonitor monitor) throws DBException {
        return getObject();
    }

    /** The child node of the given object: same instance first, then same class and name; made when missing and load is set. */
    public synchronized DBNDatabaseNode getChildNode(DBRProgressMonitor monitor, DBSObject child, boolean load) throws DBException {
        if (children == null && !load) {
            return null;
        }
        DBNDatabaseNode[] nodes = getChildren(monitor);
        for (DBNDatabaseNode node : nodes) {
            if (node.getObject() == child) {
                return node;
            }
        }
        for (DBNDatabaseNode node : nodes) {
            DBSObject obj = node.getObject();
            if (obj != null && obj.getClass() == child.getClass() && obj.getName().equals(child.getName())) {
                return node;
            }
        }
        if (!load) {
            return null;
        }
        DBNDatabaseNode node = getModel().registerNode(new DBNDatabaseNode(this, child));
        children.add(node);
        return node;
    }

    @Override
    public void refreshNode(DBRProgressMonitor monitor) throws DBException {
        clearChildren();
    }

    synchronized void clearChildren() {
        if (children != null) {
            for (DBNDatabaseNode child : children) {
                child.clearChildren();
                getModel().unregisterNode(child);
            }
            children = null;
        }
    }
}
