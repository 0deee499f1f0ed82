/*
 * Edits an authentication profile when its navigator node is opened. The profile's credentials are
 * resolved before the dialog is created. Changes are stored in the shared TBAuthConfiguration only
 * when the dialog ends with OK.
 */
package com.renritor.ui.tableau.actions;

import com.renritor.model.tableau.auth.TBAuthConfiguration;
import com.renritor.model.tableau.auth.TBAuthProfile;
import com.renritor.model.tableau.navigator.DBNTableauProfileNode;
import com.renritor.ui.tableau.internal.TableauUIMessages;
import com.renritor.ui.tableau.pref.TableauProfileEditDialog;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.navigator.DBNObjectNode;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.ui.navigator.INavigatorObjectManager;

/**
 * Navigator object manager
 */
public class NavigatorProfileManager implements INavigatorObjectManager {

    @Override
    public int getSupportedFeatures() {
        return 1;
    }

    @Override
    public void openObjectEditor(@NotNull IWorkbenchWindow window, @NotNull DBNObjectNode node) throws DBException {
        // The cast assumes the manager is registered only for DBNTableauProfileNode; any other
        // node type throws ClassCastException.
        TBAuthProfile profile = ((DBNTableauProfileNode) node).getNodeObject();
        // Resolves credentials first, so the dialog opens on a profile whose credentials are
        // already filled.
        profile.resolveCredentials();
        TableauProfileEditDialog dialog = new TableauProfileEditDialog(window.getShell(), profile);
        // Cancel skips the update, but any changes the dialog made to the profile object itself
        // stay in memory.
        if (dialog.open() == IDialogConstants.OK_ID) {
            try {
                TBAuthConfiguration.getConfiguration().updateProfile(profile);
            } catch (DBException ex) {
                // A save failure is shown to the user and not rethrown, so opening the node still
                // counts as done.
                DBWorkbench.getPlatformUI().showError(
                    TableauUIMessages.error_title,
                    TableauUIMessages.error_profile_save,
                    ex);
            }
        }
    }

}
