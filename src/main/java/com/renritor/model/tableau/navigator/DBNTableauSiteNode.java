/*
 * Node for one site, with one project node for each project of the site, in the site's order.
 */
package com.renritor.model.tableau.navigator;

import com.renritor.model.tableau.TBIcon;
import com.renritor.model.tableau.TBSite;

import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/**
 * A site; its children are its projects.
 */
public class DBNTableauSiteNode extends DBNTableauAbstractNode<TBSite> {

    public DBNTableauSiteNode(DBNTableauProfileNode parentNode, TBSite site) {
        super(parentNode, site, TBIcon.SITE);
    }

    @Override
    protected List<DBNTableauProjectNode> loadChildren(DBRProgressMonitor monitor) throws DBException {
        return getNodeObject().getProjects().stream().map(project -> new DBNTableauProjectNode(this, project)).toList();
    }
}
