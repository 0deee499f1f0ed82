/* Stand-in for the host workbench's object browser dialog: plain replacement so the plug-in runs outside the host. */
package org.jkiss.dbeaver.ui.navigator.dialogs;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jkiss.dbeaver.model.DBIcon;
import org.jkiss.dbeaver.model.navigator.DBNNode;
import org.jkiss.dbeaver.model.navigator.DBNObjectNode;
import org.jkiss.dbeaver.ui.dialogs.BaseDialog;
import org.jkiss.dbeaver.ui.navigator.NavigatorUtils;
import org.jkiss.dbeaver.ui.navigator.database.DatabaseNavigatorTree;

/**
 * A tree from the given root. Only nodes of the allowed types are shown, nodes whose object is of
 * a leaf type are not expanded; OK is enabled, and the node returned, only when the chosen node's
 * object is of one of the result types.
 */
public class ObjectBrowserDialog extends BaseDialog {

    private final DBNNode rootNode;
    private final Class<?>[] allowedTypes;
    private final Class<?>[] resultTypes;
    private final Class<?>[] leafTypes;
    private DBNNode selectedNode;
    private DatabaseNavigatorTree navigatorTree;

    private ObjectBrowserDialog(Shell parentShell, String title, DBNNode rootNode, DBNNode selectedNode,
                                Class<?>[] allowedTypes, Class<?>[] resultTypes, Class<?>[] leafTypes) {
        super(parentShell, title, DBIcon.TREE_FOLDER);
        this.rootNode = rootNode;
        this.selectedNode = selectedNode;
        this.allowedTypes = allowedTypes;
        this.resultTypes = resultTypes;
        this.leafTypes = leafTypes;
    }

    public static DBNNode selectObject(Shell parentShell, String title, DBNNode rootNode, DBNNode selectedNode,
                                       Class<?>[] allowedTypes, Class<?>[] resultTypes, Class<?>[] leafTypes) {
        if (rootNode == null) {
            return null;
        }
        ObjectBrowserDialog dialog = new ObjectBrowserDialog(parentShell, title, rootNode, selectedNode, allowedTypes, resultTypes, leafTypes);
        return dialog.open() == IDialogConstants.OK_ID ? dialog.selectedNode : null;
    }

    private static boolean isInstance(Object object, Class<?>[] types) {
        if (object != null && types != null) {
            for (Class<?> type : types) {
                if (type.isInstance(object)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static Object getObject(DBNNode node) {
        return node instanceof DBNObjectNode objectNode ? objectNode.getNodeObject() : null;
    }

    private boolean isResult(DBNNode node) {
        return isInstance(getObject(node), resultTypes);
    }

    @Override
    protected Composite createDialogArea(Composite parent) {
        Composite composite = super.createDialogArea(parent);
        navigatorTree = new DatabaseNavigatorTree(composite, null, SWT.BORDER | SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL);
        navigatorTree.setFilters(
            node -> allowedTypes == null || allowedTypes.length == 0 || isInstance(node, allowedTypes),
            node -> isInstance(getObject(node), leafTypes));
        navigatorTree.reloadTree(rootNode);
        GridData gd = new GridData(GridData.FILL_BOTH);
        gd.widthHint = 450;
        gd.heightHint = 350;
        navigatorTree.getViewer().getControl().setLayoutData(gd);
        navigatorTree.getViewer().addSelectionChangedListener(event -> {
            DBNNode node = NavigatorUtils.getSelectedNode(event.getSelection());
            selectedNode = isResult(node) ? node : null;
            enableButton(IDialogConstants.OK_ID, selectedNode != null);
        });
        navigatorTree.getViewer().addDoubleClickListener(event -> {
            if (selectedNode != null) {
                okPressed();
            }
        });
        if (selectedNode != null) {
            navigatorTree.getViewer().setSelection(new StructuredSelection(selectedNode), true);
        }
        return composite;
    }

    @Override
    protected Control createContents(Composite parent) {
        Control contents = super.createContents(parent);
        enableButton(IDialogConstants.OK_ID, isResult(selectedNode));
        return contents;
    }
}
