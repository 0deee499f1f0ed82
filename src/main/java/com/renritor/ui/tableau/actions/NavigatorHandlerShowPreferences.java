/*
 * Opens the workbench preferences dialog at this plugin's preference page. The command handler
 * passes the active shell to a static method, which other code can also call with any parent
 * shell.
 */
package com.renritor.ui.tableau.actions;

import com.renritor.ui.tableau.pref.TableauPreferencePage;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.HandlerUtil;
import org.jkiss.dbeaver.ui.UIUtils;

public class NavigatorHandlerShowPreferences extends AbstractHandler {


    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        showPreferences(HandlerUtil.getActiveShell(event));
        return null;
    }

    /**
     * Asks UIUtils for a preferences dialog limited to TableauPreferencePage.PAGE_ID.
     */
    public static void showPreferences(Shell parent) {
        UIUtils.showPreferencesFor(parent, null, new String[] {TableauPreferencePage.PAGE_ID});
    }

}
