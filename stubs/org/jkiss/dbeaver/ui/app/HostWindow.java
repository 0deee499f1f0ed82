/* Stand-in for the host workbench's main window: plain replacement so the plug-in runs outside the host. */
package org.jkiss.dbeaver.ui.app;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabFolder2Adapter;
import org.eclipse.swt.custom.CTabFolderEvent;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.ISources;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.app.DBPProjectListener;
import org.jkiss.dbeaver.model.app.DBPWorkspace;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.navigator.database.DatabaseNavigatorView;
import org.jkiss.dbeaver.ui.navigator.database.NavigatorViewBase;

/**
 * The host window: a menu (File: Preferences, Exit; Project: the workspace's projects), the database
 * navigator on the left, the plug-in's views on the right (unless a feature tester answers
 * explicitly off) and the editors below. The workbench window, its page and the part sites are
 * proxies answering what the plug-in calls; unknown calls answer null/false/0.
 */
public class HostWindow implements DBPProjectListener {

    private final PluginRegistry registry = PluginRegistry.getInstance();
    private final Shell shell;
    private final SashForm topSash;
    private final CTabFolder leftFolder;
    private final CTabFolder rightFolder;
    private final CTabFolder editorFolder;
    private final IWorkbenchWindow window;
    private final IWorkbenchPage page;
    private final Map<String, IViewPart> views = new LinkedHashMap<>();

    public HostWindow(Display display) {
        shell = new Shell(display, SWT.SHELL_TRIM);
        shell.setLayout(new FillLayout());
        window = proxy(IWorkbenchWindow.class, (method, args) -> switch (method) {
            case "getShell" -> shell;
            case "getActivePage" -> getPage();
            default -> null;
        });
        page = proxy(IWorkbenchPage.class, (method, args) -> switch (method) {
            case "getWorkbenchWindow" -> window;
            case "openEditor" -> openEditor((IEditorInput) args[0], (String) args[1],
                args.length < 3 || (Boolean) args[2], args.length < 4 ? IWorkbenchPage.MATCH_INPUT : (Integer) args[3]);
            case "showView" -> showView((String) args[0]);
            case "findView" -> views.get((String) args[0]);
            case "getActiveEditor" -> getActiveEditor();
            case "closeEditor" -> closeEditor((IEditorPart) args[0], (Boolean) args[1]);
            default -> null;
        });
        UIUtils.setActiveWorkbenchWindow(window);
        createMenu();

        SashForm mainSash = new SashForm(shell, SWT.VERTICAL);
        topSash = new SashForm(mainSash, SWT.HORIZONTAL);
        leftFolder = new CTabFolder(topSash, SWT.BORDER);
        rightFolder = new CTabFolder(topSash, SWT.BORDER);
        topSash.setWeights(35, 65);
        editorFolder = new CTabFolder(mainSash, SWT.BORDER | SWT.CLOSE);
        editorFolder.addCTabFolder2Listener(new CTabFolder2Adapter() {
            @Override
            public void close(CTabFolderEvent event) {
                event.doit = confirmClose((IEditorPart) event.item.getData());
            }
        });
        mainSash.setWeights(60, 40);

        createView(DatabaseNavigatorView.VIEW_ID, "Database Navigator", leftFolder);
        updatePluginViews();

        DBWorkbench.getPlatform().getWorkspace().addProjectListener(this);
        updateTitle();
        shell.addListener(SWT.Close, event -> event.doit = getEditors().stream().noneMatch(IEditorPart::isDirty)
            || MessageDialog.openQuestion(shell, "Exit", "Some editors have unsaved changes. Exit anyway?"));
        shell.addListener(SWT.Dispose, event -> {
            DBWorkbench.getPlatform().getWorkspace().removeProjectListener(this);
            if (UIUtils.getActiveWorkbenchWindow() == window) {
                UIUtils.setActiveWorkbenchWindow(null);
            }
        });
        shell.setSize(1200, 800);
    }

    public Shell getShell() {
        return shell;
    }

    public IWorkbenchWindow getWorkbenchWindow() {
        return window;
    }

    public IWorkbenchPage getPage() {
        return page;
    }

    public IViewPart findView(String id) {
        return views.get(id);
    }

    public DatabaseNavigatorView getDatabaseNavigator() {
        return (DatabaseNavigatorView) views.get(DatabaseNavigatorView.VIEW_ID);
    }

    public CTabFolder getEditorFolder() {
        return editorFolder;
    }

    // ---- Menu ----

    private void createMenu() {
        Menu bar = new Menu(shell, SWT.BAR);
        shell.setMenuBar(bar);
        Menu fileMenu = addMenu(bar, "&File");
        addItem(fileMenu, SWT.PUSH, "&Preferences\u2026", () -> {
            UIUtils.showPreferencesFor(shell, null, registry.getPreferencePageIds());
            updatePluginViews();
        });
        new MenuItem(fileMenu, SWT.SEPARATOR);
        addItem(fileMenu, SWT.PUSH, "E&xit", shell::close);

        Menu projectMenu = addMenu(bar, "&Project");
        projectMenu.addListener(SWT.Show, event -> {
            for (MenuItem item : projectMenu.getItems()) {
                item.dispose();
            }
            DBPWorkspace workspace = DBWorkbench.getPlatform().getWorkspace();
            DBPProject active = workspace.getActiveProject();
            for (DBPProject project : workspace.getProjects()) {
                MenuItem item = addItem(projectMenu, SWT.RADIO, project.getName().replace("&", "&&"), null);
                item.setSelection(project == active);
                item.addListener(SWT.Selection, e -> {
                    if (item.getSelection() && workspace.getActiveProject() != project) {
                        workspace.setActiveProject(project);
                    }
                });
            }
        });
    }

    private Menu addMenu(Menu bar, String text) {
        MenuItem item = new MenuItem(bar, SWT.CASCADE);
        item.setText(text);
        Menu menu = new Menu(shell, SWT.DROP_DOWN);
        item.setMenu(menu);
        return menu;
    }

    private static MenuItem addItem(Menu menu, int style, String text, Runnable action) {
        MenuItem item = new MenuItem(menu, style);
        item.setText(text);
        if (action != null) {
            item.addListener(SWT.Selection, e -> action.run());
        }
        return item;
    }

    @Override
    public void handleActiveProjectChange(DBPProject oldValue, DBPProject newValue) {
        UIUtils.syncExec(() -> {
            if (!shell.isDisposed()) {
                updateTitle();
            }
        });
    }

    private void updateTitle() {
        DBPProject project = DBWorkbench.getPlatform().getWorkspace().getActiveProject();
        shell.setText("Database workbench \u2014 " + (project == null ? "?" : project.getName()));
    }

    // ---- Views ----

    /** Shows the plug-in's views while no feature tester answers explicitly off; hides them otherwise. */
    public void updatePluginViews() {
        boolean enabled = !registry.isFeatureExplicitlyDisabled();
        for (PluginRegistry.PartDescriptor descriptor : registry.getViews()) {
            IViewPart view = views.get(descriptor.id());
            if (enabled && view == null) {
                createView(descriptor.id(), descriptor.name(), rightFolder);
            } else if (!enabled && view != null) {
                for (CTabItem item : rightFolder.getItems()) {
                    if (item.getData() == view) {
                        item.dispose();
                    }
                }
            }
        }
        if (rightFolder.getSelection() == null && rightFolder.getItemCount() > 0) {
            rightFolder.setSelection(0);
        }
        topSash.setMaximizedControl(rightFolder.getItemCount() == 0 ? leftFolder : null);
    }

    private IViewPart createView(String id, String name, CTabFolder folder) {
        IViewPart view = DatabaseNavigatorView.VIEW_ID.equals(id) ? new DatabaseNavigatorView() : registry.createView(id);
        if (view == null) {
            return null;
        }
        CTabItem item = new CTabItem(folder, SWT.NONE);
        Composite composite = new Composite(folder, SWT.NONE);
        composite.setLayout(new FillLayout());
        item.setControl(composite);
        item.setData(view);
        item.setText(name);
        try {
            view.init(viewSite(view, id, name));
            view.createPartControl(composite);
        } catch (PartInitException | RuntimeException e) {
            DBWorkbench.getPlatformUI().showError("Open view", "Cannot open view " + name, e);
            item.dispose();
            composite.dispose();
            return null;
        }
        views.put(id, view);
        if (view instanceof NavigatorViewBase navigatorView) {
            navigatorView.addMenuContributor(manager -> fillCommands(manager, navigatorView.getNavigatorViewer()));
        }
        Runnable updateText = () -> {
            if (!item.isDisposed()) {
                item.setText(view.getTitle() == null || view.getTitle().isEmpty() ? name : view.getTitle());
            }
        };
        view.addPropertyListener((source, propId) -> updateText.run());
        updateText.run();
        item.addListener(SWT.Dispose, e -> {
            views.remove(id, view);
            view.dispose();
            composite.dispose();
        });
        if (folder.getSelection() == null) {
            folder.setSelection(item);
        }
        return view;
    }

    private IViewPart showView(String id) {
        IViewPart view = views.get(id);
        if (view != null) {
            for (CTabFolder folder : new CTabFolder[] { leftFolder, rightFolder }) {
                for (CTabItem item : folder.getItems()) {
                    if (item.getData() == view) {
                        folder.setSelection(item);
                    }
                }
            }
        }
        return view;
    }

    // ---- Commands ----

    /** Adds the plug-in's commands to a navigator's context menu, run with the tree's selection. */
    private void fillCommands(IMenuManager manager, ISelectionProvider selectionProvider) {
        for (PluginRegistry.CommandDescriptor command : registry.getCommands()) {
            manager.add(new Action(command.name()) {
                @Override
                public void run() {
                    executeCommand(command.id(), selectionProvider.getSelection());
                }
            });
        }
    }

    /** Runs the command's handler with the selection, this window and its shell as the evaluation context. */
    public Object executeCommand(String commandId, ISelection selection) {
        IHandler handler = registry.createHandler(commandId);
        if (handler == null) {
            DBWorkbench.getPlatformUI().showError("Command", "No handler for " + commandId);
            return null;
        }
        EvaluationContext context = new EvaluationContext(null, selection);
        context.addVariable(ISources.ACTIVE_CURRENT_SELECTION_NAME, selection);
        context.addVariable(ISources.ACTIVE_SHELL_NAME, shell);
        context.addVariable(ISources.ACTIVE_WORKBENCH_WINDOW_NAME, window);
        try {
            return handler.execute(new ExecutionEvent(null, new LinkedHashMap<>(), null, context));
        } catch (Exception e) {
            DBWorkbench.getPlatformUI().showError("Command", "Command " + commandId + " failed", e);
            return null;
        } finally {
            handler.dispose();
        }
    }

    // ---- Editors ----

    public List<IEditorPart> getEditors() {
        List<IEditorPart> editors = new ArrayList<>();
        for (CTabItem item : editorFolder.getItems()) {
            editors.add((IEditorPart) item.getData());
        }
        return editors;
    }

    public IEditorPart getActiveEditor() {
        CTabItem item = editorFolder.getSelection();
        return item == null ? null : (IEditorPart) item.getData();
    }

    /** Opens an editor in the editor tabs; with MATCH_INPUT an open editor whose input is equal is activated instead. */
    public IEditorPart openEditor(IEditorInput input, String editorId, boolean activate, int matchFlags) throws PartInitException {
        if ((matchFlags & IWorkbenchPage.MATCH_INPUT) != 0) {
            for (CTabItem item : editorFolder.getItems()) {
                IEditorPart editor = (IEditorPart) item.getData();
                if (editor.getEditorInput() != null && editor.getEditorInput().equals(input)) {
                    editorFolder.setSelection(item);
                    editor.setFocus();
                    return editor;
                }
            }
        }
        IEditorPart editor = registry.createEditor(editorId);
        if (editor == null) {
            throw new PartInitException("No editor registered with id " + editorId);
        }
        CTabItem item = new CTabItem(editorFolder, SWT.CLOSE);
        Composite composite = new Composite(editorFolder, SWT.NONE);
        composite.setLayout(new FillLayout());
        item.setControl(composite);
        item.setData(editor);
        try {
            editor.init(editorSite(editor, editorId), input);
            editor.createPartControl(composite);
        } catch (PartInitException | RuntimeException e) {
            item.dispose();
            composite.dispose();
            throw e instanceof PartInitException pie ? pie : new PartInitException("Cannot open the editor of " + input.getName(), e);
        }
        Runnable updateText = () -> {
            if (!item.isDisposed()) {
                item.setText((editor.isDirty() ? "*" : "") + editor.getTitle());
                item.setToolTipText(editor.getTitleToolTip());
            }
        };
        editor.addPropertyListener((source, propId) -> {
            if (propId == IEditorPart.PROP_DIRTY || propId == IWorkbenchPartConstants.PROP_TITLE || propId == IWorkbenchPartConstants.PROP_PART_NAME) {
                updateText.run();
            }
        });
        updateText.run();
        item.addListener(SWT.Dispose, e -> {
            editor.dispose();
            composite.dispose();
        });
        if (activate || editorFolder.getSelection() == null) {
            editorFolder.setSelection(item);
            editor.setFocus();
        }
        return editor;
    }

    private boolean confirmClose(IEditorPart editor) {
        if (!editor.isDirty()) {
            return true;
        }
        int answer = new MessageDialog(shell, "Save", null, "Save the changes of " + editor.getTitle() + "?",
            MessageDialog.QUESTION, 0, "Save", "Don't save", "Cancel").open();
        if (answer == 0) {
            editor.doSave(null);
            return !editor.isDirty();
        }
        return answer == 1;
    }

    public boolean closeEditor(IEditorPart editor, boolean save) {
        for (CTabItem item : editorFolder.getItems()) {
            if (item.getData() == editor) {
                if (save && !confirmClose(editor)) {
                    return false;
                }
                item.dispose();
                return true;
            }
        }
        return false;
    }

    // ---- Sites ----

    private IViewSite viewSite(IWorkbenchPart part, String id, String name) {
        return site(IViewSite.class, part, id, name);
    }

    private IEditorSite editorSite(IWorkbenchPart part, String id) {
        PluginRegistry.PartDescriptor descriptor = registry.getEditor(id);
        return site(IEditorSite.class, part, id, descriptor == null ? id : descriptor.name());
    }

    private <T> T site(Class<T> type, IWorkbenchPart part, String id, String name) {
        ISelectionProvider[] selectionProvider = { null };
        return proxy(type, (method, args) -> switch (method) {
            case "getId" -> id;
            case "getRegisteredName" -> name;
            case "getPluginId" -> "host";
            case "getShell" -> shell;
            case "getWorkbenchWindow" -> window;
            case "getPage" -> page;
            case "getPart" -> part;
            case "getSelectionProvider" -> selectionProvider[0];
            case "setSelectionProvider" -> selectionProvider[0] = (ISelectionProvider) args[0];
            default -> null;
        });
    }

    private interface Answer {
        Object answer(String method, Object[] args) throws Exception;
    }

    /** A proxy of the interface; object methods by identity, unknown methods null (or the primitive default). */
    private static <T> T proxy(Class<T> type, Answer answer) {
        return type.cast(Proxy.newProxyInstance(HostWindow.class.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
            switch (method.getName()) {
                case "equals":
                    if (method.getParameterCount() == 1) {
                        return proxy == args[0];
                    }
                    break;
                case "hashCode":
                    if (method.getParameterCount() == 0) {
                        return System.identityHashCode(proxy);
                    }
                    break;
                case "toString":
                    if (method.getParameterCount() == 0) {
                        return "host " + type.getSimpleName();
                    }
                    break;
                default:
                    break;
            }
            Object result;
            try {
                result = answer.answer(method.getName(), args == null ? new Object[0] : args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            if (result == null && method.getReturnType().isPrimitive() && method.getReturnType() != void.class) {
                return Array.get(Array.newInstance(method.getReturnType(), 1), 0);
            }
            return method.getReturnType() == void.class ? null : result;
        }));
    }
}
