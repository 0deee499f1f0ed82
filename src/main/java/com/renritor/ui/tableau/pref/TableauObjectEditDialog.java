/*
 * Abstract base dialog for a Tableau navigator node, titled with the node's name. Its area is a
 * horizontal sash with subclass-built details in the first pane and a property tree in the second.
 * createDialogArea calls createObjectDetails before building the property pane, so the subclass's
 * controls come first. The properties are collected and loaded once, when the area is built.
 */
package com.renritor.ui.tableau.pref;

import com.renritor.model.tableau.navigator.DBNTableauAbstractNode;
import com.renritor.ui.tableau.internal.TableauUIMessages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.jkiss.dbeaver.model.navigator.DBNObjectNode;
import org.jkiss.dbeaver.runtime.properties.PropertyCollector;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.controls.CustomSashForm;
import org.jkiss.dbeaver.ui.dialogs.BaseDialog;
import org.jkiss.dbeaver.ui.properties.PropertyTreeViewer;

public abstract class TableauObjectEditDialog<NODE extends DBNTableauAbstractNode> extends BaseDialog {

    private final NODE node;
    private PropertyTreeViewer objectProps;

    public TableauObjectEditDialog(Shell parentShell, NODE node)
    {
        super(parentShell, node.getName(), null);
        this.node = node;
    }

    public NODE getNode() {
        return node;
    }

    @Override
    protected Composite createDialogArea(Composite parent)
    {
        final Composite dialogArea = super.createDialogArea(parent);

        Composite composite = UIUtils.createComposite(dialogArea, 1);
        GridData gd = new GridData(GridData.FILL_BOTH);
        // These hints give the dialog's content a preferred size of 700 by 500 pixels.
        gd.widthHint = 700;
        gd.heightHint = 500;
        composite.setLayoutData(gd);

        SashForm sashForm = new CustomSashForm(composite, SWT.HORIZONTAL);
        sashForm.setLayoutData(new GridData(GridData.FILL_BOTH));

        // Called before the property pane is added, so the subclass's controls become the sash's
        // first pane.
        createObjectDetails(sashForm);

        Composite propsGroup = UIUtils.createComposite(sashForm, 1);
        UIUtils.createControlLabel(propsGroup, TableauUIMessages.properties);
        objectProps = new PropertyTreeViewer(propsGroup, SWT.NONE);
        objectProps.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));

        updateObjectProperties();

        return dialogArea;
    }

    private void updateObjectProperties() {
        // A DBNObjectNode shows the properties of the object it wraps. Any other node shows its
        // own properties.
        Object object = node;
        if (node instanceof DBNObjectNode) {
            object = ((DBNObjectNode) node).getNodeObject();
        }
        PropertyCollector collector = new PropertyCollector(object, false);
        collector.collectProperties();
        objectProps.loadProperties(collector);
        // Columns are repacked after loading, so their widths fit the loaded values.
        objectProps.repackColumns();
    }

    protected abstract void createObjectDetails(Composite detailsPanel);

}
