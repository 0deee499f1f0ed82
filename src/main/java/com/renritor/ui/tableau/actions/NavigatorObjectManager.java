/*
 * Opens the right viewer when a view or workbook query node is opened in the navigator. A TBView
 * goes to the system web browser at its URL. A TBWorkbookQuery on a DBNTableauWorkbookQueryNode
 * opens in TableauWorkbookQueryEditor. Other node objects are ignored.
 */
package com.renritor.ui.tableau.actions;

import com.renritor.model.tableau.TBView;
import com.renritor.model.tableau.TBWorkbookQuery;
import com.renritor.model.tableau.navigator.DBNTableauWorkbookQueryNode;
import com.renritor.ui.tableau.editor.TableauWorkbookQueryEditor;
import com.renritor.ui.tableau.editor.TableauWorkbookQueryEditorInput;
import com.renritor.ui.tableau.internal.TableauUIMessages;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.navigator.DBNObjectNode;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.navigator.INavigatorObjectManager;

/**
 * Navigator object manager
 */
public class NavigatorObjectManager implements INavigatorObjectManager {

    @Override
    public int getSupportedFeatures() {
        return 1;
    }

    @Override
    public void openObjectEditor(@NotNull IWorkbenchWindow window, @NotNull DBNObjectNode node) throws DBException {
        Object object = node.getNodeObject();
        if (object instanceof TBView) {
            UIUtils.openWebBrowser(((TBView) object).getViewURL());
        } else if (object instanceof TBWorkbookQuery && node instanceof DBNTableauWorkbookQueryNode) {
            try {
                // Matching by input means a query that is already open only brings its editor
                // forward.
                window.getActivePage().openEditor(
                    new TableauWorkbookQueryEditorInput((DBNTableauWorkbookQueryNode) node),
                    TableauWorkbookQueryEditor.class.getName(),
                    true, IWorkbenchPage.MATCH_INPUT);
            } catch (PartInitException e) {
                // The editor start failure is rethrown as DBException so the caller handles it
                // like other open errors.
                throw new DBException(TableauUIMessages.error_workbook_editor, e);
            }
        }
    }

}
