/* Stand-in for the host workbench's platform UI: plain replacement so the plug-in runs outside the host (message dialogs plus standard error). */
package org.jkiss.dbeaver.runtime.ui;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.jkiss.dbeaver.ui.UIUtils;

/**
 * Errors and messages are printed on standard error and shown in a message dialog on the UI
 * thread (from any thread); without a display they are only printed.
 */
public class DialogPlatformUI implements DBPPlatformUI {

    @Override
    public void showError(String title, String message, Throwable error) {
        System.err.println("[ERROR] " + title + ": " + (message == null ? "" : message));
        if (error != null) {
            error.printStackTrace(System.err);
        }
        StringBuilder text = new StringBuilder(message == null ? "" : message);
        Throwable cause = error;
        while (cause != null && cause.getCause() != null && cause.getCause() != cause) {
            cause = cause.getCause();
        }
        if (cause != null) {
            String causeText = cause.getMessage() == null ? cause.getClass().getSimpleName() : cause.getMessage();
            if (!causeText.equals(message)) {
                text.append(text.isEmpty() ? "" : "\n\n").append(causeText);
            }
        }
        open(MessageDialog.ERROR, title, text.toString());
    }

    @Override
    public void showError(String title, String message) {
        showError(title, message, null);
    }

    @Override
    public void showMessageBox(String title, String message, boolean error) {
        System.err.println((error ? "[ERROR] " : "[INFO] ") + title + ": " + message);
        open(error ? MessageDialog.ERROR : MessageDialog.INFORMATION, title, message);
    }

    private static void open(int kind, String title, String text) {
        Display display = findDisplay();
        if (display == null) {
            return;
        }
        display.syncExec(() -> {
            Shell shell = display.getActiveShell();
            if (shell == null) {
                IWorkbenchWindow window = UIUtils.getActiveWorkbenchWindow();
                shell = window == null ? null : window.getShell();
            }
            MessageDialog.open(kind, shell == null || shell.isDisposed() ? null : shell, title == null ? "" : title, text, SWT.NONE);
        });
    }

    private static Display findDisplay() {
        Display display = Display.getCurrent();
        if (display == null) {
            IWorkbenchWindow window = UIUtils.getActiveWorkbenchWindow();
            Shell shell = window == null ? null : window.getShell();
            display = shell == null || shell.isDisposed() ? null : shell.getDisplay();
        }
        return display == null || display.isDisposed() ? null : display;
    }
}
