/*
 * Property page for a database connection, where the element is adapted to DBPDataSourceContainer.
 * It lists the Tableau data source connections (TDSConnection) associated with that connection for
 * one chosen global auth profile. loadProfileList fills the combo from the global profiles and
 * selects the first. loadProfileConnections then clears the table, opens that profile's session
 * under a progress dialog, builds the association and refills the table on the UI thread. Link and
 * unlink go through NavigatorHandlerAssociateDataSource and update the table directly. A default
 * selection reveals the connection's node in TableauSitesView. performOk and performDefaults do
 * nothing, so every change here takes effect at once.
 */
package com.renritor.ui.tableau.pref;

import com.renritor.model.tableau.TBSession;
import com.renritor.model.tableau.TBUtils;
import com.renritor.model.tableau.auth.TBAuthConfiguration;
import com.renritor.model.tableau.auth.TBAuthProfile;
import com.renritor.model.tableau.navigator.DBNTableauAbstractNode;
import com.renritor.model.tableau.navigator.DBNTableauDataSourceConnectionNode;
import com.renritor.model.tableau.navigator.DBNTableauRootNode;
import com.renritor.model.tableau.tds.TDSConnection;
import com.renritor.ui.tableau.actions.NavigatorHandlerAssociateDataSource;
import com.renritor.ui.tableau.actions.NavigatorHandlerShowPreferences;
import com.renritor.ui.tableau.internal.TableauUIMessages;
import com.renritor.ui.tableau.view.TableauSitesView;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.navigator.DBNNode;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.navigator.dialogs.ObjectBrowserDialog;
import org.jkiss.dbeaver.ui.preferences.AbstractPrefPage;

public class TableauDataSourcePreferencePage extends AbstractPrefPage implements IWorkbenchPropertyPage {

    private static final Log log = Log.getLog(TableauDataSourcePreferencePage.class);

    /**
     * Set by the workbench through setElement. getDataSource dereferences it, so it must be set
     * before any connections are loaded.
     */
    private IAdaptable element;
    private Table conTable;
    private Combo profileCombo;
    /**
     * Filled in the same order as the combo items, so a combo index is also an index into this
     * list.
     */
    private List<TBAuthProfile> allProfiles;
    private TBAuthProfile selectedProfile;

    public TableauDataSourcePreferencePage() {
    }

    @Override
    protected void performDefaults() {
    }

    @Override
    public boolean performOk() {
        return true;
    }

    @Override
    protected Control createPreferenceContent(Composite parent) {
        Composite placeholder = UIUtils.createComposite(parent, 3);
        placeholder.setLayoutData(new GridData(GridData.FILL_BOTH));

        profileCombo = UIUtils.createLabelCombo(placeholder, TableauUIMessages.profile, SWT.DROP_DOWN | SWT.READ_ONLY);
        profileCombo.addSelectionListener(SelectionListener.widgetSelectedAdapter(selectionEvent -> {
            // For example, choosing the second combo entry (index 1) selects allProfiles.get(1),
            // because loadProfileList adds the names in list order.
            selectedProfile = allProfiles.get(profileCombo.getSelectionIndex());
            loadProfileConnections();
        }));
        UIUtils.createDialogButton(placeholder, TableauUIMessages.settings, SelectionListener.widgetSelectedAdapter(selectionEvent -> {
            // The settings dialog may add or remove profiles. The reload resets the combo to the
            // first profile and refills the table from it.
            NavigatorHandlerShowPreferences.showPreferences(getShell());
            // Reload list of profiles
            loadProfileList();
        }));

        // The placeholder has three columns: the profile label, the combo and the settings button
        // fill the first row, and this group goes below them.
        Composite dsGroup = UIUtils.createTitledComposite(placeholder, TableauUIMessages.associated_connections, 1, GridData.FILL_BOTH, -1, 3);
        conTable = new Table(dsGroup, SWT.FULL_SELECTION | SWT.BORDER);
        conTable.setLayoutData(new GridData(GridData.FILL_BOTH));
        conTable.setHeaderVisible(true);

        UIUtils.createTableColumn(conTable, SWT.LEFT, TableauUIMessages.site);
        UIUtils.createTableColumn(conTable, SWT.LEFT, TableauUIMessages.data_source);
        UIUtils.createTableColumn(conTable, SWT.LEFT, TableauUIMessages.connection);

        Composite buttonsPanel = UIUtils.createComposite(dsGroup, 2);
        UIUtils.createDialogButton(buttonsPanel, TableauUIMessages.link_connection, SelectionListener.widgetSelectedAdapter(e -> {
            DBNTableauRootNode tbRootNode = TBUtils.getTableauProjectNode(DBWorkbench.getPlatform().getNavigatorModel());
            // The browser shows only Tableau nodes and TDSConnection objects. A cancel or any
            // other kind of node fails the instanceof check below and is ignored.
            DBNNode tbConNode = ObjectBrowserDialog.selectObject(
                getShell(), TableauUIMessages.select_connection, tbRootNode, null,
                new Class[] { DBNTableauAbstractNode.class }, new Class[] { TDSConnection.class }, null);
            if (tbConNode instanceof DBNTableauDataSourceConnectionNode) {
                // The link is made against the registry's own container for this id, not the
                // adapted element.
                if (NavigatorHandlerAssociateDataSource
                    .linkConnectionWithDataSource((DBNTableauDataSourceConnectionNode) tbConNode, getRealDataSource()))
                {
                    // The whole list is reloaded so the new association appears under the current
                    // profile.
                    loadProfileConnections();
                }
            }
        }));
        final Button unlinkButton = UIUtils.createDialogButton(buttonsPanel, TableauUIMessages.unlink_connection, SelectionListener.widgetSelectedAdapter(e -> {
            // Unlink is enabled only while a row is selected, so index 0 exists.
            TableItem selectedItem = conTable.getSelection()[0];
            if (!(selectedItem.getData() instanceof TDSConnection)) {
                return;
            }
            TDSConnection tdsConnection = (TDSConnection) selectedItem.getData();
            // The connection's name is bound into the confirmation text. Declining leaves
            // everything unchanged.
            if (!UIUtils.confirmAction(getShell(), TableauUIMessages.unlink_connection, NLS.bind(TableauUIMessages.unlink_confirm, tdsConnection.getName()))) {
                return;
            }
            try {
                DBNTableauRootNode tbRootNode = TBUtils.getTableauProjectNode(DBWorkbench.getPlatform().getNavigatorModel());
                // The node lookup runs on the UI thread with a monitor that reports no progress.
                DBNTableauDataSourceConnectionNode connectionNode = tbRootNode.findConnectionNode(new VoidProgressMonitor(), tdsConnection);
                if (connectionNode != null) {
                    if (NavigatorHandlerAssociateDataSource.unlinkConnectionFromDataSource(connectionNode, getRealDataSource())) {
                        // Only the unlinked row is removed instead of reloading. The table is
                        // single-select, so the selection event then finds nothing selected and
                        // disables unlink.
                        selectedItem.dispose();
                        conTable.notifyListeners(SWT.Selection, new Event());
                    }
                }
            } catch (DBException ex) {
                DBWorkbench.getPlatformUI().showError(TableauUIMessages.error_title, TableauUIMessages.error_unlink, ex);
            }
        }));
        unlinkButton.setEnabled(false);

        conTable.addMouseListener(MouseListener.mouseDoubleClickAdapter(mouseEvent -> {
        }));
        // A default selection, such as a double-click or Enter on a row, opens the Tableau sites
        // view and selects that connection's node in its tree.
        conTable.addSelectionListener(SelectionListener.widgetDefaultSelectedAdapter(selectionEvent -> {
            try {
                TableItem selectedItem = conTable.getSelection()[0];
                if (!(selectedItem.getData() instanceof TDSConnection)) {
                    return;
                }
                TDSConnection tdsConnection = (TDSConnection) selectedItem.getData();
                // showView opens or activates the view by its id, and the result is cast to
                // TableauSitesView.
                TableauSitesView tbView = (TableauSitesView) UIUtils.getActiveWorkbenchWindow().getActivePage().showView(TableauSitesView.VIEW_ID);
                if (tbView != null) {
                    // The tree search is deferred with asyncExec, so it runs after this listener
                    // returns.
                    UIUtils.asyncExec(() -> showConnectionInView(tdsConnection, tbView));
                }
            } catch (Exception e) {
                DBWorkbench.getPlatformUI().showError(TableauUIMessages.error_title, TableauUIMessages.error_view, e);
            }
        }));
        // A plain selection change only toggles the unlink button.
        conTable.addSelectionListener(SelectionListener.widgetSelectedAdapter(selectionEvent -> {
            boolean dsSelected = conTable.getSelectionIndex() >= 0;
            unlinkButton.setEnabled(dsSelected);
        }));

        loadProfileList();

        performDefaults();

        return placeholder;
    }

    /**
     * Looks up the container by the adapted element's id in that element's registry, so link and
     * unlink act on the registered instance.
     */
    private DBPDataSourceContainer getRealDataSource() {
        final DBPDataSourceContainer dataSource = getDataSource();
        return dataSource.getRegistry().getDataSource(dataSource.getId());
    }

    private void showConnectionInView(final TDSConnection tdsConnection, final TableauSitesView tbView) {
        try {
            // The node search runs with the progress monitor. The tree selection is applied
            // through syncExec because it touches widgets. A DBException is wrapped so it leaves
            // the runnable and reaches the error dialog below.
            UIUtils.runInProgressService(monitor -> {
                DBNTableauRootNode rootNode = (DBNTableauRootNode) tbView.getNavigatorTree().getModel();
                try {
                    DBNTableauDataSourceConnectionNode conNode = rootNode.findConnectionNode(monitor, tdsConnection);
                    if (conNode != null) {
                        UIUtils.syncExec(() -> tbView.getNavigatorViewer().setSelection(new StructuredSelection(conNode)));
                    }
                } catch (DBException e) {
                    throw new InvocationTargetException(e);
                }
            });
        } catch (Exception e) {
            DBWorkbench.getPlatformUI().showError(TableauUIMessages.error_title, TableauUIMessages.error_view, e);
        }
    }

    /**
     * With no profiles the combo and table stay empty.
     */
    private void loadProfileList() {
        // The fetched list replaces the previous one, keeping the combo and allProfiles in step.
        allProfiles = TBAuthConfiguration.getConfiguration().getGlobalProfiles();

        profileCombo.removeAll();
        for (TBAuthProfile profile : allProfiles) {
            profileCombo.add(profile.getName());
        }
        // When profiles exist, the first is selected in both the combo and selectedProfile before
        // its connections are loaded.
        if (allProfiles.size() > 0) {
            profileCombo.select(0);
            selectedProfile = allProfiles.get(0);

            loadProfileConnections();
        }
    }

    private void loadProfileConnections() {
        conTable.removeAll();
        // The empty Selection event disables unlink while the table is empty during the reload.
        conTable.notifyListeners(SWT.Selection, new Event());

        try {
            UIUtils.runInProgressDialog(monitor -> {
                try {
                    fillAssociatedConnections(monitor, selectedProfile);
                } catch (DBException e) {
                    // A DBException from opening the session or building the association is
                    // wrapped, because the runnable may only throw InvocationTargetException.
                    throw new InvocationTargetException(e);
                }
            });
        } catch (Exception e) {
            DBWorkbench.getPlatformUI().showError(TableauUIMessages.error_title, TableauUIMessages.error_site_load, e);
        }
    }

    private void fillAssociatedConnections(DBRProgressMonitor monitor, TBAuthProfile profile) throws DBException {
        final DBPDataSourceContainer ds = getDataSource();
        // Getting the session happens inside the progress runnable, so any wait shows in the
        // progress dialog.
        final TBSession session = profile.getSession(monitor);

        TBUtils.DataSourceAssociation dsa = new TBUtils.DataSourceAssociation(monitor, session, ds);

        final List<TDSConnection> connectionList = dsa.getConnectionList();
        // Widgets are filled through syncExec, because this method runs inside the progress
        // runnable.
        UIUtils.syncExec(() -> {
            conTable.removeAll();
            for (TDSConnection connection : connectionList) {
                // A connection is shown only if the auth profile of its data source's session
                // equals the profile being loaded.
                if (connection.getDataSource().getSession().getAuthProfile().equals(profile)) {
                    createConnectionItem(connection);
                }
            }
            UIUtils.packColumns(conTable, true);
        });

    }

    private void createConnectionItem(TDSConnection connection) {
        // The TDSConnection is stored as item data. The unlink and default-selection listeners
        // read it back after an instanceof check.
        TableItem item = new TableItem(conTable, SWT.NONE);
        item.setData(connection);
        // The texts fill the site, data source and connection columns in the order the headers
        // were created.
        item.setText(0, connection.getDataSource().getSite().getName());
        item.setText(1, connection.getDataSource().getName());
        item.setText(2, connection.getCaption());
    }

    private DBPDataSourceContainer getDataSource() {
        return element.getAdapter(DBPDataSourceContainer.class);
    }

    @Override
    public IAdaptable getElement()
    {
        return element;
    }

    @Override
    public void setElement(IAdaptable element)
    {
        this.element = element;
    }

}
