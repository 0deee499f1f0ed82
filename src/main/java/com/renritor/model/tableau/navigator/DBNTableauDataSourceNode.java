/*
 * Node for one published data source; its children come from the data source's connections, which
 * getConnections reads with the monitor.
 */
package com.renritor.model.tableau.navigator;

import com.renritor.model.tableau.TBDataSource;
import com.renritor.model.tableau.TBIcon;

import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/**
 * A published data source; its children are its connections.
 */
public class DBNTableauDataSourceNode extends DBNTableauAbstractNode<TBDataSource> {

    public DBNTableauDataSourceNode(DBNTableauProjectNode parentNode, TBDataSource dataSource) {
        super(parentNode, dataSource, TBIcon.DATA_SOURCE);
    }

    public TBDataSource getDataSource() {
        return getNodeObject();
    }

    @Override
    protected List<DBNTableauDataSourceConnectionNode> loadChildren(DBRProgressMonitor monitor) throws DBException {
        return getNodeObject().getConnections(monitor).stream().map(connection -> new DBNTableauDataSourceConnectionNode(this, connection)).toList();
    }

    @Override
    public synchronized void refreshNode(DBRProgressMonitor monitor) throws DBException {
        // Resets the data source's cached content first, so the next getChildren loads the
        // connections again instead of reusing the old ones.
        getNodeObject().resetContent();
        super.refreshNode(monitor);
    }
}
