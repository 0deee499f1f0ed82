/*
 * Node for one connection of a data source. It shows the connection's caption, lists the
 * connection's relations as leaf children, and looks up the local connections linked to it through
 * TBUtils.
 */
package com.renritor.model.tableau.navigator;

import com.renritor.model.tableau.TBIcon;
import com.renritor.model.tableau.TBUtils;
import com.renritor.model.tableau.tds.TDSConnection;

import java.util.List;

import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/**
 * A connection of a data source; its children are its relations.
 */
public class DBNTableauDataSourceConnectionNode extends DBNTableauAbstractNode<TDSConnection> {

    public DBNTableauDataSourceConnectionNode(DBNTableauDataSourceNode parentNode, TDSConnection connection) {
        super(parentNode, connection, TBIcon.CONNECTION);
    }

    @Override
    public DBNTableauDataSourceNode getParentNode() {
        return (DBNTableauDataSourceNode) super.getParentNode();
    }

    public TDSConnection getConnection() {
        return getNodeObject();
    }

    /** The local connections of the owner project linked to this connection. */
    public List<DBPDataSourceContainer> getAssociatedDataSources() {
        // Searches the data source registry of the project that owns this node.
        return TBUtils.getAssociatedDataSources(getOwnerProject().getDataSourceRegistry(), getNodeObject());
    }

    @Override
    public String getNodeDisplayName() {
        // Uses the caption rather than the name, since the name of a non-federated connection is
        // its class.
        return getNodeObject().getCaption();
    }

    @Override
    protected List<DBNTableauConnectionRelationNode> loadChildren(DBRProgressMonitor monitor) {
        // Built from the relations already parsed with the connection, so the monitor is not used.
        return getNodeObject().getRelations().stream().map(relation -> new DBNTableauConnectionRelationNode(this, relation)).toList();
    }
}
