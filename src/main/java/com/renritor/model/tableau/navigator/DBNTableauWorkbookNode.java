package com.renritor.model.tableau.navigator;

import com.renritor.model.tableau.TBIcon;
import com.renritor.model.tableau.TBView;
import com.renritor.model.tableau.TBWorkbook;
import com.renritor.model.tableau.TBWorkbookQuery;

import java.util.ArrayList;
import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPImage;
import org.jkiss.dbeaver.model.navigator.DBNObjectNode;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/**
 * A workbook; its children are its views and its custom queries.
 */
public class DBNTableauWorkbookNode extends DBNTableauAbstractNode implements DBNObjectNode {

    private final TBWorkbook workbook;

    public DBNTableauWorkbookNode(DBNTableauProjectNode parentNode, TBWorkbook workbook) {
        super(parentNode);
        this.workbook = workbook;
    }

    @Override
    public TBWorkbook getNodeObject() {
        return workbook;
    }

    @Override
    public String getNodeDisplayName() {
        return workbook.getName();
    }

    @Override
    public DBPImage getNodeIcon() {
        return TBIcon.WORKBOOK;
    }

    @Override
    protected List<DBNTableauAbstractNode> loadChildren(DBRProgressMonitor monitor) throws DBException {
        List<DBNTableauAbstractNode> nodes = new ArrayList<>();
        for (TBView view : workbook.getViews(monitor)) {
            nodes.add(new DBNTableauViewNode(this, view));
        }
        for (TBWorkbookQuery query : workbook.getQueries(monitor)) {
            nodes.add(new DBNTableauWorkbookQueryNode(this, query));
        }
        return nodes;
    }

    @Override
    public synchronized void refreshNode(DBRProgressMonitor monitor) throws DBException {
        workbook.resetContent();
        super.refreshNode(monitor);
    }
}
