/*
 * Links a connection node from a TDS file to one of the project's data sources, and also provides
 * the matching unlink. The command handler takes the first selected connection node and asks the
 * user to pick a data source. The chosen data source and the node's TDSConnection are then passed
 * to TBUtils inside a progress service. Each path that reaches the end fires a REFRESH event on
 * the node so the navigator redraws it. Other handlers call the static methods directly when they
 * already have a data source.
 */
package com.renritor.ui.tableau.actions;

import com.renritor.model.tableau.TBUtils;
import com.renritor.model.tableau.navigator.DBNTableauDataSourceConnectionNode;
import com.renritor.ui.tableau.internal.TableauUIMessages;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.HandlerUtil;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.navigator.DBNEvent;
import org.jkiss.dbeaver.model.navigator.DBNNode;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.navigator.actions.NavigatorHandlerObjectBase;
import org.jkiss.dbeaver.ui.navigator.dialogs.SelectDataSourceDialog;
import org.jkiss.dbeaver.utils.RuntimeUtils;

public class NavigatorHandlerAssociateDataSource extends NavigatorHandlerObjectBase {
    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        // Scans the whole selection and stops at the first DBNTableauDataSourceConnectionNode, so
        // a mixed selection still works and any further connection nodes are ignored.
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
        // With no matching node the command quietly does nothing.
        if (selectedConnectionNode == null) {
            return null;
        }
        Shell shell = HandlerUtil.getActiveShell(event);
        linkConnectionWithDataSource(shell, selectedConnectionNode);

        return null;
    }

    /**
     * Returns false when the dialog is cancelled or no data source is chosen. Otherwise it returns
     * whatever the linking overload returns.
     */
    public static boolean linkConnectionWithDataSource(Shell shell, DBNTableauDataSourceConnectionNode selectedConnectionNode) {
        DBPProject project = selectedConnectionNode.getOwnerProject();
        SelectDataSourceDialog dataSourceDialog = new SelectDataSourceDialog(
            shell,
            project,
            null);
        // The null third argument is passed unchanged to SelectDataSourceDialog.
        if (dataSourceDialog.open() != IDialogConstants.OK_ID) {
            return false;
        }
        DBPDataSourceContainer dataSourceContainer = dataSourceDialog.getDataSource();
        if (dataSourceContainer == null) {
            return false;
        }
        return linkConnectionWithDataSource(selectedConnectionNode, dataSourceContainer);
    }

    /**
     * Runs the link in the workbench progress service. The lambda may throw only
     * InvocationTargetException, so a DBException is wrapped here and unwrapped again by
     * getTargetException for the error dialog.
     */
    public static boolean linkConnectionWithDataSource(DBNTableauDataSourceConnectionNode selectedConnectionNode, DBPDataSourceContainer dataSourceContainer) {
        try {
            UIUtils.runInProgressService(monitor -> {
                try {
                    TBUtils.linkDataSourceWithConnection(
                        monitor,
                        dataSourceContainer,
                        selectedConnectionNode.getNodeObject());
                } catch (DBException e) {
                    throw new InvocationTargetException(e);
                }
            });
        } catch (InvocationTargetException e) {
            DBWorkbench.getPlatformUI().showError(
                TableauUIMessages.error_title,
                TableauUIMessages.error_link,
                e.getTargetException());
        } catch (InterruptedException e) {
            // Cancellation returns false and skips the refresh event.
            return false;
        }
        // The node is both source and target of the REFRESH, so listeners redraw this node with
        // its new link state.
        selectedConnectionNode.getModel().fireNodeUpdate(selectedConnectionNode, selectedConnectionNode, DBNEvent.NodeChange.REFRESH);
        return true;
    }

    /**
     * Mirrors the linking method but calls TBUtils.unlinkDataSourceWithConnection. It uses the
     * same wrapping, the same cancellation result and the same refresh.
     */
    public static boolean unlinkConnectionFromDataSource(DBNTableauDataSourceConnectionNode node, DBPDataSourceContainer dataSourceContainer) {
        try {
            UIUtils.runInProgressService(monitor -> {
                try {
                    TBUtils.unlinkDataSourceWithConnection(
                        monitor,
                        dataSourceContainer,
                        node.getNodeObject());
                } catch (DBException e) {
                    throw new InvocationTargetException(e);
                }
            });
        } catch (InvocationTargetException e) {
            DBWorkbench.getPlatformUI().showError(
                TableauUIMessages.error_title,
                TableauUIMessages.error_unlink,
                e.getTargetException());
        } catch (InterruptedException e) {
            return false;
        }
        node.getModel().fireNodeUpdate(node, node, DBNEvent.NodeChange.REFRESH);
        return true;
    }

}
