/*
 * Shows a workbook's source text in an XML editor. The handler acts only when exactly one workbook
 * node is selected and the window has an active page. It fetches the source through a monitor,
 * wraps it in TableauWorkbookSourceEditorInput, and opens it.
 */
package com.renritor.ui.tableau.actions;

import com.renritor.model.tableau.navigator.DBNTableauWorkbookNode;
import com.renritor.ui.tableau.editor.TableauWorkbookSourceEditorInput;
import com.renritor.ui.tableau.internal.TableauUIMessages;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.handlers.HandlerUtil;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.navigator.DBNNode;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.utils.RuntimeUtils;

public class NavigatorHandlerViewWorkbookSource extends AbstractHandler {

    /**
     * Id of the editor that opens the workbook source.
     */
    private static final String XML_EDITOR_ID = "org.jkiss.dbeaver.ui.editors.xml.XMLEditor";

    @Override
    public Object execute(ExecutionEvent event) {
        ISelection currentSelection = HandlerUtil.getCurrentSelection(event);
        // The pattern variable binds the selection for the size check. Selecting several objects,
        // or none, does nothing.
        if (!(currentSelection instanceof IStructuredSelection selection) || selection.size() != 1) {
            return null;
        }
        DBNNode node = RuntimeUtils.getObjectAdapter(selection.getFirstElement(), DBNNode.class);
        IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindow(event);
        // Checks the active page here because openEditor is called on it below.
        if (!(node instanceof DBNTableauWorkbookNode) || window == null || window.getActivePage() == null) {
            return null;
        }
        DBNTableauWorkbookNode workbookNode = (DBNTableauWorkbookNode) node;
        try {
            // The source is fetched inside runWithMonitor; a null result opens no editor and shows
            // no error.
            String source = UIUtils.runWithMonitor(monitor -> workbookNode.getNodeObject().getSource(monitor));
            if (source != null) {
                // MATCH_INPUT reuses an open editor whose input matches, so repeated calls on the
                // same workbook activate that editor instead of opening another.
                window.getActivePage().openEditor(
                        new TableauWorkbookSourceEditorInput(workbookNode, source),
                        NavigatorHandlerViewWorkbookSource.XML_EDITOR_ID,
                        true, IWorkbenchPage.MATCH_INPUT);
            }
        } catch (DBException | PartInitException e) {
            // Fetch failures and editor start failures both go to the same error dialog.
            DBWorkbench.getPlatformUI().showError(
                    TableauUIMessages.error_title,
                    TableauUIMessages.error_workbook_source,
                    e);
        }

        return null;
    }
}
