package com.renritor.model.tableau.navigator;

import com.renritor.model.tableau.TBIcon;
import com.renritor.model.tableau.tds.TDSRelation;

import org.jkiss.dbeaver.model.DBPImage;
import org.jkiss.dbeaver.model.navigator.DBNObjectNode;

/**
 * A table or custom SQL relation of a connection.
 */
public class DBNTableauConnectionRelationNode extends DBNTableauAbstractNode implements DBNObjectNode {

    private final TDSRelation relation;

    public DBNTableauConnectionRelationNode(DBNTableauDataSourceConnectionNode parentNode, TDSRelation relation) {
        super(parentNode);
        this.relation = relation;
    }

    @Override
    public DBNTableauDataSourceConnectionNode getParentNode() {
        return (DBNTableauDataSourceConnectionNode) super.getParentNode();
    }

    @Override
    public TDSRelation getNodeObject() {
        return relation;
    }

    @Override
    public String getNodeDisplayName() {
        return relation.getName();
    }

    @Override
    public DBPImage getNodeIcon() {
        return relation.isCustomQL() ? TBIcon.QUERY : TBIcon.TABLE;
    }

    @Override
    public boolean hasChildren(boolean navigableOnly) {
        return false;
    }
}
