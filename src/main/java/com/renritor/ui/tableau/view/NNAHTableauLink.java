/*
 * Provides a navigator action for data source nodes that are linked to Tableau. The action is
 * offered only for such nodes and shows the Tableau overlay icon with the association tooltip.
 * Triggering it opens the connection editor for that data source directly on the Tableau
 * preference page.
 */
package com.renritor.ui.tableau.view;

import com.renritor.model.tableau.TBIcon;
import com.renritor.model.tableau.TBUtils;
import com.renritor.ui.tableau.internal.TableauUIMessages;
import com.renritor.ui.tableau.pref.TableauDataSourcePreferencePage;

import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.DBPImage;
import org.jkiss.dbeaver.model.navigator.DBNDataSource;
import org.jkiss.dbeaver.model.navigator.DBNNode;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.runtime.ui.UIServiceConnections;
import org.jkiss.dbeaver.ui.navigator.actions.NavigatorNodeActionHandlerAbstract;

/**
 * Associate tableau tab
 */
public class NNAHTableauLink extends NavigatorNodeActionHandlerAbstract {

    @Override
    public boolean isEnabledFor(DBNNode node) {
        // Only data source nodes whose container is Tableau-linked enable the action; every other
        // node type returns false.
        if (node instanceof DBNDataSource ds) {
            return TBUtils.isTableauLinked(ds.getDataSourceContainer());
        }
        return false;
    }

    public DBPImage getNodeActionIcon(DBNNode node) {
        return TBIcon.TABLEAU_OVR;
    }

    @Override
    public String getNodeActionToolTip(DBNNode node) {
        return TableauUIMessages.association;
    }

    @Override
    public void handleNodeAction(DBNNode node, boolean defaultAction) {
        if (node instanceof DBNDataSource ds) {
            DBPDataSourceContainer dataSource = ds.getDataSourceContainer();

            UIServiceConnections serviceConnections = DBWorkbench.getService(UIServiceConnections.class);
            // If the connection UI service is unavailable, the action silently does nothing.
            if (serviceConnections != null) {
                // The preference page class name serves as the page id, so the editor opens on the
                // Tableau page rather than its default page.
                serviceConnections.openConnectionEditor(dataSource, TableauDataSourcePreferencePage.class.getName());
            }
        }
    }
}
