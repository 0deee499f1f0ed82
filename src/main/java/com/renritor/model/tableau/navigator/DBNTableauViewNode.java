package com.renritor.model.tableau.navigator;

import com.renritor.model.tableau.TBIcon;
import com.renritor.model.tableau.TBView;

import org.jkiss.dbeaver.model.DBPImage;
import org.jkiss.dbeaver.model.navigator.DBNObjectNode;

/**
 * A view of a workbook.
 */
public class DBNTableauViewNode extends DBNTableauAbstractNode implements DBNObjectNode {

    private final TBView view;

    public DBNTableauViewNode(DBNTableauWorkbookNode parentNode, TBView view) {
        super(parentNode);
        this.view = view;
    }

    @Override
    public TBView getNodeObject() {
        return view;
    }

    @Override
    public String getNodeDisplayName() {
        return view.getName();
    }

    @Override
    public DBPImage getNodeIcon() {
        return TBIcon.VIEW;
    }

    @Override
    public boolean hasChildren(boolean navigableOnly) {
        return false;
    }
}
