/*
 * Opens the matching editor when a Tableau data-source node is activated in the navigator.
 * Connection nodes get an edit dialog. Relation nodes are routed by connection class and
 * custom-query flag to one of three paths: an Excel sheet read through a temporary file-based data
 * source, a custom SQL editor, or a table looked up in an associated database connection. The two
 * lookup paths connect first if needed, then hand off to a background job that resolves the table,
 * finds its navigator node and opens the entity editor on the UI thread.
 */
package com.renritor.ui.tableau.actions;

import com.renritor.model.tableau.TBDataSource;
import com.renritor.model.tableau.TBUtils;
import com.renritor.model.tableau.navigator.DBNTableauConnectionRelationNode;
import com.renritor.model.tableau.navigator.DBNTableauDataSourceConnectionNode;
import com.renritor.model.tableau.tds.TDSConnection;
import com.renritor.model.tableau.tds.TDSObject;
import com.renritor.model.tableau.tds.TDSRelation;
import com.renritor.ui.tableau.editor.TableauCustomQueryEditor;
import com.renritor.ui.tableau.editor.TableauCustomQueryEditorInput;
import com.renritor.ui.tableau.internal.TableauUIMessages;
import com.renritor.ui.tableau.pref.TableauConnectionEditDialog;
import com.renritor.ui.tableau.pref.TableauObjectEditDialog;

import java.nio.file.Path;
import java.util.List;
import java.util.Locale;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.connection.DBPDriver;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.fs.DBFUtils;
import org.jkiss.dbeaver.model.navigator.DBNDatabaseNode;
import org.jkiss.dbeaver.model.navigator.DBNObjectNode;
import org.jkiss.dbeaver.model.runtime.AbstractJob;
import org.jkiss.dbeaver.model.runtime.DBRProgressListener;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.sql.parser.SQLIdentifierDetector;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.DBSObjectContainer;
import org.jkiss.dbeaver.registry.DataSourceProviderRegistry;
import org.jkiss.dbeaver.registry.DataSourceRegistry;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.runtime.ui.UIServiceConnections;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.navigator.INavigatorObjectManager;
import org.jkiss.dbeaver.ui.navigator.actions.NavigatorHandlerObjectOpen;
import org.jkiss.dbeaver.utils.GeneralUtils;
import org.jkiss.utils.CommonUtils;

public class TDSObjectManager implements INavigatorObjectManager {

    private static final Log log = Log.getLog(TDSObjectManager.class);

    @Override
    public int getSupportedFeatures() {
        return 1;
    }

    @Override
    public void openObjectEditor(IWorkbenchWindow window, DBNObjectNode node) throws DBException
    {
        // Every node routed here must carry a TDSObject, because this cast runs before any of the
        // type checks below.
        TDSObject object = (TDSObject) node.getNodeObject();

        // Connection nodes are handled by the dialog alone and never reach the relation routing
        // below.
        if (node instanceof DBNTableauDataSourceConnectionNode dscn) {
            TableauObjectEditDialog dialog = new TableauConnectionEditDialog(window.getShell(), dscn);
            if (dialog.open() == IDialogConstants.OK_ID) {
            }
            return;
        }
        // The order of checks matters. Excel-direct relations that are not custom queries are
        // taken before the supported check, so they open even on a connection reported as
        // unsupported. Custom queries on supported connections go to the SQL editor, and
        // everything else goes to the table lookup. Objects that are not relations get no action.
        if (object instanceof TDSRelation relation) {
            // Relation objects are expected only on relation nodes, so this cast relies on that
            // pairing.
            DBNTableauConnectionRelationNode relationNode = (DBNTableauConnectionRelationNode) node;
            if ("excel-direct".equals(relation.getConnection().getConnectionClass())&& !relation.isCustomSQL()) {
                openExcelTableEditor(window, relationNode, relation);
            } else if (!relation.getConnection().isSupported()) {
                DBWorkbench.getPlatformUI().showError(TableauUIMessages.error_title, NLS.bind(TableauUIMessages.unsupported_connection, relation.getConnection().getConnectionClass()));
                return;
            } else if (relation.isCustomSQL()){
                openCustomSQLEditor(window, relationNode, relation);
            } else {
                openTableEditor(window, relationNode, relation);
            }
        }

    }

    private void openExcelTableEditor(IWorkbenchWindow window, DBNTableauConnectionRelationNode node, TDSRelation relation) throws DBException {
        TDSConnection connection = relation.getConnection();
        String fileName = connection.getProperties().get("filename");
        // The name must end in .xlsx or .xls, compared in Locale.ROOT lower case, so "Sales.XLSX"
        // passes under any default locale. A missing name or any other extension throws.
        if (CommonUtils.isEmpty(fileName) || (!fileName.toLowerCase(Locale.ROOT).endsWith(".xlsx") && !fileName.toLowerCase(Locale.ROOT).endsWith(".xls"))) {
            throw new DBException(NLS.bind(TableauUIMessages.error_excel_file, connection.getCaption()));
        }

        // Open temp datasource and find the table
        TBDataSource tableauDataSource = connection.getDataSource();
        // Extraction runs under a progress monitor. A null path means there is nothing to open,
        // and the method returns without an error.
        Path file = UIUtils.runWithMonitor(monitor -> tableauDataSource.getEmbeddedFile(monitor, fileName));
        if (file == null) {
            return;
        }
        DBPDriver driver = DataSourceProviderRegistry.getInstance().findDriver("jdbc-files-ee:xlsx"); //$NON-NLS-1$
        if (driver == null) {
            throw new DBException(TableauUIMessages.error_excel_driver);
        }
        DBPConnectionConfiguration configuration = new DBPConnectionConfiguration();
        // The extracted file's path becomes the database name of the temporary connection, so the
        // file driver reads that workbook.
        configuration.setDatabaseName(DBFUtils.convertPathToString(file));

        // The temporary container is named after the extracted file and belongs to the node's
        // owner project.
        DBPDataSourceContainer dataSource = DBFUtils.createTemporaryDataSourceContainer(file.getFileName().toString(), node.getOwnerProject(), driver, configuration);
        if (dataSource == null) {
            return;
        }
        UIServiceConnections serviceConnections = DBWorkbench.getService(UIServiceConnections.class);
        if (serviceConnections == null) {
            return;
        }
        // This runs once the connection attempt finishes. The lookup is scheduled only on an OK
        // status, so failed or cancelled connects end silently.
        DBRProgressListener tableOpener = status -> {
            if (status.isOK()) {
                // Search for table
                ExcelTableFindJob job = new ExcelTableFindJob(dataSource.getDataSource(), node, window, file);
                job.schedule();
            }
        };
        // An already connected source calls the listener directly with OK, so both branches reach
        // the same lookup.
        if (dataSource.isConnected()) {
            tableOpener.onTaskFinished(Status.OK_STATUS);
        } else {
            serviceConnections.connectDataSource(dataSource, tableOpener);
        }
    }

    /**
     * Background job that turns the Tableau sheet reference into the table name exposed by the
     * file driver, resolves it in the "default" schema, and opens its editor.
     */
    private static class ExcelTableFindJob extends AbstractJob {
        private final DBPDataSource dataSource;
        private final DBNTableauConnectionRelationNode relationNode;
        private final IWorkbenchWindow window;
        private final Path file;

        ExcelTableFindJob(DBPDataSource dataSource, DBNTableauConnectionRelationNode relationNode, IWorkbenchWindow window, Path file) {
            super(TableauUIMessages.excel_table_finder);
            this.dataSource = dataSource;
            this.relationNode = relationNode;
            this.window = window;
            this.file = file;
        }

        @Override
        protected IStatus run(DBRProgressMonitor monitor) {
            try {
                TDSRelation relation = relationNode.getNodeObject();

                String sheetName = relation.getTable();
                // Brackets are stripped first and then a trailing $, so "[Orders$]" becomes
                // "Orders".
                if (sheetName.startsWith("[") && sheetName.endsWith("]")) {
                    sheetName = sheetName.substring(1, sheetName.length() - 1);
                }
                if (sheetName.endsWith("$")) {
                    sheetName = sheetName.substring(0, sheetName.length() - 1);
                }

                String fileName = file.getFileName().toString();
                // The expected table is the file's base name, an underscore and the sheet name,
                // e.g. "sales.xlsx" with sheet "Orders" gives "sales_Orders".
                String tableName = fileName.substring(0, fileName.lastIndexOf('.')) + "_" + sheetName;
                DBCExecutionContext context = DBUtils.getDefaultContext(dataSource, true);
                // The lookup uses no catalog and the fixed schema "default"; a miss is reported as
                // a missing sheet.
                DBSObject table = DBUtils.getObjectByPath(monitor, context, (DBSObjectContainer) dataSource, null, "default", tableName);
                if (table == null) {
                    throw new DBException(NLS.bind(TableauUIMessages.error_excel_sheet, sheetName, fileName));
                }
                // Pending data-source events are flushed before the navigator node lookup below,
                // but only when the registry is a DataSourceRegistry.
                if (dataSource.getContainer().getRegistry() instanceof DataSourceRegistry<?> registry) {
                    registry.flushDataSourceEvents();
                }

                DBNDatabaseNode tableNode = relationNode.getModel().getNodeByObject(monitor, table, true);
                if (tableNode == null) {
                    throw new DBException(NLS.bind(TableauUIMessages.error_excel_node, sheetName));
                }
                // The job runs off the UI thread, so the editor is opened through a synchronous UI
                // call.
                UIUtils.syncExec(() -> NavigatorHandlerObjectOpen.openEntityEditor(tableNode, null, window));
            } catch (DBException e) {
                // A DBException becomes an error status that the job framework reports; other
                // exceptions are not caught here.
                return GeneralUtils.makeExceptionStatus(e);
            }
            return Status.OK_STATUS;
        }
    }

    /**
     * Finds the database connections linked to the Tableau connection. If there are none, it asks
     * the user to link one through the parent node and queries again. Declining or still having
     * none ends the method.
     */
    private void openTableEditor(IWorkbenchWindow window, DBNTableauConnectionRelationNode node, TDSRelation relation) {
        // Find associated connections
        List<DBPDataSourceContainer> associatedDataSources = TBUtils.getAssociatedDataSources(node.getOwnerProject().getDataSourceRegistry(), relation.getConnection());
        if (associatedDataSources.isEmpty()) {
            if (!NavigatorHandlerAssociateDataSource.linkConnectionWithDataSource(
                window.getShell(),
                node.getParentNode())
            ) {
                return;
            }
            associatedDataSources = TBUtils.getAssociatedDataSources(node.getOwnerProject().getDataSourceRegistry(), relation.getConnection());
        }
        if (associatedDataSources.isEmpty()) {
            return;
        }
        // When several connections are linked, the first one in the list is used.
        final DBPDataSourceContainer dataSourceContainer = associatedDataSources.getFirst();
        UIServiceConnections serviceConnections = DBWorkbench.getService(UIServiceConnections.class);
        if (serviceConnections == null) {
            return;
        }
        DBRProgressListener tableOpener = status -> {
            // A failed or cancelled connect ends here without a lookup.
            if (!status.isOK()) {
                return;
            }
            DBPDataSource dataSource = dataSourceContainer.getDataSource();
            TableFindJob job = new TableFindJob(dataSource, node, window);
            job.schedule();
        };
        // Both branches end in the same listener, with an OK status passed directly when already
        // connected.
        if (!dataSourceContainer.isConnected()) {
            serviceConnections.connectDataSource(dataSourceContainer, tableOpener);
        } else {
            tableOpener.onTaskFinished(Status.OK_STATUS);
        }
    }

    /**
     * MATCH_INPUT activates an editor that is already open for an equal input instead of opening a
     * second one. A PartInitException is shown as an error dialog.
     */
    private void openCustomSQLEditor(IWorkbenchWindow window, DBNTableauConnectionRelationNode node, TDSRelation relation){
        try {
            IEditorInput editorInput = new TableauCustomQueryEditorInput(node);
            window.getActivePage().openEditor(editorInput, TableauCustomQueryEditor.class.getName(), true, IWorkbenchPage.MATCH_INPUT);
        } catch (PartInitException e) {
            DBWorkbench.getPlatformUI().showError(TableauUIMessages.error_query_editor, null, e);
        }
    }

    /**
     * Background job that parses the relation's bracket-quoted table name, resolves it in the
     * associated data source, and opens the entity editor for it.
     */
    private static class TableFindJob extends AbstractJob {
        private final DBPDataSource dataSource;
        private final DBNTableauConnectionRelationNode relationNode;
        private final IWorkbenchWindow window;

        public TableFindJob(DBPDataSource dataSource, DBNTableauConnectionRelationNode relationNode, IWorkbenchWindow window) {
            super(TableauUIMessages.table_finder);
            this.dataSource = dataSource;
            this.relationNode = relationNode;
            this.window = window;
        }

        @Override
        protected IStatus run(DBRProgressMonitor monitor) {
            try {
                DBCExecutionContext context = DBUtils.getDefaultContext(dataSource, true);
                TDSRelation relation = relationNode.getNodeObject();
                String tableFQN = relation.getTable();
                // Square brackets are the only quote pair, and '.' is the separator, together with
                // the data source's SQL dialect.
                String[][] quoteStrings = new String[][] {{"[", "]"}};
                SQLIdentifierDetector id = new SQLIdentifierDetector(dataSource.getSQLDialect(), '.', quoteStrings);
                // Parts are read from the right: the last is the object, the one before it the
                // schema, and the third from last the catalog. "[db].[dbo].[Orders]" gives catalog
                // db, schema dbo and object Orders. "[Orders]" leaves schema and catalog null, and
                // any parts beyond three are ignored.
                String[] idParts = id.splitIdentifier(tableFQN);
                String objectName = DBUtils.getUnQuotedIdentifier(idParts[idParts.length - 1], quoteStrings);
                String schemaName = null;
                String catalogName = null;
                if (idParts.length > 1) {
                    schemaName = DBUtils.getUnQuotedIdentifier(idParts[idParts.length - 2], quoteStrings);
                }
                if (idParts.length > 2) {
                    catalogName = DBUtils.getUnQuotedIdentifier(idParts[idParts.length - 3], quoteStrings);
                }
                // The cast requires the data source to be an object container.
                DBSObject tableObject = DBUtils.getObjectByPath(monitor, context, (DBSObjectContainer) dataSource, catalogName, schemaName, objectName);
                if (tableObject == null) {
                    throw new DBException(NLS.bind(TableauUIMessages.error_table, tableFQN, dataSource.getContainer().getName()));
                }
                DBNDatabaseNode tableNode = relationNode.getModel().getNodeByObject(monitor, tableObject, true);
                // A missing navigator node is only logged and the job still returns OK, unlike a
                // missing table, which yields an error status.
                if (tableNode == null) {
                    log.error("Cannot find table node for " + tableObject);
                } else {
                    // Open entity editor
                    UIUtils.syncExec(() -> NavigatorHandlerObjectOpen.openEntityEditor(tableNode, null, window));
                }
            } catch (DBException e) {
                return GeneralUtils.makeExceptionStatus(e);
            }
            return Status.OK_STATUS;
        }
    }
}
