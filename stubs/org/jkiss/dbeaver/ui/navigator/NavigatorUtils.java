/* Stand-in for the host workbench's navigator utilities. */
package org.jkiss.dbeaver.ui.navigator;

import org.eclipse.jface.viewers.*;
import org.jkiss.dbeaver.model.navigator.DBNNode;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.navigator.database.DatabaseNavigatorView;

public class NavigatorUtils {

    public static DBNNode getSelectedNode(ISelectionProvider selectionProvider) {
        return selectionProvider.getSelection() instanceof IStructuredSelection s && s.getFirstElement() instanceof DBNNode node ? node : null;
    }

    public static void showNodeInNavigator(DBNNode node) {
        UIUtils.syncExec(() -> {
            TreeViewer viewer = ((DatabaseNavigatorView) UIUtils.getActiveWorkbenchWindow().getActivePage().findView(DatabaseNavigatorView.VIEW_ID)).getNavigatorViewer();
            viewer.refresh();
            viewer.setSelection(new StructuredSelection(node), true);
        });
    }
}
