/*
 * Leaf node for one view of a workbook, shown with the view icon.
 */
package com.renritor.model.tableau.navigator;

import com.renritor.model.tableau.TBIcon;
import com.renritor.model.tableau.TBView;

/**
 * A view of a workbook.
 */
public class DBNTableauViewNode extends DBNTableauAbstractNode<TBView> {

    public DBNTableauViewNode(DBNTableauWorkbookNode parentNode, TBView view) {
        super(parentNode, view, TBIcon.VIEW);
    }

    @Override
    public boolean hasChildren(boolean navigableOnly) {
        // Views are never expanded.
        return false;
    }
}
