/* Stand-in for the host workbench's "open object" handler: plain replacement so the plug-in runs outside the host. */
package org.jkiss.dbeaver.ui.navigator.actions;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.jkiss.dbeaver.model.navigator.DBNDatabaseNode;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.editors.entity.EntityEditor;
import org.jkiss.dbeaver.ui.editors.entity.EntityEditorInput;

public class NavigatorHandlerObjectOpen {

    /** Opens (or activates) the entity editor of a database node; the page id is ignored (one page). */
    public static IEditorPart openEntityEditor(DBNDatabaseNode node, String defaultPageId, IWorkbenchWindow window) {
        if (window == null) {
            window = UIUtils.getActiveWorkbenchWindow();
        }
        try {
            IWorkbenchPage page = window.getActivePage();
            return page.openEditor(new EntityEditorInput(node), EntityEditor.ID, true, IWorkbenchPage.MATCH_INPUT);
        } catch (PartInitException | RuntimeException e) {
            DBWorkbench.getPlatformUI().showError("Open object", "Cannot open the editor of " + node.getNodeDisplayName(), e);
            return null;
        }
    }
}
