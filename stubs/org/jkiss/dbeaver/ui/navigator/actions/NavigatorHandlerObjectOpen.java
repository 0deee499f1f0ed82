/* Stand-in for the host workbench's "open object" handler. */
package org.jkiss.dbeaver.ui.navigator.actions;

import org.eclipse.ui.*;
import org.jkiss.dbeaver.model.navigator.DBNDatabaseNode;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.ui.editors.entity.EntityEditor;

public class NavigatorHandlerObjectOpen {

    public static IEditorPart openEntityEditor(DBNDatabaseNode node, String defaultPageId, IWorkbenchWindow window) {
        try {
            // defaultPageId is ignored; the real handler uses it to choose the editor's opening
            // page.
            return window.getActivePage().openEditor(new EntityEditor.Input(node), EntityEditor.class.getName(), true, IWorkbenchPage.MATCH_INPUT);
        } catch (PartInitException e) {
            DBWorkbench.getPlatformUI().showError("Open object", "Cannot open " + node.getNodeDisplayName(), e);
            return null;
        }
    }
}
