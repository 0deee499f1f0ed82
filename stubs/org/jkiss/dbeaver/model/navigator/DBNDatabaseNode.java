/* Host workbench stand-in. */
package org.jkiss.dbeaver.model.navigator;

import java.util.*;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.*;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.*;

public class DBNDatabaseNode extends DBNNode implements DBNObjectNode {
    private final DBSObject object;
    private List<DBNDatabaseNode> children;

    DBNDatabaseNode(DBNNode parent, DBSObject object) { super(parent); this.object = object; }

    public DBSObject getObject() { return object; }
    public Object getNodeObject() { return getObject(); }
    public String getNodeDisplayName() { return object.getName(); }
    public DBPImage getNodeIcon() { return object instanceof DBSEntity ? DBIcon.TREE_TABLE : DBIcon.TREE_SCHEMA; }
    /**
     * Tables and other entities report no children in this stub, while DBeaver's navigator lists
     * folders such as columns under a table.
     */
    public boolean hasChildren(boolean navigableOnly) { return !(getObject() instanceof DBSEntity); }
    public synchronized void refreshNode(DBRProgressMonitor monitor) { children = null; }
    DBSObject loadObject(DBRProgressMonitor monitor) throws DBException { return getObject(); }

    public synchronized DBNDatabaseNode[] getChildren(DBRProgressMonitor monitor) throws DBException {
        if (children == null) children = ((DBSObjectContainer) loadObject(monitor)).getChildren(monitor).stream().map(c -> new DBNDatabaseNode(this, c)).toList();
        return children.toArray(new DBNDatabaseNode[0]);
    }

    synchronized DBNDatabaseNode getChildNode(DBRProgressMonitor monitor, DBSObject child, boolean load) throws DBException {
        if (children == null && !load) return null;
        return Arrays.stream(getChildren(monitor)).filter(node -> node.getNodeDisplayName().equals(child.getName())).findFirst().orElse(null);
    }
}
