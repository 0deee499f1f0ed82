/* Stand-in for the host workbench's UIUtils. */
package org.jkiss.dbeaver.ui;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.*;
import org.eclipse.jface.operation.*;
import org.eclipse.jface.preference.*;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.*;
import org.eclipse.swt.widgets.*;
import org.eclipse.ui.*;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPImage;
import org.jkiss.dbeaver.model.runtime.*;
import org.jkiss.dbeaver.ui.app.PluginRegistry;
import org.jkiss.dbeaver.ui.controls.CustomSashForm;
import org.jkiss.utils.CommonUtils;

public class UIUtils {

    private static IWorkbenchWindow activeWindow;

    public static Composite createComposite(Composite parent, int columns) {
        return layout(new Composite(parent, SWT.NONE), columns, GridData.FILL_HORIZONTAL, -1, 1);
    }

    public static Composite createTitledComposite(Composite parent, String label, int columns, int gdStyle) {
        return createTitledComposite(parent, label, columns, gdStyle, -1, 1);
    }

    public static Composite createTitledComposite(Composite parent, String label, int columns, int gdStyle, int widthHint) {
        return createTitledComposite(parent, label, columns, gdStyle, widthHint, 1);
    }

    public static Composite createTitledComposite(Composite parent, String label, int columns, int gdStyle, int widthHint, int hSpan) {
        Group group = new Group(parent, SWT.NONE);
        group.setText(label);
        return layout(group, columns, gdStyle, widthHint, hSpan);
    }

    private static <T extends Control> T layout(T control, int columns, int gdStyle, int widthHint, int hSpan) {
        if (control instanceof Composite composite && columns > 0) {
            composite.setLayout(new GridLayout(columns, false));
        }
        GridData gd = new GridData(gdStyle);
        gd.widthHint = widthHint;
        gd.horizontalSpan = hSpan;
        if (control.getParent().getLayout() instanceof GridLayout) {
            control.setLayoutData(gd);
        }
        return control;
    }

    public static Label createControlLabel(Composite parent, String label) {
        Label control = new Label(parent, SWT.WRAP);
        control.setText(label);
        return control;
    }

    public static Text createLabelText(Composite parent, String label, String value, int style) {
        return createLabelText(parent, label, value, style, new GridData(GridData.FILL_HORIZONTAL));
    }

    public static Text createLabelText(Composite parent, String label, String value, int style, Object layoutData) {
        createControlLabel(parent, label);
        Text text = new Text(parent, style);
        text.setText(CommonUtils.notEmpty(value));
        text.setLayoutData(layoutData);
        return text;
    }

    public static Combo createLabelCombo(Composite parent, String label, int style) {
        createControlLabel(parent, label);
        return layout(new Combo(parent, style), 0, GridData.FILL_HORIZONTAL, -1, 1);
    }

    public static Button createCheckbox(Composite parent, String label, String tooltip, boolean checked, int hSpan) {
        Button button = createDialogButton(parent, SWT.CHECK, label, null);
        button.setToolTipText(tooltip);
        button.setSelection(checked);
        return layout(button, 0, SWT.NONE, -1, hSpan);
    }

    public static Button createRadioButton(Composite parent, String label, Object data, SelectionListener listener) {
        Button button = createDialogButton(parent, SWT.RADIO, label, listener);
        button.setData(data);
        return button;
    }

    public static Button createDialogButton(Composite parent, String label, SelectionListener listener) {
        return createDialogButton(parent, SWT.PUSH, label, listener);
    }

    private static Button createDialogButton(Composite parent, int style, String label, SelectionListener listener) {
        Button button = new Button(parent, style);
        button.setText(label);
        if (listener != null) {
            button.addSelectionListener(listener);
        }
        return button;
    }

    public static ToolItem createToolItem(ToolBar toolBar, String tip, DBPImage icon, SelectionListener listener) {
        ToolItem item = new ToolItem(toolBar, SWT.PUSH);
        item.setToolTipText(tip);
        item.setImage(DBeaverIcons.getImage(icon));
        item.addSelectionListener(listener);
        return item;
    }

    public static Label createEmptyLabel(Composite parent, int hSpan, int vSpan) {
        Label label = new Label(parent, SWT.NONE);
        label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, hSpan, vSpan));
        return label;
    }

    public static Label createInfoLabel(Composite parent, String text, int gdStyle, int hSpan) {
        return layout(createControlLabel(parent, text), 0, gdStyle, 300, hSpan);
    }

    public static Link createInfoLabel(Composite parent, String text, Runnable linkHandler) {
        return createLink(parent, text, SelectionListener.widgetSelectedAdapter(e -> linkHandler.run()));
    }

    public static Link createLink(Composite parent, String text, SelectionListener listener) {
        Link link = new Link(parent, SWT.NONE);
        link.setText(text);
        link.addSelectionListener(listener);
        return link;
    }

    public static TableColumn createTableColumn(Table table, int style, String text) {
        TableColumn column = new TableColumn(table, style);
        column.setText(text);
        return column;
    }

    public static void packColumns(Table table) {
        packColumns(table, false);
    }

    public static void packColumns(Table table, boolean fit) {
        int spare = table.getClientArea().width;
        TableColumn last = null;
        for (TableColumn column : table.getColumns()) {
            column.pack();
            spare -= column.getWidth();
            last = column;
        }
        if (fit && last != null && spare > 0) {
            last.setWidth(last.getWidth() + spare);
        }
    }

    public static SashForm createPartDivider(IWorkbenchPart workbenchPart, Composite parent, int style) {
        return new CustomSashForm(parent, style);
    }

    public static void resizeShell(Shell shell) {
        Point size = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        shell.setSize(Math.max(shell.getSize().x, size.x), Math.max(shell.getSize().y, size.y));
    }

    public static boolean confirmAction(Shell shell, String title, String question) {
        boolean[] result = new boolean[1];
        syncExec(() -> result[0] = MessageDialog.openQuestion(parentShell(shell), title, question));
        return result[0];
    }

    public static void showMessageBox(Shell shell, String title, String info, int swtIcon) {
        int kind = (swtIcon & SWT.ICON_ERROR) != 0 ? MessageDialog.ERROR : MessageDialog.INFORMATION;
        syncExec(() -> MessageDialog.open(kind, parentShell(shell), title, CommonUtils.notEmpty(info), SWT.NONE));
    }

    public static void showPreferencesFor(Shell shell, Object element, String[] pageIds) {
        PreferenceManager manager = new PreferenceManager();
        for (String id : pageIds) {
            manager.addToRoot(new PreferenceNode(id, PluginRegistry.getInstance().createPreferencePage(id)));
        }
        new PreferenceDialog(parentShell(shell), manager).open();
    }

    public static void openWebBrowser(String url) {
        ShellUtils.launchProgram(url);
    }

    public static void syncExec(Runnable runnable) {
        Display.getDefault().syncExec(runnable);
    }

    public static void asyncExec(Runnable runnable) {
        Display.getDefault().asyncExec(runnable);
    }

    /**
     * Gives whatever setActiveWorkbenchWindow stored last, and null before any such call;
     * DBeaver's UIUtils asks the running Eclipse workbench for its active window.
     */
    public static IWorkbenchWindow getActiveWorkbenchWindow() {
        return activeWindow;
    }

    public static void setActiveWorkbenchWindow(IWorkbenchWindow window) {
        activeWindow = window;
    }

    private static Shell parentShell(Shell shell) {
        return shell != null || activeWindow == null ? shell : activeWindow.getShell();
    }

    public static DBRRunnableContext getDialogRunnableContext() {
        return UIUtils::runInUI;
    }

    public static void runInProgressDialog(DBRRunnableWithProgress runnable) throws InvocationTargetException {
        try {
            runInUI(true, true, runnable);
        } catch (InterruptedException e) {
            // cancelled
        }
    }

    /** As a workbench's progress service before its delay: forked with the event loop going, no dialog. */
    public static void runInProgressService(DBRRunnableWithProgress runnable) throws InvocationTargetException, InterruptedException {
        Display display = Display.getCurrent();
        ModalContext.run(monitor -> runnable.run(new DefaultProgressMonitor(monitor)), display != null, new NullProgressMonitor(), display);
    }

    public static <T> T runWithMonitor(DBRRunnableWithResult<T> runnable) throws DBException {
        var result = new Object() {
            T value;
        };
        try {
            runInUI(true, true, monitor -> {
                try {
                    result.value = runnable.run(monitor);
                } catch (DBException e) {
                    throw new InvocationTargetException(e);
                }
            });
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof DBException dbe ? dbe : new DBException(String.valueOf(e.getCause()), e);
        } catch (InterruptedException e) {
            return null;
        }
        return result.value;
    }

    /** On the UI thread: forked under a progress dialog that keeps the event loop going; elsewhere inline. */
    private static void runInUI(boolean fork, boolean cancelable, DBRRunnableWithProgress runnable)
        throws InvocationTargetException, InterruptedException {
        IRunnableWithProgress operation = monitor -> runnable.run(new DefaultProgressMonitor(monitor));
        if (Display.getCurrent() == null) {
            ModalContext.run(operation, false, new NullProgressMonitor(), null);
        } else {
            new ProgressMonitorDialog(parentShell(null)).run(fork, cancelable, operation);
        }
    }
}
