/* Stand-in for the host workbench's database navigator view: plain replacement so the plug-in runs outside the host. */
package org.jkiss.dbeaver.ui.navigator.database;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.jkiss.dbeaver.model.DBPImage;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.app.DBPProjectListener;
import org.jkiss.dbeaver.model.navigator.DBNNode;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.ui.DBeaverIcons;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.app.PluginRegistry;
import org.jkiss.dbeaver.ui.navigator.NavigatorUtils;
import org.jkiss.dbeaver.ui.navigator.actions.NavigatorNodeActionHandlerAbstract;

/**
 * The local connections of the active project. Beside a node, the icons of the node actions that
 * plug-ins register for it (and that are enabled for it) are drawn; their tooltips join the node's.
 * Clicking such an icon, double-clicking the node or choosing the action in the context menu runs it.
 */
public class DatabaseNavigatorView extends NavigatorViewBase implements DBPProjectListener {

    public static final String VIEW_ID = DatabaseNavigatorView.class.getName();
    private static final String ACTION_BOUNDS = "nodeActionBounds";
    private static final int ICON_GAP = 4;

    @Override
    public DBNNode getRootNode() {
        DBPProject project = DBWorkbench.getPlatform().getWorkspace().getActiveProject();
        return getGlobalNavigatorModel().getProjectNode(project);
    }

    @Override
    public void createPartControl(Composite parent) {
        super.createPartControl(parent);
        Tree tree = getNavigatorViewer().getTree();
        tree.addListener(SWT.MeasureItem, this::measureItem);
        tree.addListener(SWT.PaintItem, this::paintItem);
        tree.addListener(SWT.MouseDown, event -> {
            TreeItem item = tree.getItem(new Point(event.x, event.y));
            if (event.button == 1 && item != null && item.getData(ACTION_BOUNDS) instanceof Rectangle bounds
                && bounds.contains(event.x, event.y) && item.getData() instanceof DBNNode node) {
                getEnabledActions(node).stream().findFirst().ifPresent(action -> action.handleNodeAction(node, false));
            }
        });
        DBWorkbench.getPlatform().getWorkspace().addProjectListener(this);
        updateTitle();
    }

    /** The node actions of plugin.xml that are registered for the node's type and enabled for it. */
    public List<NavigatorNodeActionHandlerAbstract> getEnabledActions(DBNNode node) {
        return PluginRegistry.getInstance().getNodeActions(node).stream().filter(action -> isEnabled(action, node)).toList();
    }

    private static boolean isEnabled(NavigatorNodeActionHandlerAbstract action, DBNNode node) {
        try {
            return action.isEnabledFor(node);
        } catch (RuntimeException e) {
            return false;
        }
    }

    private List<Image> getActionImages(Event event) {
        if (!(event.item.getData() instanceof DBNNode node)) {
            return List.of();
        }
        return getEnabledActions(node).stream().map(action -> action.getNodeActionIcon(node))
            .map(DBeaverIcons::getImage).filter(image -> image != null).toList();
    }

    private void measureItem(Event event) {
        for (Image image : getActionImages(event)) {
            event.width += image.getBounds().width + ICON_GAP;
        }
    }

    private void paintItem(Event event) {
        TreeItem item = (TreeItem) event.item;
        List<Image> images = getActionImages(event);
        if (images.isEmpty()) {
            item.setData(ACTION_BOUNDS, null);
            return;
        }
        GC gc = event.gc;
        Rectangle textBounds = item.getTextBounds(0);
        int x = textBounds.x + gc.textExtent(item.getText()).x + ICON_GAP;
        int start = x;
        int maxHeight = 0;
        for (Image image : images) {
            Rectangle size = image.getBounds();
            gc.drawImage(image, x, event.y + Math.max(0, (event.height - size.height) / 2));
            x += size.width + ICON_GAP;
            maxHeight = Math.max(maxHeight, size.height);
        }
        item.setData(ACTION_BOUNDS, new Rectangle(start, event.y, x - start, Math.max(event.height, maxHeight)));
    }

    @Override
    protected String getNodeToolTip(DBNNode node) {
        StringBuilder tip = new StringBuilder();
        if (node.getNodeDescription() != null) {
            tip.append(node.getNodeDescription());
        }
        for (NavigatorNodeActionHandlerAbstract action : getEnabledActions(node)) {
            String actionTip = action.getNodeActionToolTip(node);
            if (actionTip != null) {
                tip.append(tip.isEmpty() ? "" : "\n").append(actionTip);
            }
        }
        return tip.isEmpty() ? null : tip.toString();
    }

    @Override
    protected void fillContextMenu(IMenuManager manager) {
        DBNNode node = NavigatorUtils.getSelectedNode(getNavigatorViewer());
        if (node != null) {
            for (NavigatorNodeActionHandlerAbstract nodeAction : getEnabledActions(node)) {
                DBPImage icon = nodeAction.getNodeActionIcon(node);
                Image image = icon == null ? null : DBeaverIcons.getImage(icon);
                Action action = new Action(nodeAction.getNodeActionToolTip(node)) {
                    @Override
                    public void run() {
                        nodeAction.handleNodeAction(node, false);
                    }
                };
                if (image != null) {
                    action.setImageDescriptor(ImageDescriptor.createFromImage(image));
                }
                manager.add(action);
            }
            if (!manager.isEmpty()) {
                manager.add(new Separator());
            }
        }
        super.fillContextMenu(manager);
    }

    @Override
    protected void openNode(DBNNode node) {
        List<NavigatorNodeActionHandlerAbstract> actions = node == null ? List.of() : getEnabledActions(node);
        if (!actions.isEmpty()) {
            actions.getFirst().handleNodeAction(node, true);
        } else {
            super.openNode(node);
        }
    }

    /** Selects and reveals the node, expanding its parents. */
    public void showNode(DBNNode node) {
        TreeViewer viewer = getNavigatorViewer();
        viewer.refresh();
        viewer.setSelection(new StructuredSelection(node), true);
        viewer.reveal(node);
    }

    @Override
    public void handleActiveProjectChange(DBPProject oldValue, DBPProject newValue) {
        UIUtils.syncExec(() -> {
            if (getNavigatorViewer() != null && !getNavigatorViewer().getControl().isDisposed()) {
                getNavigatorTree().reloadTree(getRootNode());
                updateTitle();
            }
        });
    }

    private void updateTitle() {
        DBPProject project = DBWorkbench.getPlatform().getWorkspace().getActiveProject();
        setPartName("Database Navigator (" + (project == null ? "?" : project.getName()) + ")");
    }

    @Override
    public void dispose() {
        DBWorkbench.getPlatform().getWorkspace().removeProjectListener(this);
        super.dispose();
    }
}
