package com.renritor.model.tableau.navigator;

import com.renritor.model.tableau.TBIcon;
import com.renritor.model.tableau.TBUtils;
import com.renritor.model.tableau.tds.TDSConnection;
import com.renritor.model.tableau.tds.TDSRelation;

import java.util.ArrayList;
import java.util.List;

import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.DBPImage;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.navigator.DBNObjectNode;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/**
 * A connection of a data source; its children are its relations.
 */
public class DBNTableauDataSourceConnectionNode extends DBNTableauAbstractNode implements DBNObjectNode {

    private final TDSConnection connection;

    public DBNTableauDataSourceConnectionNode(DBNTableauDataSourceNode parentNode, TDSConnection connection) {
        super(parentNode);
        this.connection = connection;
    }

    @Override
    public DBNTableauDataSourceNode getParentNode() {
        return (DBNTableauDataSourceNode) super.getParentNode();
    }

    @Override
    public TDSConnection getNodeObject() {
        return connection;
    }

    public TDSConnection getConnection() {
        return connection;
    }

    /**
     * The local connections of the owner project linked to this connection.
     */
    public List<DBPDataSourceContainer> getAssociatedDataSources() {
        DBPProject project = getOwnerProject();
        return project == null ? List.of() : TBUtils.getAssociatedDataSources(project.getDataSourceRegistry(), connection);
    }

    @Override
    public String getNodeDisplayName() {
        return connection.getCaption();
    }

    @Override
    public DBPImage getNodeIcon() {
        return TBIcon.CONNECTION;
    }

    @Override
    protected List<DBNTableauConnectionRelationNode> loadChildren(DBRProgressMonitor monitor) {
        List<DBNTableauConnectionRelationNode> nodes = new ArrayList<>();
        for (TDSRelation relation : connection.getRelations()) {
            nodes.add(new DBNTableauConnectionRelationNode(this, relation));
        }
        return nodes;
    }
}
