package com.renritor.model.tableau.navigator;

import com.renritor.model.tableau.TBDataSource;
import com.renritor.model.tableau.TBIcon;
import com.renritor.model.tableau.tds.TDSConnection;

import java.util.ArrayList;
import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPImage;
import org.jkiss.dbeaver.model.navigator.DBNObjectNode;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/**
 * A published data source; its children are its connections.
 */
public class DBNTableauDataSourceNode extends DBNTableauAbstractNode implements DBNObjectNode {

    private final TBDataSource dataSource;

    public DBNTableauDataSourceNode(DBNTableauProjectNode parentNode, TBDataSource dataSource) {
        super(parentNode);
        this.dataSource = dataSource;
    }

    @Override
    public TBDataSource getNodeObject() {
        return dataSource;
    }

    public TBDataSource getDataSource() {
        return dataSource;
    }

    @Override
    public String getNodeDisplayName() {
        return dataSource.getName();
    }

    @Override
    public DBPImage getNodeIcon() {
        return TBIcon.DATA_SOURCE;
    }

    @Override
    protected List<DBNTableauDataSourceConnectionNode> loadChildren(DBRProgressMonitor monitor) throws DBException {
        List<DBNTableauDataSourceConnectionNode> nodes = new ArrayList<>();
        for (TDSConnection connection : dataSource.getConnections(monitor)) {
            nodes.add(new DBNTableauDataSourceConnectionNode(this, connection));
        }
        return nodes;
    }

    @Override
    public synchronized void refreshNode(DBRProgressMonitor monitor) throws DBException {
        dataSource.resetContent();
        super.refreshNode(monitor);
    }
}
