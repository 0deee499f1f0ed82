/* Stand-in for the host workbench's navigator model: plain replacement so the plug-in runs outside the host. */
package org.jkiss.dbeaver.model.navigator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.app.DBPPlatformDesktop;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;

public class DBNModel {

    private static final Log log = Log.getLog(DBNModel.class);

    private final DBPPlatformDesktop platform;
    private final DBNRoot root;
    private final List<INavigatorListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<DBPProject, DBNProjectDatabases> projectNodes = new HashMap<>();
    private final Map<DBPDataSourceContainer, DBNDataSource> dataSourceNodes = new HashMap<>();
    private final Map<Object, DBNDatabaseNode> objectNodes = new HashMap<>();

    public DBNModel(DBPPlatformDesktop platform) {
        this.platform = platform;
        this.root = new DBNRoot(this);
    }

    public DBPPlatformDesktop getPlatform() {
        return platform;
    }

    public DBNRoot getRoot() {
        return root;
    }

    public void addListener(INavigatorListener listener) {
        listeners.add(listener);
    }

    public void removeListener(INavigatorListener listener) {
        listeners.remove(listener);
    }

    /** Tells the listeners on the caller's thread. */
    public void fireNodeUpdate(Object source, DBNNode node, DBNEvent.NodeChange change) {
        fireNodeEvent(new DBNEvent(source, DBNEvent.Action.UPDATE, change, node));
    }

    public void fireNodeEvent(DBNEvent event) {
        for (INavigatorListener listener : listeners) {
            try {
                listener.nodeChanged(event);
            } catch (RuntimeException e) {
                log.error("Navigator listener failed on " + event, e);
            }
        }
    }

    /**
     * Registry and connection changes of a data source: ADD (node made, LOAD), UPDATE (REFRESH, or LOAD/UNLOAD
     * on connect/disconnect, which drops its child nodes), REMOVE (node dropped, UNLOAD).
     */
    public void fireDataSourceEvent(Object source, DBNEvent.Action action, DBNEvent.NodeChange change, DBPDataSourceContainer container) {
        DBNDataSource node;
        synchronized (this) {
            node = action == DBNEvent.Action.REMOVE ? dataSourceNodes.remove(container) : getDataSourceNode(container);
        }
        if (node == null) {
            return;
        }
        if (action == DBNEvent.Action.REMOVE || change == DBNEvent.NodeChange.UNLOAD) {
            node.clearChildren();
        }
        fireNodeEvent(new DBNEvent(source, action, change, node));
    }

    public synchronized DBNProjectDatabases getProjectNode(DBPProject project) {
        return projectNodes.computeIfAbsent(project, p -> new DBNProjectDatabases(root, p));
    }

    /** The node of a data source container (also of a temporary one, which its project node does not list). */
    public synchronized DBNDataSource getDataSourceNode(DBPDataSourceContainer container) {
        return dataSourceNodes.computeIfAbsent(container, c -> new DBNDataSource(getProjectNode(c.getProject()), c));
    }

    /** Data source containers (and connected data sources) and DB objects whose node was already made. */
    public DBNDatabaseNode getNodeByObject(Object object) {
        if (object instanceof DBNDatabaseNode node) {
            return node;
        }
        if (object instanceof DBPDataSourceContainer container) {
            return getDataSourceNode(container);
        }
        if (object instanceof DBPDataSource dataSource && dataSource.getContainer() != null) {
            return getDataSourceNode(dataSource.getContainer());
        }
        synchronized (this) {
            return objectNodes.get(object);
        }
    }

    /** As {@link #getNodeByObject(Object)}; with load also makes the nodes of a data source's objects, walking up their parents. */
    public DBNDatabaseNode getNodeByObject(DBRProgressMonitor monitor, Object object, boolean load) {
        DBNDatabaseNode node = getNodeByObject(object);
        if (node != null || !load || !(object instanceof DBSObject dbObject) || dbObject.getDataSource() == null) {
            return node;
        }
        List<DBSObject> path = new ArrayList<>();
        for (DBSObject obj = dbObject; obj != null && !(obj instanceof DBPDataSource); obj = obj.getParentObject()) {
            path.addFirst(obj);
        }
        try {
            node = getDataSourceNode(dbObject.getDataSource().getContainer());
            for (DBSObject obj : path) {
                node = node.getChildNode(monitor, obj, true);
                if (node == null) {
                    return null;
                }
            }
            return node;
        } catch (DBException e) {
            log.error("Cannot load navigator node of " + object.getClass().getSimpleName() + " " + dbObject.getName(), e);
            return null;
        }
    }

    synchronized DBNDatabaseNode registerNode(DBNDatabaseNode node) {
        if (node.getObject() != null) {
            objectNodes.put(node.getObject(), node);
        }
        return node;
    }

    synchronized void unregisterNode(DBNDatabaseNode node) {
        if (node.getObject() != null) {
            objectNodes.remove(node.getObject(), node);
        }
    }
}
