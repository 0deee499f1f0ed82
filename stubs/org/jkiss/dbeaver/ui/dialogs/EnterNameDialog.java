/* Stand-in for the host workbench's name dialog: plain replacement so the plug-in runs outside the host. */
package org.jkiss.dbeaver.ui.dialogs;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.utils.CommonUtils;

/** Asks for a name; OK stays off while the name is blank. */
public class EnterNameDialog extends BaseDialog {

    private String name;

    private EnterNameDialog(Shell parentShell, String title, String value) {
        super(parentShell, title, null);
        this.name = value;
    }

    /** The entered name, trimmed, or null when cancelled. */
    public static String chooseName(Shell parentShell, String title, String defaultValue) {
        EnterNameDialog dialog = new EnterNameDialog(parentShell, title, defaultValue);
        return dialog.open() == IDialogConstants.OK_ID ? dialog.name.trim() : null;
    }

    @Override
    protected Composite createDialogArea(Composite parent) {
        Composite area = super.createDialogArea(parent);
        Composite composite = UIUtils.createComposite(area, 2);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.widthHint = 300;
        Text text = UIUtils.createLabelText(composite, "Name", name, SWT.BORDER, gd);
        text.selectAll();
        text.addModifyListener(e -> {
            name = text.getText();
            enableButton(IDialogConstants.OK_ID, !CommonUtils.isEmptyTrimmed(name));
        });
        return area;
    }

    @Override
    protected Control createButtonBar(Composite parent) {
        Control buttonBar = super.createButtonBar(parent);
        enableButton(IDialogConstants.OK_ID, !CommonUtils.isEmptyTrimmed(name));
        return buttonBar;
    }
}
