/*
 * Leaf node for one custom query of a workbook, shown with the query icon.
 */
package com.renritor.model.tableau.navigator;

import com.renritor.model.tableau.TBIcon;
import com.renritor.model.tableau.TBWorkbookQuery;

/**
 * A custom query of a workbook.
 */
public class DBNTableauWorkbookQueryNode extends DBNTableauAbstractNode<TBWorkbookQuery> {

    public DBNTableauWorkbookQueryNode(DBNTableauWorkbookNode parentNode, TBWorkbookQuery query) {
        super(parentNode, query, TBIcon.QUERY);
    }

    @Override
    public boolean hasChildren(boolean navigableOnly) {
        // Queries are never expanded.
        return false;
    }
}
