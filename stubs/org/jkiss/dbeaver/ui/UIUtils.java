/* Stand-in for the host workbench's UI utilities: plain replacement so the plug-in runs outside the host. */
package org.jkiss.dbeaver.ui;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPImage;
import org.jkiss.dbeaver.model.runtime.DBRRunnableContext;
import org.jkiss.dbeaver.model.runtime.DBRRunnableWithProgress;
import org.jkiss.dbeaver.model.runtime.DBRRunnableWithResult;
import org.jkiss.dbeaver.model.runtime.DefaultProgressMonitor;
import org.jkiss.dbeaver.ui.app.PluginRegistry;
import org.jkiss.dbeaver.ui.controls.CustomSashForm;
import org.jkiss.utils.CommonUtils;

/**
 * Widget helpers (label variants put a Label and then the control into a GridLayout composite), thread helpers
 * and progress runners: forked work runs under a progress dialog while the UI thread keeps dispatching events;
 * without a display or off the UI thread the work runs in the calling thread.
 */
public class UIUtils {

    private static volatile IWorkbenchWindow activeWindow;

    // Composites and controls

    public static Composite createComposite(Composite parent, int columns) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(columns, false));
        if (parent.getLayout() instanceof GridLayout) {
            composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        }
        return composite;
    }

    public static Composite createTitledComposite(Composite parent, String label, int columns, int gdStyle) {
        return createTitledComposite(parent, label, columns, gdStyle, -1, 1);
    }

    public static Composite createTitledComposite(Composite parent, String label, int columns, int gdStyle, int widthHint) {
        return createTitledComposite(parent, label, columns, gdStyle, widthHint, 1);
    }

    public static Composite createTitledComposite(Composite parent, String label, int columns, int gdStyle, int widthHint,
                                                  int horizontalSpan) {
        Group group = new Group(parent, SWT.NONE);
        group.setText(CommonUtils.notEmpty(label));
        group.setLayout(new GridLayout(columns, false));
        GridData gd = new GridData(gdStyle);
        if (widthHint > 0) {
            gd.widthHint = widthHint;
        }
        gd.horizontalSpan = Math.max(horizontalSpan, 1);
        group.setLayoutData(gd);
        return group;
    }

    public static Label createControlLabel(Composite parent, String label) {
        Label control = new Label(parent, SWT.NONE);
        control.setText(CommonUtils.notEmpty(label));
        control.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_CENTER));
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
        Combo combo = new Combo(parent, style);
        combo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        return combo;
    }

    public static Button createCheckbox(Composite parent, String label, String tooltip, boolean checked, int hSpan) {
        Button button = new Button(parent, SWT.CHECK);
        button.setText(CommonUtils.notEmpty(label));
        button.setToolTipText(tooltip);
        button.setSelection(checked);
        GridData gd = new GridData();
        gd.horizontalSpan = Math.max(hSpan, 1);
        button.setLayoutData(gd);
        return button;
    }

    public static Button createRadioButton(Composite parent, String label, Object data, SelectionListener listener) {
        Button button = new Button(parent, SWT.RADIO);
        button.setText(CommonUtils.notEmpty(label));
        button.setData(data);
        if (listener != null) {
            button.addSelectionListener(listener);
        }
        return button;
    }

    public static Button createDialogButton(Composite parent, String label, SelectionListener listener) {
        Button button = new Button(parent, SWT.PUSH);
        button.setText(CommonUtils.notEmpty(label));
        if (listener != null) {
            button.addSelectionListener(listener);
        }
        GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        gd.widthHint = Math.max(button.computeSize(SWT.DEFAULT, SWT.DEFAULT).x, 90);
        button.setLayoutData(gd);
        return button;
    }

    public static ToolItem createToolItem(ToolBar toolBar, String tip, DBPImage icon, SelectionListener listener) {
        ToolItem item = new ToolItem(toolBar, SWT.PUSH);
        item.setToolTipText(tip);
        if (icon != null) {
            item.setImage(DBeaverIcons.getImage(icon));
        } else {
            item.setText(CommonUtils.notEmpty(tip));
        }
        if (listener != null) {
            item.addSelectionListener(listener);
        }
        return item;
    }

    public static Label createEmptyLabel(Composite parent, int hSpan, int vSpan) {
        Label label = new Label(parent, SWT.NONE);
        GridData gd = new GridData();
        gd.horizontalSpan = Math.max(hSpan, 1);
        gd.verticalSpan = Math.max(vSpan, 1);
        label.setLayoutData(gd);
        return label;
    }

    public static Label createInfoLabel(Composite parent, String text, int gdStyle, int hSpan) {
        Label label = new Label(parent, SWT.WRAP);
        label.setText(CommonUtils.notEmpty(text));
        GridData gd = new GridData(gdStyle);
        gd.horizontalSpan = Math.max(hSpan, 1);
        gd.widthHint = 300;
        label.setLayoutData(gd);
        return label;
    }

    /** A link whose anchors run the handler. */
    public static Link createInfoLabel(Composite parent, String text, Runnable linkHandler) {
        return createLink(parent, text, SelectionListener.widgetSelectedAdapter(e -> linkHandler.run()));
    }

    public static Link createLink(Composite parent, String text, SelectionListener listener) {
        Link link = new Link(parent, SWT.NONE);
        link.setText(CommonUtils.notEmpty(text));
        if (listener != null) {
            link.addSelectionListener(listener);
        }
        return link;
    }

    public static TableColumn createTableColumn(Table table, int style, String text) {
        TableColumn column = new TableColumn(table, style);
        column.setText(CommonUtils.notEmpty(text));
        column.pack();
        return column;
    }

    public static void packColumns(Table table) {
        packColumns(table, false);
    }

    /** Packs the columns; with fit, the spare width of the table goes to the last column. */
    public static void packColumns(Table table, boolean fit) {
        TableColumn[] columns = table.getColumns();
        int total = 0;
        for (TableColumn column : columns) {
            column.pack();
            total += column.getWidth();
        }
        int spare = table.getClientArea().width - total;
        if (fit && columns.length > 0 && spare > 0) {
            TableColumn last = columns[columns.length - 1];
            last.setWidth(last.getWidth() + spare);
        }
    }

    public static SashForm createPartDivider(IWorkbenchPart workbenchPart, Composite parent, int style) {
        SashForm sashForm = new CustomSashForm(parent, style);
        if (parent.getLayout() instanceof GridLayout) {
            sashForm.setLayoutData(new GridData(GridData.FILL_BOTH));
        }
        return sashForm;
    }

    /** Grows the shell to its preferred size. */
    public static void resizeShell(Shell shell) {
        if (shell == null || shell.isDisposed()) {
            return;
        }
        Point preferred = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        Point size = shell.getSize();
        shell.setSize(Math.max(size.x, preferred.x), Math.max(size.y, preferred.y));
    }

    // Messages

    public static boolean confirmAction(Shell shell, String title, String question) {
        System.err.println(title + ": " + question);
        boolean[] result = new boolean[1];
        syncExec(() -> result[0] = MessageDialog.openQuestion(parentShell(shell), title, question));
        return result[0];
    }

    public static void showMessageBox(Shell shell, String title, String info, int swtIcon) {
        System.err.println(title + ": " + info);
        int kind = (swtIcon & SWT.ICON_ERROR) != 0 ? MessageDialog.ERROR
            : (swtIcon & SWT.ICON_WARNING) != 0 ? MessageDialog.WARNING : MessageDialog.INFORMATION;
        syncExec(() -> MessageDialog.open(kind, parentShell(shell), CommonUtils.notEmpty(title), CommonUtils.notEmpty(info), SWT.NONE));
    }

    public static void showPreferencesFor(Shell shell, Object element, String[] pageIds) {
        PreferenceManager manager = new PreferenceManager();
        for (String id : pageIds) {
            IPreferencePage page = PluginRegistry.getInstance().createPreferencePage(id);
            if (page == null) {
                System.err.println("No preference page " + id);
                continue;
            }
            page.setTitle(PluginRegistry.getInstance().getPageName(id));
            if (page instanceof IWorkbenchPropertyPage propertyPage && element instanceof IAdaptable adaptable) {
                propertyPage.setElement(adaptable);
            }
            manager.addToRoot(new PreferenceNode(id, page));
        }
        PreferenceDialog dialog = new PreferenceDialog(parentShell(shell), manager);
        if (pageIds.length > 0) {
            dialog.setSelectedNode(pageIds[0]);
        }
        dialog.open();
    }

    public static void openWebBrowser(String url) {
        System.out.println("Opening web page: " + url);
        ShellUtils.launchProgram(url);
    }

    // Threads and windows

    /** Runs at once when called on the UI thread, else waits for the UI thread to run it. */
    public static void syncExec(Runnable runnable) {
        Display display = Display.getDefault();
        if (display.getThread() == Thread.currentThread()) {
            runnable.run();
        } else if (!display.isDisposed()) {
            display.syncExec(runnable);
        }
    }

    public static void asyncExec(Runnable runnable) {
        Display display = Display.getDefault();
        if (!display.isDisposed()) {
            display.asyncExec(runnable);
        }
    }

    public static IWorkbenchWindow getActiveWorkbenchWindow() {
        return activeWindow;
    }

    public static void setActiveWorkbenchWindow(IWorkbenchWindow window) {
        activeWindow = window;
    }

    private static Shell parentShell(Shell shell) {
        if (shell != null && !shell.isDisposed()) {
            return shell;
        }
        Display display = Display.getCurrent();
        Shell active = display == null ? null : display.getActiveShell();
        if (active == null && activeWindow != null) {
            active = activeWindow.getShell();
        }
        return active;
    }

    // Progress

    public static DBRRunnableContext getDialogRunnableContext() {
        return UIUtils::runInUI;
    }

    /** Cancelling ends quietly. */
    public static void runInProgressDialog(DBRRunnableWithProgress runnable) throws InvocationTargetException {
        try {
            runInUI(true, true, runnable);
        } catch (InterruptedException e) {
            // cancelled
        }
    }

    public static void runInProgressService(DBRRunnableWithProgress runnable) throws InvocationTargetException, InterruptedException {
        runInUI(true, true, runnable);
    }

    /** The runnable's result; its DBException is thrown again, a cancel gives null. */
    @SuppressWarnings("unchecked")
    public static <T> T runWithMonitor(DBRRunnableWithResult<T> runnable) throws DBException {
        Object[] result = new Object[1];
        try {
            runInUI(true, true, monitor -> {
                try {
                    result[0] = runnable.run(monitor);
                } catch (DBException e) {
                    throw new InvocationTargetException(e);
                }
            });
        } catch (InvocationTargetException e) {
            Throwable target = e.getTargetException();
            if (target instanceof DBException dbe) {
                throw dbe;
            }
            throw new DBException(String.valueOf(target.getMessage()), target);
        } catch (InterruptedException e) {
            return null;
        }
        return (T) result[0];
    }

    private static void runInUI(boolean fork, boolean cancelable, DBRRunnableWithProgress runnable)
        throws InvocationTargetException, InterruptedException {
        if (Display.getCurrent() == null) {
            try {
                runnable.run(new DefaultProgressMonitor(new NullProgressMonitor()));
            } catch (RuntimeException e) {
                throw new InvocationTargetException(e);
            }
            return;
        }
        new ProgressMonitorDialog(parentShell(null))
            .run(fork, cancelable, monitor -> runnable.run(new DefaultProgressMonitor(monitor)));
    }
}
