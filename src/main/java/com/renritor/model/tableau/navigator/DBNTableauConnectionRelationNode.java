/*
 * Leaf node for one relation of a connection, shown with the query icon for custom SQL and the
 * table icon otherwise.
 */
package com.renritor.model.tableau.navigator;

import com.renritor.model.tableau.TBIcon;
import com.renritor.model.tableau.tds.TDSRelation;

/**
 * A table or custom SQL relation of a connection.
 */
public class DBNTableauConnectionRelationNode extends DBNTableauAbstractNode<TDSRelation> {

    public DBNTableauConnectionRelationNode(DBNTableauDataSourceConnectionNode parentNode, TDSRelation relation) {
        super(parentNode, relation, relation.isCustomSQL() ? TBIcon.QUERY : TBIcon.TABLE);
    }

    @Override
    public DBNTableauDataSourceConnectionNode getParentNode() {
        return (DBNTableauDataSourceConnectionNode) super.getParentNode();
    }

    @Override
    public boolean hasChildren(boolean navigableOnly) {
        // Relations are never expanded.
        return false;
    }
}
