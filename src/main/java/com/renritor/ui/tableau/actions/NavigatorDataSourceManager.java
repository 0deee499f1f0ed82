/*
 * Opens the editing dialog for a data source node in the navigator. Before the dialog is built,
 * the node's TBDataSource gets its details loaded if it still needs them.
 */
package com.renritor.ui.tableau.actions;

import com.renritor.model.tableau.TBDataSource;
import com.renritor.ui.tableau.pref.TableauDataSourceEditDialog;

import org.eclipse.ui.IWorkbenchWindow;
import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.navigator.DBNObjectNode;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.ui.navigator.INavigatorObjectManager;

/**
 * Data source object manager
 */
public class NavigatorDataSourceManager implements INavigatorObjectManager {

    @Override
    public int getSupportedFeatures() {
        return 1;
    }

    @Override
    public void openObjectEditor(@NotNull IWorkbenchWindow window, @NotNull DBNObjectNode node) throws DBException {
        final TBDataSource dataSource = (TBDataSource) node.getNodeObject();
        // Loads details lazily and only once they are reported as missing, so the dialog receives
        // a fully populated object. The void monitor shows no progress, and the load runs on the
        // calling thread.
        if (dataSource.needsDetails()) {
            dataSource.loadDetails(new VoidProgressMonitor());
        }
        TableauDataSourceEditDialog dialog = new TableauDataSourceEditDialog(
            window.getShell(),
            dataSource);
        dialog.open();
    }

}
