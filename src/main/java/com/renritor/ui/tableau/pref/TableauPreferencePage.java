/*
 * Shows the global Tableau authentication profiles in a two-column table, lets the user add,
 * remove, edit and test them, and keeps two on/off integration settings in the platform preference
 * store. The `profiles` list is the viewer's input: performDefaults fills it from
 * TBAuthConfiguration, and the toolbar handlers change it in place before refreshing the viewer.
 * Every add, delete or edit is written to TBAuthConfiguration at once, so pressing OK only saves
 * the two checkboxes. Profile editing goes through TableauProfileEditDialog via editProfile, and
 * the connection test runs in a progress context through testConnection.
 */
package com.renritor.ui.tableau.pref;

import com.renritor.model.tableau.auth.TBAuthConfiguration;
import com.renritor.model.tableau.auth.TBAuthProfile;
import com.renritor.ui.tableau.internal.TableauUIMessages;
import com.renritor.ui.tableau.view.TableauSitesView;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PartInitException;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.preferences.DBPPreferenceStore;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.ui.UIIcon;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.controls.ListContentProvider;
import org.jkiss.dbeaver.ui.preferences.AbstractPrefPage;
import org.jkiss.utils.CommonUtils;

public class TableauPreferencePage extends AbstractPrefPage implements IWorkbenchPreferencePage {

    private static final Log log = Log.getLog(TableauPreferencePage.class);

    public static final String PAGE_ID = "com.renritor.preferences.tableau";

    private TableViewer profilesViewer;
    /**
     * Backing list handed to the viewer as input; no sorter or filter is installed, so a table row
     * index equals the list index, which the remove handler relies on.
     */
    private final List<TBAuthProfile> profiles = new ArrayList<>();
    private Button tableauEnabledCheck;
    private Button autoAssocConnectionsCheck;

    /**
     * Despite the name, this reloads the profiles currently stored in TBAuthConfiguration and
     * clears the selection; the two checkboxes are not reset.
     */
    @Override
    protected void performDefaults() {
        profiles.clear();
        profiles.addAll(TBAuthConfiguration.getConfiguration().getGlobalProfiles());
        profilesViewer.refresh();
        profilesViewer.setSelection(StructuredSelection.EMPTY);
    }

    /**
     * Profiles are already saved by the toolbar actions, so only the checkbox states are stored
     * here; returning true lets the page close.
     */
    @Override
    public boolean performOk() {
        DBPPreferenceStore ps = DBWorkbench.getPlatform().getPreferenceStore();
        ps.setValue("tableau.enabled", tableauEnabledCheck.getSelection());
        ps.setValue("tableau.autoAssociateConnections", autoAssocConnectionsCheck.getSelection());
        return true;
    }

    /**
     * A null profile makes the dialog edit a fresh one; when editing, the dialog writes into the
     * given instance, so the returned object is the same one passed in. Returns null on cancel,
     * and the profile is then left unchanged because the dialog only copies its fields on OK.
     */
    private TBAuthProfile editProfile(TBAuthProfile profile) {
        TableauProfileEditDialog dialog = new TableauProfileEditDialog(getShell(), profile);
        if (dialog.open() == IDialogConstants.OK_ID) {
            return dialog.getValue();
        } else {
            return null;
        }
    }

    @Override
    protected Control createPreferenceContent(Composite parent) {
        DBPPreferenceStore ps = DBWorkbench.getPlatform().getPreferenceStore();
        Composite composite = UIUtils.createComposite(parent, 1);
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));

        // Integration settings
        Composite useGroup = UIUtils.createTitledComposite(composite, TableauUIMessages.settings, 2, GridData.FILL_HORIZONTAL, 300);
        tableauEnabledCheck = UIUtils.createCheckbox(useGroup, TableauUIMessages.integration_enabled, TableauUIMessages.integration_enabled_tip, false, 1);
        tableauEnabledCheck.setSelection(ps.getBoolean("tableau.enabled"));

        Composite profilesGroup = UIUtils.createTitledComposite(composite, TableauUIMessages.profiles, 2, GridData.FILL_BOTH, 300);

        profilesViewer = new TableViewer(profilesGroup, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL);
        final Table profilesTable = profilesViewer.getTable();
        profilesTable.setHeaderVisible(true);
        profilesTable.setLinesVisible(true);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        // Sizes the table to show the header plus eight rows before it scrolls.
        gd.heightHint = profilesTable.getHeaderHeight() + profilesTable.getItemHeight() * 8;
        profilesTable.setLayoutData(gd);

        TableViewerColumn nameColumn = new TableViewerColumn(profilesViewer, SWT.LEFT);
        nameColumn.getColumn().setText(TableauUIMessages.profile_name);
        nameColumn.getColumn().setWidth(200);
        nameColumn.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                TBAuthProfile tdProfile = (TBAuthProfile)element;
                return tdProfile.getName();
            }
        });

        TableViewerColumn siteURLColumn = new TableViewerColumn(profilesViewer, SWT.LEFT);
        siteURLColumn.getColumn().setText(TableauUIMessages.site_url);
        siteURLColumn.getColumn().setWidth(400);
        siteURLColumn.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                TBAuthProfile tdProfile = (TBAuthProfile) element;
                return CommonUtils.notEmpty(tdProfile.getSiteURL());
            }
        });

        profilesViewer.setContentProvider(new ListContentProvider());
        profilesViewer.setInput(profiles);

        // Double-clicking a row does the same as the Edit tool item.
        profilesViewer.addDoubleClickListener(event -> editSelectedProfile());

        ToolBar toolBar = new ToolBar(profilesGroup, SWT.VERTICAL);
        toolBar.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).create());

        UIUtils.createToolItem(toolBar, TableauUIMessages.profile_add, UIIcon.ADD,
            SelectionListener.widgetSelectedAdapter(e -> {
                // The new profile is saved to the configuration first and added to the table list
                // only if that succeeds, so a failed save leaves the table unchanged.
                TBAuthProfile profile = editProfile(null);
                if (profile != null) {
                    try {
                        TBAuthConfiguration.getConfiguration().addProfile(profile);
                    } catch (DBException ex) {
                        DBWorkbench.getPlatformUI().showError(
                            TableauUIMessages.error_title,
                            TableauUIMessages.error_profile_save,
                            ex);
                        return;
                    }
                    profiles.add(profile);
                    profilesViewer.refresh();
                }
            }));

        ToolItem btnRemoveProfile = UIUtils.createToolItem(toolBar, TableauUIMessages.profile_remove, UIIcon.DELETE,
            SelectionListener.widgetSelectedAdapter(e -> {
                // The Remove item is enabled only while a row is selected, so the index is not -1
                // here.
                int profileIndex = profilesViewer.getTable().getSelectionIndex();
                TBAuthProfile profile = profiles.get(profileIndex);
                if (!UIUtils.confirmAction(getShell(), TableauUIMessages.profile_delete_title, NLS.bind(TableauUIMessages.profile_delete_confirm, profile.getName()))) {
                    return;
                }

                try {
                    TBAuthConfiguration.getConfiguration().deleteProfile(profile);
                    profiles.remove(profileIndex);
                } catch (DBException ex) {
                    DBWorkbench.getPlatformUI().showError(
                        TableauUIMessages.error_title,
                        TableauUIMessages.error_profile_save,
                        ex);
                    return;
                }

                profilesViewer.refresh();
                // Keeps a nearby row selected: with three profiles, removing index 2 leaves size 2
                // and selects min(2, 1) = 1, the new last row; removing index 0 selects the
                // profile that moved up to index 0.
                profilesViewer.setSelection(profiles.isEmpty() ?
                    StructuredSelection.EMPTY :
                    new StructuredSelection(profiles.get(Math.min(profileIndex, profiles.size() - 1))));

            }));

        ToolItem btnEditProfile = UIUtils.createToolItem(toolBar, TableauUIMessages.profile_edit, UIIcon.EDIT, SelectionListener.widgetSelectedAdapter(e -> editSelectedProfile()));

        Composite buttonsGroup = UIUtils.createComposite(profilesGroup, 2);
        buttonsGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        UIUtils.createEmptyLabel(buttonsGroup, 1, 1).setLayoutData(new GridData(GridData.FILL_HORIZONTAL));


        Button btnTestConnection = UIUtils.createDialogButton(buttonsGroup, TableauUIMessages.test_connection,
            SelectionListener.widgetSelectedAdapter(event -> {
                // The selection is read on the UI thread before the forked, cancelable runnable
                // starts; the button is only enabled while something is selected.
                TBAuthProfile profile = (TBAuthProfile) profilesViewer.getStructuredSelection().getFirstElement();
                try {
                    UIUtils.getDialogRunnableContext().run(true, true, monitor -> {
                        String siteName = testConnection(monitor, profile);
                        DBWorkbench.getPlatformUI().showMessageBox(
                            TableauUIMessages.connection_success,
                            NLS.bind(TableauUIMessages.connection_success_message, siteName),
                            false
                        );
                    });
                } catch (InvocationTargetException e) {
                    DBWorkbench.getPlatformUI().showError(
                        TableauUIMessages.error_title,
                        TableauUIMessages.error_connection,
                        e.getTargetException());
                } catch (InterruptedException e) {
                    // ignore
                }
            }));

        // Disable buttons
        btnRemoveProfile.setEnabled(false);
        btnEditProfile.setEnabled(false);
        btnTestConnection.setEnabled(false);
        // Remove, Edit and Test Connection start disabled and are switched on and off together
        // whenever the selection changes.
        profilesViewer.addSelectionChangedListener(event -> {
            boolean hasSelection = !profilesViewer.getStructuredSelection().isEmpty();
            btnRemoveProfile.setEnabled(hasSelection);
            btnEditProfile.setEnabled(hasSelection);
            btnTestConnection.setEnabled(hasSelection);
        });

        // Config
        Composite configGroup = UIUtils.createTitledComposite(composite, TableauUIMessages.configuration, 2, GridData.FILL_HORIZONTAL, 300);
        autoAssocConnectionsCheck = UIUtils.createCheckbox(configGroup, TableauUIMessages.auto_associate, TableauUIMessages.auto_associate_tip, false, 1);
        autoAssocConnectionsCheck.setSelection(ps.getBoolean("tableau.autoAssociateConnections"));

        // The info label opens the Tableau sites view in the active workbench page.
        UIUtils.createInfoLabel(composite, TableauUIMessages.show_sites, () -> {
            try {
                UIUtils.getActiveWorkbenchWindow().getActivePage().showView(TableauSitesView.VIEW_ID);
            } catch (PartInitException e) {
                DBWorkbench.getPlatformUI().showError(
                    TableauUIMessages.error_title,
                    TableauUIMessages.error_view,
                    e);
            }
        });

        // Must run after the viewer is created, because performDefaults fills the list and
        // refreshes the viewer.
        performDefaults();

        return composite;
    }

    /**
     * Edits the first selected profile; a null selection returns early.
     */
    private void editSelectedProfile() {
        TBAuthProfile originalProfile = (TBAuthProfile) profilesViewer.getStructuredSelection().getFirstElement();
        if (originalProfile == null) {
            return;
        }

        try {
            // Credentials are resolved before the dialog opens so its fields show them; if loading
            // fails the error is shown, but editing still continues.
            originalProfile.resolveCredentials();
        } catch (DBException e) {
            DBWorkbench.getPlatformUI().showError(
                TableauUIMessages.error_title,
                TableauUIMessages.error_profile_load,
                e);
        }

        TBAuthProfile newProfile = editProfile(originalProfile);
        if (newProfile != null) {
            // The dialog returns the original instance, so indexOf finds its row and set puts the
            // same object back in place before it is saved.
            int profilePosition = profiles.indexOf(originalProfile);
            profiles.set(profilePosition, newProfile);
            try {
                TBAuthConfiguration.getConfiguration().updateProfile(newProfile);
            } catch (DBException ex) {
                DBWorkbench.getPlatformUI().showError(
                    TableauUIMessages.error_title,
                    TableauUIMessages.error_profile_save,
                    ex);
                return;
            }

            profilesViewer.refresh();
            // Reselects the edited profile after the refresh so the action buttons stay enabled.
            profilesViewer.setSelection(new StructuredSelection(newProfile));
        }
    }

    @Override
    public void init(IWorkbench workbench) {

    }

    private String testConnection(DBRProgressMonitor monitor, TBAuthProfile profile) throws InvocationTargetException {
        // Reports a single unit of work; the finally block always calls done, even when the test
        // throws.
        monitor.beginTask(TableauUIMessages.test_connection + " " + profile.getName(), 1);
        try {
            return profile.testConnection(monitor);
        } catch (DBException e) {
            // Wrapping lets the DBException leave the runnable, which may only throw
            // InvocationTargetException or InterruptedException.
            throw new InvocationTargetException(e);
        } finally {
            monitor.done();
        }
    }

}
