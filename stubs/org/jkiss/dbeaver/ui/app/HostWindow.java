/* Stand-in for the host workbench's main window. */
package org.jkiss.dbeaver.ui.app;

import java.lang.reflect.*;
import java.util.*;
import java.util.List;
import org.eclipse.core.commands.*;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.*;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.*;
import org.eclipse.ui.*;
import org.jkiss.dbeaver.model.app.*;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.navigator.database.*;

public class HostWindow {

    private final PluginRegistry registry = PluginRegistry.getInstance();
    private final Map<String, IViewPart> views = new HashMap<>();
    private final Shell shell;
    private final CTabFolder left, right, editors;
    /** The workbench window, its page and the part sites in one. */
    private final Object host;

    public HostWindow(Display display) {
        shell = new Shell(display);
        shell.setText("Database workbench");
        shell.setLayout(new FillLayout());
        host = Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] { IWorkbenchWindow.class, IWorkbenchPage.class, IViewSite.class, IEditorSite.class }, (proxy, method, args) -> {
                // Only these cases act; any other method called on the window, page or sites
                // returns null, or the zero or false value for a primitive return type, where
                // Eclipse's workbench objects would carry the call out.
                Object result = switch (method.getName()) {
                    case "getShell" -> shell;
                    case "getActivePage", "getWorkbenchWindow" -> proxy;
                    case "openEditor" -> openEditor((IEditorInput) args[0], (String) args[1], (int) args[3]);
                    case "showView", "findView" -> showView((String) args[0]);
                    default -> null;
                };
                Class<?> type = method.getReturnType();
                return result == null && type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : result;
            });
        UIUtils.setActiveWorkbenchWindow(getWorkbenchWindow());

        Menu bar = new Menu(shell, SWT.BAR), file = menu(bar, "&File"), projects = menu(bar, "&Project");
        item(file, SWT.PUSH, "&Preferences...", e -> {
            UIUtils.showPreferencesFor(shell, null, registry.preferencePages.keySet().toArray(new String[0]));
            updatePluginViews();
        });
        item(file, SWT.PUSH, "E&xit", e -> shell.close());
        projects.addListener(SWT.Show, e -> {
            DBPWorkspace workspace = DBWorkbench.getPlatform().getWorkspace();
            Arrays.stream(projects.getItems()).forEach(MenuItem::dispose);
            for (DBPProject project : workspace.getProjects()) {
                item(projects, SWT.RADIO, project.getName(), s -> {
                    if (((MenuItem) s.widget).getSelection()) {
                        workspace.setActiveProject(project);
                    }
                }).setSelection(project == workspace.getActiveProject());
            }
        });
        shell.setMenuBar(bar);

        SashForm main = new SashForm(shell, SWT.VERTICAL);
        SashForm top = new SashForm(main, SWT.HORIZONTAL);
        left = new CTabFolder(top, SWT.BORDER);
        right = new CTabFolder(top, SWT.BORDER);
        editors = new CTabFolder(main, SWT.BORDER | SWT.CLOSE);
        top.setWeights(35, 65);
        main.setWeights(60, 40);
        addView(left, DatabaseNavigatorView.VIEW_ID, DatabaseNavigatorView.VIEW_ID);
        updatePluginViews();
        shell.setSize(1200, 800);
        shell.open();
    }

    private Menu menu(Menu bar, String text) {
        Menu menu = new Menu(shell, SWT.DROP_DOWN);
        item(bar, SWT.CASCADE, text, e -> { }).setMenu(menu);
        return menu;
    }

    private static MenuItem item(Menu menu, int style, String text, Listener listener) {
        MenuItem item = new MenuItem(menu, style);
        item.setText(text);
        item.addListener(SWT.Selection, listener);
        return item;
    }

    public Shell getShell() { return shell; }
    public IWorkbenchWindow getWorkbenchWindow() { return (IWorkbenchWindow) host; }
    public IWorkbenchPage getPage() { return (IWorkbenchPage) host; }
    public IViewPart findView(String id) { return views.get(id); }
    public DatabaseNavigatorView getDatabaseNavigator() { return (DatabaseNavigatorView) views.get(DatabaseNavigatorView.VIEW_ID); }

    /** Only while the feature tester answers explicitly on. */
    private void updatePluginViews() {
        boolean enabled = registry.isFeatureEnabled();
        registry.views.forEach((id, className) -> {
            if (enabled && !views.containsKey(id)) {
                addView(right, id, className);
            } else if (!enabled && views.containsKey(id)) {
                tab(views.remove(id)).dispose();
            }
        });
    }

    private void addView(CTabFolder folder, String id, String className) {
        try {
            IViewPart view = PluginRegistry.create(className);
            view.init((IViewSite) host);
            views.put(id, addPart(folder, view));
            if (view instanceof NavigatorViewBase navigator) {
                Control tree = navigator.getNavigatorViewer().getControl();
                tree.setMenu(new Menu(tree));
                registry.commands.forEach((command, name) -> item(tree.getMenu(), SWT.PUSH, name,
                    e -> executeCommand(command, navigator.getNavigatorViewer().getSelection())));
            }
        } catch (Exception e) {
            DBWorkbench.getPlatformUI().showError("Open view", "Cannot open view " + id, e);
        }
    }

    private <T extends IWorkbenchPart> T addPart(CTabFolder folder, T part) {
        CTabItem item = new CTabItem(folder, SWT.NONE);
        Composite composite = new Composite(folder, SWT.NONE);
        composite.setLayout(new FillLayout());
        item.setControl(composite);
        item.setData(part);
        item.addListener(SWT.Dispose, e -> {
            part.dispose();
            composite.dispose();
        });
        part.createPartControl(composite);
        part.addPropertyListener((source, id) -> item.setText(part.getTitle()));
        item.setText(part.getTitle());
        folder.setSelection(item);
        return part;
    }

    private CTabItem tab(Object part) {
        return Arrays.stream(new CTabFolder[] { left, right, editors }).flatMap(folder -> Arrays.stream(folder.getItems()))
            .filter(item -> item.getData() == part).findFirst().orElseThrow();
    }

    /**
     * Here showView only brings a view that is already open to the front and gives null otherwise;
     * Eclipse's IWorkbenchPage.showView creates and opens the view when needed.
     */
    private IViewPart showView(String id) {
        IViewPart view = views.get(id);
        if (view != null) {
            tab(view).getParent().setSelection(tab(view));
        }
        return view;
    }

    public Object executeCommand(String commandId, ISelection selection) {
        EvaluationContext context = new EvaluationContext(null, selection);
        context.addVariable(ISources.ACTIVE_CURRENT_SELECTION_NAME, selection);
        context.addVariable(ISources.ACTIVE_SHELL_NAME, shell);
        context.addVariable(ISources.ACTIVE_WORKBENCH_WINDOW_NAME, host);
        try {
            return PluginRegistry.<IHandler>create(registry.handlers.get(commandId)).execute(new ExecutionEvent(null, Map.of(), null, context));
        } catch (Exception e) {
            DBWorkbench.getPlatformUI().showError("Command", "Command " + commandId + " failed", e);
            return null;
        }
    }

    public List<IEditorPart> getEditors() {
        return Arrays.stream(editors.getItems()).map(item -> (IEditorPart) item.getData()).toList();
    }

    public IEditorPart getActiveEditor() {
        return editors.getSelection() == null ? null : (IEditorPart) editors.getSelection().getData();
    }

    /**
     * Only MATCH_INPUT is honoured and the activate argument is ignored, the matched or new tab
     * always being selected; Eclipse also matches by editor id under MATCH_ID.
     */
    private IEditorPart openEditor(IEditorInput input, String editorId, int matchFlags) throws PartInitException {
        for (IEditorPart editor : getEditors()) {
            if ((matchFlags & IWorkbenchPage.MATCH_INPUT) != 0 && input.equals(editor.getEditorInput())) {
                editors.setSelection(tab(editor));
                return editor;
            }
        }
        IEditorPart editor = PluginRegistry.create(registry.editors.getOrDefault(editorId, editorId));
        editor.init((IEditorSite) host, input);
        return addPart(editors, editor);
    }

    /**
     * save is ignored here and the tab is disposed without saving, whereas Eclipse's closeEditor
     * saves a dirty editor first when save is true.
     */
    public void closeEditor(IEditorPart editor, boolean save) {
        tab(editor).dispose();
    }
}
