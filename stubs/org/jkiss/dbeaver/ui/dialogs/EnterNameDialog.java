/* Stand-in for the host workbench's EnterNameDialog. */
package org.jkiss.dbeaver.ui.dialogs;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.widgets.Shell;
import org.jkiss.utils.CommonUtils;

public class EnterNameDialog {

    /** The name, trimmed, or null when cancelled; OK is off while the name is blank. */
    public static String chooseName(Shell parentShell, String title, String defaultValue) {
        InputDialog dialog = new InputDialog(parentShell, title, "Name", defaultValue, name -> name.isBlank() ? "" : null);
        return dialog.open() != InputDialog.OK || CommonUtils.isEmptyTrimmed(dialog.getValue()) ? null : dialog.getValue().trim();
    }
}
