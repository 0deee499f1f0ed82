/* Host workbench stand-in. */
package org.jkiss.dbeaver.model.navigator;

import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.*;
import org.jkiss.dbeaver.model.app.*;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;

public class DBNModel {
    private final List<INavigatorListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<Object, DBNNode> nodes = new HashMap<>();

    public void addListener(INavigatorListener listener) { listeners.add(listener); }
    public void removeListener(INavigatorListener listener) { listeners.remove(listener); }

    /**
     * The source argument is ignored here, unlike the host, whose events carry it.
     */
    public void fireNodeUpdate(Object source, DBNNode node, DBNEvent.NodeChange change) {
        listeners.forEach(listener -> listener.nodeChanged(new DBNEvent(change, node)));
    }

    public synchronized DBNNode getProjectNode(DBPProject project) {
        return nodes.computeIfAbsent(project, p -> new DBNNode(this) {
            public String getNodeDisplayName() { return project.getName(); }
            public DBPProject getOwnerProject() { return project; }
            public DBNNode[] getChildren(DBRProgressMonitor monitor) { return project.getDataSourceRegistry().getDataSources().stream().map(DBNModel.this::getNodeByObject).toArray(DBNNode[]::new); }
        });
    }

    public DBNDatabaseNode getNodeByObject(Object object) {
        return getNodeByObject(null, object, false);
    }

    /** With load, the nodes on the way are loaded. */
    public DBNDatabaseNode getNodeByObject(DBRProgressMonitor monitor, Object object, boolean load) {
        if (object instanceof DBPDataSource dataSource) object = dataSource.getContainer();
        if (object instanceof DBPDataSourceContainer container) {
            synchronized (this) {
                DBNNode parent = getProjectNode(container.getProject());
                return (DBNDatabaseNode) nodes.computeIfAbsent(container, c -> new DBNDataSource(parent, container));
            }
        }
        if (!(object instanceof DBSObject child) || child.getDataSource() == null) return null;
        try {
            DBNDatabaseNode parent = getNodeByObject(monitor, child.getParentObject(), load);
            return parent == null ? null : parent.getChildNode(monitor, child, load);
        } catch (DBException e) {
            e.printStackTrace();
            return null;
        }
    }
}
