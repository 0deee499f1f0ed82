/*
 * Shows one Tableau data source connection node in a dialog with a read-only name field and a
 * table of the database connections associated with it. Buttons let the user link, unlink or open
 * the editor for a connection. The base dialog calls createObjectDetails while it builds its sash
 * form. Each table item carries its DBPDataSourceContainer as item data, and the buttons and
 * double-click read it back. A link or unlink that reports success refills the table through
 * fillAssociatedDataSources.
 */
package com.renritor.ui.tableau.pref;

import com.renritor.model.tableau.navigator.DBNTableauDataSourceConnectionNode;
import com.renritor.ui.tableau.actions.NavigatorHandlerAssociateDataSource;
import com.renritor.ui.tableau.internal.TableauUIMessages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.navigator.DBNDatabaseNode;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.runtime.ui.UIServiceConnections;
import org.jkiss.dbeaver.ui.DBeaverIcons;
import org.jkiss.dbeaver.ui.UIUtils;

public class TableauConnectionEditDialog extends TableauObjectEditDialog<DBNTableauDataSourceConnectionNode> {

    public TableauConnectionEditDialog(Shell parentShell, DBNTableauDataSourceConnectionNode object) {
        super(parentShell, object);
    }

    @Override
    protected void createObjectDetails(Composite detailsPanel) {
        Composite form = UIUtils.createComposite(detailsPanel, 1);
        UIUtils.createLabelText(form, TableauUIMessages.tableau_connection, getNode().getNodeDisplayName(), SWT.READ_ONLY | SWT.BORDER);

        Composite dsGroup = UIUtils.createTitledComposite(form, TableauUIMessages.database_connections, 1, GridData.FILL_BOTH);
        final Table dsTable = new Table(dsGroup, SWT.BORDER);
        dsTable.setLayoutData(new GridData(GridData.FILL_BOTH));

        Composite buttonsPanel = UIUtils.createComposite(dsGroup, 1);
        UIUtils.createDialogButton(buttonsPanel, TableauUIMessages.link_database_connection, SelectionListener.widgetSelectedAdapter(e -> {
            if (NavigatorHandlerAssociateDataSource.linkConnectionWithDataSource(getShell(), getNode())) {
                fillAssociatedDataSources(dsTable);
            }
        }));
        final Button unlinkButton = UIUtils.createDialogButton(buttonsPanel, TableauUIMessages.unlink_connection, SelectionListener.widgetSelectedAdapter(e -> {
            // The unlink button is enabled only while the selection index is 0 or more (see the
            // selection listener below), so getSelection()[0] has an element here.
            if (NavigatorHandlerAssociateDataSource.unlinkConnectionFromDataSource(getNode(), (DBPDataSourceContainer) dsTable.getSelection()[0].getData())) {
                fillAssociatedDataSources(dsTable);
            }
        }));
        // Both buttons start disabled because no row is selected yet.
        unlinkButton.setEnabled(false);
        final Button openButton = UIUtils.createDialogButton(buttonsPanel, TableauUIMessages.edit_connection, SelectionListener.widgetSelectedAdapter(e -> {
            openDataSourceEditor((DBPDataSourceContainer) dsTable.getSelection()[0].getData());
        }));
        openButton.setEnabled(false);

        // This first fill runs before the selection listener below is registered, so its synthetic
        // Selection event reaches no listener and the buttons keep the disabled state set above.
        fillAssociatedDataSources(dsTable);

        dsTable.addMouseListener(MouseListener.mouseDoubleClickAdapter(mouseEvent -> {
            // A double-click may land on empty table space with nothing selected, so the selection
            // is checked before it is indexed.
            if (dsTable.getSelectionCount() > 0) {
                openDataSourceEditor((DBPDataSourceContainer) dsTable.getSelection()[0].getData());
            }
        }));
        dsTable.addSelectionListener(SelectionListener.widgetSelectedAdapter(selectionEvent -> {
            boolean dsSelected = dsTable.getSelectionIndex() >= 0;
            unlinkButton.setEnabled(dsSelected);
            openButton.setEnabled(dsSelected);
        }));
    }

    private void openDataSourceEditor(DBPDataSourceContainer dataSourceContainer) {
        UIServiceConnections serviceConnections = DBWorkbench.getService(UIServiceConnections.class);
        // If the workbench has no connection UI service, nothing opens and no error is shown.
        if (serviceConnections != null) {
            // The class name of TableauDataSourcePreferencePage is passed with the container, so
            // the connection editor is asked to show this plugin's page.
            serviceConnections.openConnectionEditor(dataSourceContainer, TableauDataSourcePreferencePage.class.getName());
        }
    }

    private void fillAssociatedDataSources(Table dsTable) {
        dsTable.removeAll();
        DBNTableauDataSourceConnectionNode node = getNode();
        for (DBPDataSourceContainer dataSource : node.getAssociatedDataSources()) {
            TableItem item = new TableItem(dsTable, SWT.NONE);
            item.setText(dataSource.getName());
            // An icon is set only when the navigator model has a node for this container;
            // otherwise the row shows text only.
            DBNDatabaseNode dsNode = node.getModel().getNodeByObject(dataSource);
            if (dsNode != null) {
                item.setImage(DBeaverIcons.getImage(dsNode.getNodeIcon()));
            }
            item.setData(dataSource);
        }
        // removeAll drops the selection, and this empty Selection event makes the listener
        // recompute the button states, so they are disabled after every refill.
        dsTable.notifyListeners(SWT.Selection, new Event());
    }
}
