/*
 * Displays a Tableau data source in a modal, resizable dialog with two tabs: read-only information
 * fields and a table of revisions. Both tabs are built once in createDialogArea. Revisions are
 * fetched under a progress dialog when the tab is created, and rows are inserted on the UI thread.
 * If the fetch fails, an error dialog is shown instead of rows.
 */
package com.renritor.ui.tableau.pref;

import com.renritor.model.tableau.TBDataSource;
import com.renritor.model.tableau.TBDataSourceRevision;
import com.renritor.ui.tableau.internal.TableauUIMessages;

import java.lang.reflect.InvocationTargetException;
import java.text.NumberFormat;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.ui.ShellUtils;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.dialogs.BaseDialog;
import org.jkiss.utils.CommonUtils;

public class TableauDataSourceEditDialog extends BaseDialog {

    private final TBDataSource dataSource;

    public TableauDataSourceEditDialog(Shell shell, TBDataSource dataSource)
    {
        super(shell, TableauUIMessages.data_source_edit, null);
        this.dataSource = dataSource;
        // The dialog is application-modal and resizable and has a close box; no minimize or
        // maximize flags are set.
        this.setShellStyle(SWT.TITLE | SWT.CLOSE | SWT.RESIZE | SWT.BORDER | SWT.APPLICATION_MODAL);
    }

    @Override
    protected Composite createDialogArea(Composite parent)
    {
        Composite composite = super.createDialogArea(parent);
        CTabFolder tabFolder = new CTabFolder(composite, SWT.TOP);
        tabFolder.setLayoutData(new GridData(GridData.FILL_BOTH));

        createInfoTab(tabFolder);
        createRevisions(tabFolder);
        // Index 0 is the information tab, because it is created first.
        tabFolder.setSelection(0);
        return composite;
    }

    private void createInfoTab(CTabFolder tabFolder) {
        CTabItem item = new CTabItem(tabFolder, SWT.NONE);
        item.setText(TableauUIMessages.information);
        // The panel's parent is the tab folder itself, because CTabItem.setControl only accepts a
        // control whose parent is that folder.
        final Composite infoPanel = UIUtils.createComposite(tabFolder, 2);
        UIUtils.createLabelText(infoPanel, TableauUIMessages.id, dataSource.getId(), SWT.READ_ONLY | SWT.BORDER);
        UIUtils.createLabelText(infoPanel, TableauUIMessages.name, dataSource.getName(), SWT.READ_ONLY | SWT.BORDER);
        UIUtils.createLabelText(infoPanel, TableauUIMessages.description, dataSource.getDescription(), SWT.READ_ONLY | SWT.BORDER);
        UIUtils.createLabelText(infoPanel, TableauUIMessages.created_at, dataSource.getCreatedAt(), SWT.READ_ONLY | SWT.BORDER);
        UIUtils.createLabelText(infoPanel, TableauUIMessages.updated_at, dataSource.getUpdatedAt(), SWT.READ_ONLY | SWT.BORDER);
        UIUtils.createLabelText(infoPanel, TableauUIMessages.project, dataSource.getProject().getName(), SWT.READ_ONLY | SWT.BORDER);
        // The web page row is added only for a non-empty URL. The label and the link are added
        // together, so the two-column grid stays aligned.
        if (!CommonUtils.isEmpty(dataSource.getWebpageURL())) {
            UIUtils.createControlLabel(infoPanel, TableauUIMessages.web_page);
            // The whole URL is wrapped in one anchor, so clicking anywhere on it passes the URL to
            // ShellUtils.launchProgram.
            UIUtils.createLink(infoPanel, "<a>" + dataSource.getWebpageURL() + "</a>", SelectionListener.widgetSelectedAdapter(selectionEvent -> ShellUtils.launchProgram(dataSource.getWebpageURL())));
        }

        item.setControl(infoPanel);
    }


    private void createRevisions(CTabFolder tabFolder) {
        CTabItem item = new CTabItem(tabFolder, SWT.NONE);
        item.setText(TableauUIMessages.revisions);
        final Composite revPanel = UIUtils.createComposite(tabFolder, 1);
        revPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
        final Table revTable = new Table(revPanel, SWT.FULL_SELECTION | SWT.BORDER);
        revTable.setLayoutData(new GridData(GridData.FILL_BOTH));
        revTable.setHeaderVisible(true);
        // The column order here (number, time, publisher, size) must match the setText indices 0
        // to 3 used in loadRevisions.
        UIUtils.createTableColumn(revTable, SWT.LEFT, TableauUIMessages.number);
        UIUtils.createTableColumn(revTable, SWT.LEFT, TableauUIMessages.time);
        UIUtils.createTableColumn(revTable, SWT.LEFT, TableauUIMessages.publisher);
        UIUtils.createTableColumn(revTable, SWT.LEFT, TableauUIMessages.size);

        loadRevisions(revTable);

        item.setControl(revPanel);
    }

    private void loadRevisions(Table revTable) {
        try {
            // The fetch runs inside the progress runnable with its monitor. The table is touched
            // only inside syncExec, because SWT widgets may only be used on the UI thread.
            UIUtils.runInProgressDialog(monitor -> {
                try {
                    List<TBDataSourceRevision> revisions = dataSource.getRevisions(monitor);
                    UIUtils.syncExec(() -> {
                        for (TBDataSourceRevision rev : revisions) {
                            TableItem item = new TableItem(revTable, SWT.NONE);
                            item.setData(rev);
                            item.setText(0, rev.getName());
                            item.setText(1, rev.getPublishedAt());
                            item.setText(2, rev.getPublisher());
                            // A null size shows the not-available message. Otherwise the size is
                            // formatted for the default locale, so 1234567 becomes "1,234,567" in
                            // an English locale.
                            item.setText(3, rev.getSize() == null ? TableauUIMessages.not_available : NumberFormat.getInstance().format(rev.getSize()));
                        }
                        UIUtils.packColumns(revTable);
                    });
                } catch (Exception e) {
                    // Any failure is wrapped, because the runnable can only throw
                    // InvocationTargetException. It then reaches the catch below.
                    throw new InvocationTargetException(e);
                }
            });
        } catch (InvocationTargetException e) {
            // If getRevisions fails, no rows have been added yet, so the tab stays empty behind
            // the error dialog.
            DBWorkbench.getPlatformUI().showError(TableauUIMessages.error_title, TableauUIMessages.error_revisions, e);
        }
    }

}
