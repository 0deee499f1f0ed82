/*
 * Node for one project. Its children are the site's data sources that belong to this project,
 * followed by the site's workbooks that belong to it.
 */
package com.renritor.model.tableau.navigator;

import com.renritor.model.tableau.TBIcon;
import com.renritor.model.tableau.TBProject;
import com.renritor.model.tableau.TBSite;

import java.util.ArrayList;
import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/**
 * A project; its children are its data sources and workbooks.
 */
public class DBNTableauProjectNode extends DBNTableauAbstractNode<TBProject> {

    public DBNTableauProjectNode(DBNTableauSiteNode parentNode, TBProject project) {
        super(parentNode, project, TBIcon.PROJECT);
    }

    @Override
    protected List<DBNTableauAbstractNode<?>> loadChildren(DBRProgressMonitor monitor) throws DBException {
        // The parent is always a site node, since the constructor only accepts one.
        TBSite site = ((DBNTableauSiteNode) getParentNode()).getNodeObject();
        String id = getNodeObject().getId();
        List<DBNTableauAbstractNode<?>> nodes = new ArrayList<>();
        // Items are matched on project id; data sources come first, then workbooks, each in the
        // site's order.
        site.getDataSources().stream().filter(d -> d.getProject().getId().equals(id)).forEach(d -> nodes.add(new DBNTableauDataSourceNode(this, d)));
        site.getWorkbooks().stream().filter(w -> w.getProject().getId().equals(id)).forEach(w -> nodes.add(new DBNTableauWorkbookNode(this, w)));
        return nodes;
    }
}
