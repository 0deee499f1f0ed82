/* Stand-in for the host workbench's navigator view base. */
package org.jkiss.dbeaver.ui.navigator.database;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;
import org.jkiss.dbeaver.model.navigator.*;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.navigator.*;
import org.jkiss.dbeaver.utils.RuntimeUtils;

public abstract class NavigatorViewBase extends ViewPart implements INavigatorListener {

    private DatabaseNavigatorTree navigatorTree;

    public abstract DBNNode getRootNode();

    public DBNModel getGlobalNavigatorModel() { return DBWorkbench.getPlatform().getNavigatorModel(); }
    public DatabaseNavigatorTree getNavigatorTree() { return navigatorTree; }
    public TreeViewer getNavigatorViewer() { return navigatorTree.getViewer(); }

    @Override
    public void createPartControl(Composite parent) {
        navigatorTree = new DatabaseNavigatorTree(parent, getRootNode(), SWT.MULTI | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
        getNavigatorViewer().addDoubleClickListener(e -> openNode(NavigatorUtils.getSelectedNode(getNavigatorViewer())));
        getGlobalNavigatorModel().addListener(this);
    }

    protected void openNode(DBNNode node) {
        try {
            if (node instanceof DBNObjectNode objectNode
                && RuntimeUtils.getObjectAdapter(objectNode.getNodeObject(), INavigatorObjectManager.class) instanceof INavigatorObjectManager manager) {
                manager.openObjectEditor(UIUtils.getActiveWorkbenchWindow(), objectNode);
            } else if (node != null) {
                getNavigatorViewer().setExpandedState(node, !getNavigatorViewer().getExpandedState(node));
            }
        } catch (Exception e) {
            DBWorkbench.getPlatformUI().showError("Open object", "Cannot open " + node.getNodeDisplayName(), e);
        }
    }

    @Override
    public void nodeChanged(DBNEvent event) {
        UIUtils.asyncExec(() -> {
            if (!getNavigatorViewer().getControl().isDisposed()) {
                getNavigatorViewer().refresh(event.getAction() == DBNEvent.Action.UPDATE ? event.getNode() : null, true);
            }
        });
    }

    /**
     * The body is empty, so the view never moves focus to its tree, unlike the host base view,
     * which focuses its navigator control.
     */
    @Override
    public void setFocus() {
    }

    @Override
    public void dispose() {
        getGlobalNavigatorModel().removeListener(this);
        super.dispose();
    }
}
