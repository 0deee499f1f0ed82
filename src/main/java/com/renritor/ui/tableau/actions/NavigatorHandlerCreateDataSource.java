/*
 * Creates a new database connection from a TDS connection node, then links the node to that
 * connection. The selected node's TDSConnection supplies the driver and the server, port, database
 * and user values. The user names the new connection, and the resulting descriptor is added to the
 * project's registry. The new descriptor is then passed to NavigatorHandlerAssociateDataSource for
 * linking. Finally the new node is revealed in the navigator.
 */
package com.renritor.ui.tableau.actions;

import com.renritor.model.tableau.navigator.DBNTableauDataSourceConnectionNode;
import com.renritor.model.tableau.tds.TDSConnection;
import com.renritor.ui.tableau.internal.TableauUIMessages;

import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.HandlerUtil;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.app.DBPDataSourceRegistry;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.connection.DBPDriver;
import org.jkiss.dbeaver.model.navigator.DBNDatabaseNode;
import org.jkiss.dbeaver.model.navigator.DBNNode;
import org.jkiss.dbeaver.model.navigator.DBNUtils;
import org.jkiss.dbeaver.registry.DataSourceDescriptor;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.dialogs.EnterNameDialog;
import org.jkiss.dbeaver.ui.navigator.NavigatorUtils;
import org.jkiss.dbeaver.ui.navigator.actions.NavigatorHandlerObjectBase;
import org.jkiss.dbeaver.utils.RuntimeUtils;

public class NavigatorHandlerCreateDataSource extends NavigatorHandlerObjectBase {
    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        // Uses the first connection node found in the selection; if there is none, nothing
        // happens.
        DBNTableauDataSourceConnectionNode selectedConnectionNode = null;
        ISelection selection = HandlerUtil.getCurrentSelection(event);
        if (!selection.isEmpty() && selection instanceof IStructuredSelection) {
            for (Object obj : ((IStructuredSelection) selection)) {
                DBNNode node = RuntimeUtils.getObjectAdapter(obj, DBNNode.class);
                if (node instanceof DBNTableauDataSourceConnectionNode) {
                    selectedConnectionNode = (DBNTableauDataSourceConnectionNode) node;
                    break;
                }
            }
        }
        if (selectedConnectionNode == null) {
            return null;
        }
        Shell shell = HandlerUtil.getActiveShell(event);
        TDSConnection tdsConnection = selectedConnectionNode.getNodeObject();

        DBPDriver connectionDriver = tdsConnection.getConnectionDriver();
        // A null driver means the connection class has no usable driver. The user sees that class
        // name in an error box and no data source is created.
        if (connectionDriver == null) {
            UIUtils.showMessageBox(shell, TableauUIMessages.error_title, NLS.bind(TableauUIMessages.unsupported_connection, tdsConnection.getConnectionClass()), SWT.ICON_ERROR);
            return null;
        }

        // Reads the connection attributes by the keys "server", "port", "dbname" and "username". A
        // missing key yields null, and that null goes into the configuration below unchanged.
        Map<String, String> conProperties = tdsConnection.getProperties();
        String serverName = conProperties.get("server"); //$NON-NLS-1$
        String serverPort = conProperties.get("port"); //$NON-NLS-1$
        String dbName = conProperties.get("dbname"); //$NON-NLS-1$
        String userName = conProperties.get("username"); //$NON-NLS-1$

        // The server name is offered as the default connection name. A null result means the
        // dialog was cancelled, which aborts before anything is created.
        String conName = EnterNameDialog.chooseName(shell, TableauUIMessages.new_connection_name, serverName);
        if (conName == null) {
            return null;
        }

        DBPProject project = selectedConnectionNode.getOwnerProject();
        DBPDataSourceRegistry dataSourceRegistry = project.getDataSourceRegistry();
        DBPConnectionConfiguration configuration = new DBPConnectionConfiguration();
        configuration.setHostName(serverName);
        configuration.setHostPort(serverPort);
        configuration.setDatabaseName(dbName);
        configuration.setUserName(userName);

        // Builds the descriptor with an id generated from the driver. It is not yet registered;
        // addDataSource below does that.
        DataSourceDescriptor dataSource = (DataSourceDescriptor) dataSourceRegistry.createDataSource(
                DataSourceDescriptor.generateNewId(connectionDriver),
                connectionDriver,
                configuration);
        dataSource.setName(conName);
        // Credentials are not stored with the new connection.
        dataSource.setSavePassword(false);
        try {
            // If registration fails, the method shows the error and returns before linking, so no
            // link points to an unregistered data source.
            dataSourceRegistry.addDataSource(dataSource);
        } catch (DBException e) {
            DBWorkbench.getPlatformUI().showError(
                TableauUIMessages.error_title,
                TableauUIMessages.error_connection_create,
                e);
            return null;
        }

        // The boolean result is ignored. Link errors are shown inside that method, and the new
        // connection stays registered either way.
        NavigatorHandlerAssociateDataSource.linkConnectionWithDataSource(selectedConnectionNode, dataSource);

        // Reveals the new connection only if the navigator has a node for it.
        DBNDatabaseNode dsNode = DBNUtils.getNodeByObject(dataSource);
        if (dsNode != null) {
            NavigatorUtils.showNodeInNavigator(dsNode);
        }
        return null;
    }

}
