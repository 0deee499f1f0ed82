package com.renritor.model.tableau.navigator;

import com.renritor.model.tableau.TBIcon;
import com.renritor.model.tableau.TBProject;
import com.renritor.model.tableau.TBSite;

import java.util.ArrayList;
import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPImage;
import org.jkiss.dbeaver.model.navigator.DBNObjectNode;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/**
 * A site; its children are its projects.
 */
public class DBNTableauSiteNode extends DBNTableauAbstractNode implements DBNObjectNode {

    private final TBSite site;

    public DBNTableauSiteNode(DBNTableauProfileNode parentNode, TBSite site) {
        super(parentNode);
        this.site = site;
    }

    @Override
    public TBSite getNodeObject() {
        return site;
    }

    @Override
    public String getNodeDisplayName() {
        return site.getName();
    }

    @Override
    public DBPImage getNodeIcon() {
        return TBIcon.SITE;
    }

    @Override
    protected List<DBNTableauProjectNode> loadChildren(DBRProgressMonitor monitor) throws DBException {
        List<DBNTableauProjectNode> nodes = new ArrayList<>();
        for (TBProject project : site.getProjects(monitor)) {
            nodes.add(new DBNTableauProjectNode(this, project));
        }
        return nodes;
    }
}
