/* Stand-in for the host workbench's platform UI: message dialogs and standard error. */
package org.jkiss.dbeaver.runtime.ui;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.jkiss.dbeaver.utils.GeneralUtils;

public class DialogPlatformUI implements DBPPlatformUI {

    @Override
    public void showError(String title, String message, Throwable error) {
        String text = message;
        if (error != null) {
            error.printStackTrace();
            String detail = GeneralUtils.makeExceptionStatus(error).getMessage();
            text += detail.equals(message) ? "" : "\n\n" + detail;
        }
        showMessageBox(title, text, true);
    }

    @Override
    public void showMessageBox(String title, String message, boolean error) {
        System.err.println(title + ": " + message);
        Display display = Display.getDefault();
        display.syncExec(() -> MessageDialog.open(error ? MessageDialog.ERROR : MessageDialog.INFORMATION, display.getActiveShell(), title, message, SWT.NONE));
    }
}
