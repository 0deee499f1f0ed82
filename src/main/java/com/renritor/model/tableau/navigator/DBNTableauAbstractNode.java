package com.renritor.model.tableau.navigator;

import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.navigator.DBNModel;
import org.jkiss.dbeaver.model.navigator.DBNNode;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/**
 * A node of the Tableau tree. Children are loaded from the server when first asked for and kept
 * until the node is refreshed.
 */
public abstract class DBNTableauAbstractNode extends DBNNode {

    private List<? extends DBNTableauAbstractNode> children;

    protected DBNTableauAbstractNode(DBNModel model) {
        super(model);
    }

    protected DBNTableauAbstractNode(DBNTableauAbstractNode parentNode) {
        super(parentNode);
    }

    @Override
    public synchronized DBNTableauAbstractNode[] getChildren(DBRProgressMonitor monitor) throws DBException {
        if (children == null) {
            children = loadChildren(monitor);
        }
        return children.toArray(new DBNTableauAbstractNode[0]);
    }

    /**
     * The children of a node which has some; called once until the next refresh.
     */
    protected List<? extends DBNTableauAbstractNode> loadChildren(DBRProgressMonitor monitor) throws DBException {
        return List.of();
    }

    @Override
    public synchronized void refreshNode(DBRProgressMonitor monitor) throws DBException {
        children = null;
    }
}
