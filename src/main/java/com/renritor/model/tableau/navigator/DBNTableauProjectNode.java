package com.renritor.model.tableau.navigator;

import com.renritor.model.tableau.TBDataSource;
import com.renritor.model.tableau.TBIcon;
import com.renritor.model.tableau.TBProject;
import com.renritor.model.tableau.TBSite;
import com.renritor.model.tableau.TBWorkbook;

import java.util.ArrayList;
import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPImage;
import org.jkiss.dbeaver.model.navigator.DBNObjectNode;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/**
 * A project; its children are its data sources and workbooks.
 */
public class DBNTableauProjectNode extends DBNTableauAbstractNode implements DBNObjectNode {

    private final TBProject project;

    public DBNTableauProjectNode(DBNTableauSiteNode parentNode, TBProject project) {
        super(parentNode);
        this.project = project;
    }

    @Override
    public DBNTableauSiteNode getParentNode() {
        return (DBNTableauSiteNode) super.getParentNode();
    }

    @Override
    public TBProject getNodeObject() {
        return project;
    }

    @Override
    public String getNodeDisplayName() {
        return project.getName();
    }

    @Override
    public DBPImage getNodeIcon() {
        return TBIcon.PROJECT;
    }

    @Override
    protected List<DBNTableauAbstractNode> loadChildren(DBRProgressMonitor monitor) throws DBException {
        TBSite site = getParentNode().getNodeObject();
        List<DBNTableauAbstractNode> nodes = new ArrayList<>();
        for (TBDataSource dataSource : site.getDataSources(monitor)) {
            if (dataSource.getProject().getId().equals(project.getId())) {
                nodes.add(new DBNTableauDataSourceNode(this, dataSource));
            }
        }
        for (TBWorkbook workbook : site.getWorkbooks(monitor)) {
            if (workbook.getProject().getId().equals(project.getId())) {
                nodes.add(new DBNTableauWorkbookNode(this, workbook));
            }
        }
        return nodes;
    }
}
