/* Stand-in for the host workbench's object browser dialog. */
package org.jkiss.dbeaver.ui.navigator.dialogs;

import java.util.Arrays;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.*;
import org.jkiss.dbeaver.model.DBIcon;
import org.jkiss.dbeaver.model.navigator.*;
import org.jkiss.dbeaver.ui.dialogs.BaseDialog;
import org.jkiss.dbeaver.ui.navigator.NavigatorUtils;
import org.jkiss.dbeaver.ui.navigator.database.DatabaseNavigatorTree;

/** OK only for a node whose object is of a result type. */
public class ObjectBrowserDialog extends BaseDialog {

    private final DBNNode rootNode;
    private final Class<?>[] resultTypes;
    private DBNNode selectedNode;
    private DatabaseNavigatorTree navigatorTree;

    private ObjectBrowserDialog(Shell parentShell, String title, DBNNode rootNode, Class<?>[] resultTypes) {
        super(parentShell, title, DBIcon.TREE_FOLDER);
        this.rootNode = rootNode;
        this.resultTypes = resultTypes;
    }

    /**
     * This stub ignores selectedNode, allowedTypes and leafTypes, so nothing starts selected and
     * no node is filtered or kept from expanding, unlike the host dialog, which applies all three.
     */
    public static DBNNode selectObject(Shell parentShell, String title, DBNNode rootNode, DBNNode selectedNode,
                                       Class<?>[] allowedTypes, Class<?>[] resultTypes, Class<?>[] leafTypes) {
        ObjectBrowserDialog dialog = new ObjectBrowserDialog(parentShell, title, rootNode, resultTypes);
        return dialog.open() == IDialogConstants.OK_ID ? dialog.selectedNode : null;
    }

    @Override
    protected Composite createDialogArea(Composite parent) {
        Composite composite = super.createDialogArea(parent);
        navigatorTree = new DatabaseNavigatorTree(composite, rootNode, SWT.BORDER | SWT.V_SCROLL);
        GridDataFactory.fillDefaults().grab(true, true).hint(450, 350).applyTo(navigatorTree.getViewer().getControl());
        navigatorTree.getViewer().addSelectionChangedListener(e -> selectedNode = NavigatorUtils.getSelectedNode(navigatorTree.getViewer()));
        return composite;
    }

    @Override
    protected void okPressed() {
        if (selectedNode instanceof DBNObjectNode node && Arrays.stream(resultTypes).anyMatch(type -> type.isInstance(node.getNodeObject()))) {
            super.okPressed();
        }
    }
}
