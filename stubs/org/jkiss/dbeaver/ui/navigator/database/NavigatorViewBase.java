/* Stand-in for the host workbench's navigator view base: plain replacement so the plug-in runs outside the host. */
package org.jkiss.dbeaver.ui.navigator.database;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.part.ViewPart;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.navigator.DBNDatabaseNode;
import org.jkiss.dbeaver.model.navigator.DBNEvent;
import org.jkiss.dbeaver.model.navigator.DBNModel;
import org.jkiss.dbeaver.model.navigator.DBNNode;
import org.jkiss.dbeaver.model.navigator.DBNObjectNode;
import org.jkiss.dbeaver.model.navigator.INavigatorListener;
import org.jkiss.dbeaver.model.struct.DBSEntity;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.navigator.INavigatorObjectManager;
import org.jkiss.dbeaver.ui.navigator.NavigatorUtils;
import org.jkiss.dbeaver.ui.navigator.actions.NavigatorHandlerObjectOpen;
import org.jkiss.dbeaver.utils.RuntimeUtils;

/**
 * A view with a tree over {@link #getRootNode()}. A double-click opens the node through the
 * {@link INavigatorObjectManager} its object adapts to (or the entity editor of a table), else
 * expands it. Navigator model events refresh the node on the UI thread. The context menu is filled
 * by the contributors that the host window adds.
 */
public abstract class NavigatorViewBase extends ViewPart implements INavigatorListener {

    private DatabaseNavigatorTree navigatorTree;
    private final List<Consumer<IMenuManager>> menuContributors = new CopyOnWriteArrayList<>();

    public abstract DBNNode getRootNode();

    public DBNModel getGlobalNavigatorModel() {
        return DBWorkbench.getPlatform().getNavigatorModel();
    }

    public DatabaseNavigatorTree getNavigatorTree() {
        return navigatorTree;
    }

    public TreeViewer getNavigatorViewer() {
        return navigatorTree == null ? null : navigatorTree.getViewer();
    }

    @Override
    public void createPartControl(Composite parent) {
        navigatorTree = new DatabaseNavigatorTree(parent, getRootNode(), SWT.MULTI | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
        navigatorTree.setToolTipProvider(this::getNodeToolTip);
        TreeViewer viewer = navigatorTree.getViewer();
        viewer.addDoubleClickListener(event -> openNode(NavigatorUtils.getSelectedNode(event.getSelection())));

        MenuManager menuManager = new MenuManager();
        menuManager.setRemoveAllWhenShown(true);
        menuManager.addMenuListener(this::fillContextMenu);
        viewer.getControl().setMenu(menuManager.createContextMenu(viewer.getControl()));

        if (getSite() != null) {
            getSite().setSelectionProvider(viewer);
        }
        getGlobalNavigatorModel().addListener(this);
    }

    /** Adds a filler of the tree's context menu (called each time the menu shows). */
    public void addMenuContributor(Consumer<IMenuManager> contributor) {
        menuContributors.add(contributor);
    }

    protected void fillContextMenu(IMenuManager manager) {
        for (Consumer<IMenuManager> contributor : menuContributors) {
            contributor.accept(manager);
        }
    }

    protected String getNodeToolTip(DBNNode node) {
        return node.getNodeDescription();
    }

    protected IWorkbenchWindow getWorkbenchWindow() {
        return getSite() != null && getSite().getWorkbenchWindow() != null ? getSite().getWorkbenchWindow() : UIUtils.getActiveWorkbenchWindow();
    }

    /** What a double-click does. */
    protected void openNode(DBNNode node) {
        if (node == null) {
            return;
        }
        try {
            if (node instanceof DBNObjectNode objectNode) {
                INavigatorObjectManager manager = RuntimeUtils.getObjectAdapter(objectNode.getNodeObject(), INavigatorObjectManager.class);
                if (manager != null) {
                    manager.openObjectEditor(getWorkbenchWindow(), objectNode);
                    return;
                }
                if (node instanceof DBNDatabaseNode dbNode && dbNode.getObject() instanceof DBSEntity) {
                    NavigatorHandlerObjectOpen.openEntityEditor(dbNode, null, getWorkbenchWindow());
                    return;
                }
            }
            TreeViewer viewer = getNavigatorViewer();
            viewer.setExpandedState(node, !viewer.getExpandedState(node));
        } catch (DBException | RuntimeException e) {
            DBWorkbench.getPlatformUI().showError("Open object", "Cannot open " + node.getNodeDisplayName(), e);
        }
    }

    @Override
    public void nodeChanged(DBNEvent event) {
        TreeViewer viewer = getNavigatorViewer();
        Control control = viewer == null ? null : viewer.getControl();
        if (control == null || control.isDisposed()) {
            return;
        }
        control.getDisplay().asyncExec(() -> {
            if (!control.isDisposed()) {
                refreshNode(viewer, event);
            }
        });
    }

    private void refreshNode(TreeViewer viewer, DBNEvent event) {
        DBNNode node = event.getNode();
        if (node == null) {
            viewer.refresh(true);
        } else if (event.getAction() != DBNEvent.Action.UPDATE) {
            viewer.refresh(node.getParentNode() == null ? navigatorTree.getModel() : node.getParentNode(), true);
        } else if (event.getNodeChange() == DBNEvent.NodeChange.SELECT) {
            viewer.setSelection(new StructuredSelection(node), true);
        } else {
            if (event.getNodeChange() == DBNEvent.NodeChange.UNLOAD) {
                viewer.collapseToLevel(node, TreeViewer.ALL_LEVELS);
            }
            viewer.refresh(node, true);
        }
    }

    @Override
    public void setFocus() {
        if (getNavigatorViewer() != null && !getNavigatorViewer().getControl().isDisposed()) {
            getNavigatorViewer().getControl().setFocus();
        }
    }

    @Override
    public void dispose() {
        getGlobalNavigatorModel().removeListener(this);
        super.dispose();
    }
}
