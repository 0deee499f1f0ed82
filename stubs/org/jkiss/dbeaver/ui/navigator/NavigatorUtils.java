/* Stand-in for the host workbench's navigator utilities: plain replacement so the plug-in runs outside the host. */
package org.jkiss.dbeaver.ui.navigator;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.jkiss.dbeaver.model.navigator.DBNNode;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.navigator.database.DatabaseNavigatorView;
import org.jkiss.dbeaver.utils.RuntimeUtils;

public class NavigatorUtils {

    /** The first selected element as a node, or null. */
    public static DBNNode getSelectedNode(ISelectionProvider selectionProvider) {
        return selectionProvider == null ? null : getSelectedNode(selectionProvider.getSelection());
    }

    public static DBNNode getSelectedNode(ISelection selection) {
        if (selection instanceof IStructuredSelection structured && !structured.isEmpty()) {
            return RuntimeUtils.getObjectAdapter(structured.getFirstElement(), DBNNode.class);
        }
        return null;
    }

    /** Selects and reveals the node in the database navigator view, expanding its parents. */
    public static void showNodeInNavigator(DBNNode node) {
        UIUtils.syncExec(() -> {
            IWorkbenchWindow window = UIUtils.getActiveWorkbenchWindow();
            IWorkbenchPage page = window == null ? null : window.getActivePage();
            if (page != null && page.findView(DatabaseNavigatorView.VIEW_ID) instanceof DatabaseNavigatorView view) {
                view.showNode(node);
            }
        });
    }
}
