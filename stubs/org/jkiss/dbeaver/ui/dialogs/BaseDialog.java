/* Stand-in for the host workbench's base dialog: plain replacement so the plug-in runs outside the host. */
package org.jkiss.dbeaver.ui.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.jkiss.dbeaver.model.DBPImage;
import org.jkiss.dbeaver.ui.DBeaverIcons;

/** A resizable dialog whose title and icon go on its shell; the dialog area has a one-column GridLayout. */
public class BaseDialog extends Dialog {

    private final String title;
    private final DBPImage icon;

    public BaseDialog(Shell parentShell, String title, DBPImage icon) {
        super(parentShell);
        this.title = title;
        this.icon = icon;
    }

    @Override
    protected boolean isResizable() {
        return true;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        if (title != null) {
            shell.setText(title);
        }
        if (icon != null) {
            shell.setImage(DBeaverIcons.getImage(icon));
        }
    }

    @Override
    protected Composite createDialogArea(Composite parent) {
        return (Composite) super.createDialogArea(parent);
    }

    protected void enableButton(int id, boolean enabled) {
        Button button = getButton(id);
        if (button != null && !button.isDisposed()) {
            button.setEnabled(enabled);
        }
    }
}
