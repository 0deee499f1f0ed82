/*
 * Node for one workbook. Its children are its views followed by its custom queries, and a refresh
 * also resets the workbook's cached content.
 */
package com.renritor.model.tableau.navigator;

import com.renritor.model.tableau.TBIcon;
import com.renritor.model.tableau.TBWorkbook;

import java.util.ArrayList;
import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/**
 * A workbook; its children are its views and its custom queries.
 */
public class DBNTableauWorkbookNode extends DBNTableauAbstractNode<TBWorkbook> {

    public DBNTableauWorkbookNode(DBNTableauProjectNode parentNode, TBWorkbook workbook) {
        super(parentNode, workbook, TBIcon.WORKBOOK);
    }

    @Override
    protected List<DBNTableauAbstractNode<?>> loadChildren(DBRProgressMonitor monitor) throws DBException {
        List<DBNTableauAbstractNode<?>> nodes = new ArrayList<>();
        // Views are added before queries, so they come first in the tree.
        getNodeObject().getViews().forEach(view -> nodes.add(new DBNTableauViewNode(this, view)));
        getNodeObject().getQueries().forEach(query -> nodes.add(new DBNTableauWorkbookQueryNode(this, query)));
        return nodes;
    }

    @Override
    public synchronized void refreshNode(DBRProgressMonitor monitor) throws DBException {
        // Resetting the workbook first makes the next load read views and queries again instead of
        // reusing the old ones.
        getNodeObject().resetContent();
        super.refreshNode(monitor);
    }
}
