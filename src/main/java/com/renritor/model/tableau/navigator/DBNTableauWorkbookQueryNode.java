package com.renritor.model.tableau.navigator;

import com.renritor.model.tableau.TBIcon;
import com.renritor.model.tableau.TBWorkbookQuery;

import org.jkiss.dbeaver.model.DBPImage;
import org.jkiss.dbeaver.model.navigator.DBNObjectNode;

/**
 * A custom query of a workbook.
 */
public class DBNTableauWorkbookQueryNode extends DBNTableauAbstractNode implements DBNObjectNode {

    private final TBWorkbookQuery query;

    public DBNTableauWorkbookQueryNode(DBNTableauWorkbookNode parentNode, TBWorkbookQuery query) {
        super(parentNode);
        this.query = query;
    }

    @Override
    public TBWorkbookQuery getNodeObject() {
        return query;
    }

    @Override
    public String getNodeDisplayName() {
        return query.getName();
    }

    @Override
    public DBPImage getNodeIcon() {
        return TBIcon.QUERY;
    }

    @Override
    public boolean hasChildren(boolean navigableOnly) {
        return false;
    }
}
