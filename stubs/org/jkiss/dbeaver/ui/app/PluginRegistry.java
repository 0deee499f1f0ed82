/* Stand-in for the host workbench's extension registry: plain replacement so the plug-in runs outside the host (reads /plugin.xml from the class path). */
package org.jkiss.dbeaver.ui.app;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.commands.IHandler;
import org.eclipse.core.internal.runtime.AdapterManager;
import org.eclipse.core.internal.runtime.IAdapterFactoryExt;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.config.ProductConfigFeatureTester;
import org.jkiss.dbeaver.model.navigator.DBNNode;
import org.jkiss.dbeaver.ui.editors.entity.EntityEditor;
import org.jkiss.dbeaver.ui.editors.xml.XMLEditor;
import org.jkiss.dbeaver.ui.navigator.actions.NavigatorNodeActionHandlerAbstract;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The registrations of plugin.xml: views, editors (plus the host's own), preference and property
 * pages, commands with their handlers, adapter factories (registered with the adapter manager on
 * load), navigator node actions and product feature testers. Parts and pages are made by class name.
 */
public class PluginRegistry {

    private static final Log log = Log.getLog(PluginRegistry.class);

    public record PartDescriptor(String id, String name, String className) {}
    public record PageDescriptor(String id, String name, String className, String objectClass) {}
    public record CommandDescriptor(String id, String name, String handlerClass) {}

    private static PluginRegistry instance;

    private final Map<String, PartDescriptor> views = new LinkedHashMap<>();
    private final Map<String, PartDescriptor> editors = new LinkedHashMap<>();
    private final Map<String, PageDescriptor> preferencePages = new LinkedHashMap<>();
    private final List<PageDescriptor> propertyPages = new ArrayList<>();
    private final Map<String, CommandDescriptor> commands = new LinkedHashMap<>();
    private final Map<NavigatorNodeActionHandlerAbstract, Class<?>> nodeActions = new LinkedHashMap<>();
    private final List<ProductConfigFeatureTester> featureTesters = new ArrayList<>();

    public static synchronized PluginRegistry getInstance() {
        if (instance == null) {
            instance = new PluginRegistry();
        }
        return instance;
    }

    private PluginRegistry() {
        editors.put(XMLEditor.ID, new PartDescriptor(XMLEditor.ID, "XML", XMLEditor.class.getName()));
        editors.put(EntityEditor.ID, new PartDescriptor(EntityEditor.ID, "Table", EntityEditor.class.getName()));
        try (InputStream in = PluginRegistry.class.getResourceAsStream("/plugin.xml")) {
            if (in == null) {
                log.warn("No plugin.xml on the class path");
                return;
            }
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
            Map<String, String> handlers = new LinkedHashMap<>();
            Map<String, String> commandNames = new LinkedHashMap<>();
            for (Element extension : children(root, "extension")) {
                switch (extension.getAttribute("point")) {
                    case "org.eclipse.ui.views" -> children(extension, "view").forEach(e -> views.put(e.getAttribute("id"), part(e)));
                    case "org.eclipse.ui.editors" -> children(extension, "editor").forEach(e -> editors.put(e.getAttribute("id"), part(e)));
                    case "org.eclipse.ui.preferencePages" -> children(extension, "page").forEach(e -> preferencePages.put(e.getAttribute("id"), page(e)));
                    case "org.eclipse.ui.propertyPages" -> children(extension, "page").forEach(e -> propertyPages.add(page(e)));
                    case "org.eclipse.ui.commands" -> children(extension, "command").forEach(e -> commandNames.put(e.getAttribute("id"), e.getAttribute("name")));
                    case "org.eclipse.ui.handlers" -> children(extension, "handler").forEach(e -> handlers.put(e.getAttribute("commandId"), e.getAttribute("class")));
                    case "org.eclipse.core.runtime.adapters" -> children(extension, "factory").forEach(this::registerAdapterFactory);
                    case "org.jkiss.dbeaver.navigator" -> children(extension, "nodeAction").forEach(this::addNodeAction);
                    case "org.jkiss.dbeaver.product.features" -> children(extension, "feature").forEach(e -> {
                        ProductConfigFeatureTester tester = newInstance(e.getAttribute("tester"), ProductConfigFeatureTester.class);
                        if (tester != null) {
                            featureTesters.add(tester);
                        }
                    });
                    default -> log.debug("Extension point ignored: " + extension.getAttribute("point"));
                }
            }
            commandNames.forEach((id, name) -> commands.put(id, new CommandDescriptor(id, name, handlers.get(id))));
        } catch (Exception e) {
            log.error("Cannot read plugin.xml", e);
        }
    }

    private static List<Element> children(Element parent, String name) {
        List<Element> result = new ArrayList<>();
        NodeList list = parent.getChildNodes();
        for (int i = 0; i < list.getLength(); i++) {
            if (list.item(i) instanceof Element element && element.getTagName().equals(name)) {
                result.add(element);
            }
        }
        return result;
    }

    private static PartDescriptor part(Element e) {
        return new PartDescriptor(e.getAttribute("id"), e.getAttribute("name"), e.getAttribute("class"));
    }

    private static PageDescriptor page(Element e) {
        return new PageDescriptor(e.getAttribute("id"), e.getAttribute("name"), e.getAttribute("class"), e.getAttribute("objectClass"));
    }

    private static Class<?> loadClass(String className) throws ClassNotFoundException {
        return Class.forName(className, true, PluginRegistry.class.getClassLoader());
    }

    private static <T> T newInstance(String className, Class<T> type) {
        try {
            return type.cast(loadClass(className).getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException | ClassCastException | LinkageError e) {
            log.error("Cannot create " + className, e);
            return null;
        }
    }

    /** Registers the factory for its adaptable type, answering the adapter types plugin.xml lists (as the workbench's extension registry does). */
    private void registerAdapterFactory(Element e) {
        IAdapterFactory factory = newInstance(e.getAttribute("class"), IAdapterFactory.class);
        if (factory == null) {
            return;
        }
        String[] adapterNames = children(e, "adapter").stream().map(a -> a.getAttribute("type")).toArray(String[]::new);
        try {
            AdapterManager.getDefault().registerAdapters(new AdapterFactoryBridge(factory, adapterNames), loadClass(e.getAttribute("adaptableType")));
        } catch (ClassNotFoundException ex) {
            log.error("Adaptable type not found: " + e.getAttribute("adaptableType"), ex);
        }
    }

    private void addNodeAction(Element e) {
        NavigatorNodeActionHandlerAbstract action = newInstance(e.getAttribute("class"), NavigatorNodeActionHandlerAbstract.class);
        try {
            if (action != null) {
                nodeActions.put(action, loadClass(e.getAttribute("nodeType")));
            }
        } catch (ClassNotFoundException ex) {
            log.error("Node type not found: " + e.getAttribute("nodeType"), ex);
        }
    }

    public List<PartDescriptor> getViews() {
        return new ArrayList<>(views.values());
    }

    public IViewPart createView(String id) {
        PartDescriptor view = views.get(id);
        return view == null ? null : newInstance(view.className(), IViewPart.class);
    }

    public PartDescriptor getEditor(String id) {
        return editors.get(id);
    }

    public IEditorPart createEditor(String id) {
        PartDescriptor editor = editors.get(id);
        return editor == null ? null : newInstance(editor.className(), IEditorPart.class);
    }

    public String[] getPreferencePageIds() {
        return preferencePages.keySet().toArray(new String[0]);
    }

    public String getPageName(String id) {
        PageDescriptor page = preferencePages.get(id);
        if (page == null) {
            page = propertyPages.stream().filter(p -> p.id().equals(id)).findFirst().orElse(null);
        }
        return page == null ? id : page.name();
    }

    public IPreferencePage createPreferencePage(String id) {
        PageDescriptor descriptor = preferencePages.get(id);
        IPreferencePage page = descriptor == null ? null : newInstance(descriptor.className(), IPreferencePage.class);
        if (page != null) {
            page.setTitle(descriptor.name());
            if (page instanceof IWorkbenchPreferencePage workbenchPage) {
                workbenchPage.init(null);
            }
        }
        return page;
    }

    /** The property pages registered for the element's type, by id, their element set to the given object. */
    public Map<String, IPreferencePage> createPropertyPages(Object element) {
        Map<String, IPreferencePage> pages = new LinkedHashMap<>();
        IAdaptable adaptable = new IAdaptable() {
            @Override
            public <T> T getAdapter(Class<T> adapter) {
                return adapter.isInstance(element) ? adapter.cast(element) : null;
            }
        };
        for (PageDescriptor descriptor : propertyPages) {
            try {
                if (!loadClass(descriptor.objectClass()).isInstance(element)) {
                    continue;
                }
            } catch (ClassNotFoundException e) {
                log.error("Property page object class not found: " + descriptor.objectClass(), e);
                continue;
            }
            IPreferencePage page = newInstance(descriptor.className(), IPreferencePage.class);
            if (page != null) {
                page.setTitle(descriptor.name());
                if (page instanceof IWorkbenchPropertyPage propertyPage) {
                    propertyPage.setElement(adaptable);
                }
                pages.put(descriptor.id(), page);
            }
        }
        return pages;
    }

    public List<CommandDescriptor> getCommands() {
        return new ArrayList<>(commands.values());
    }

    public IHandler createHandler(String commandId) {
        CommandDescriptor command = commands.get(commandId);
        return command == null || command.handlerClass() == null || command.handlerClass().isEmpty()
            ? null : newInstance(command.handlerClass(), IHandler.class);
    }

    /** The node actions registered for the node's type (enabled or not). */
    public List<NavigatorNodeActionHandlerAbstract> getNodeActions(DBNNode node) {
        List<NavigatorNodeActionHandlerAbstract> result = new ArrayList<>();
        nodeActions.forEach((action, nodeType) -> {
            if (nodeType.isInstance(node)) {
                result.add(action);
            }
        });
        return result;
    }

    public List<ProductConfigFeatureTester> getFeatureTesters() {
        return new ArrayList<>(featureTesters);
    }

    /** True when a feature tester answers explicitly off: the plug-in's views are then not shown. */
    public boolean isFeatureExplicitlyDisabled() {
        for (ProductConfigFeatureTester tester : featureTesters) {
            try {
                if (tester.isFeatureEnabled() == ProductConfigFeatureTester.Enablement.EXPLICITLY_DISABLED) {
                    return true;
                }
            } catch (RuntimeException e) {
                log.error("Feature tester failed", e);
            }
        }
        return false;
    }

    /** An adapter factory that answers the adapter types named in plugin.xml, as the extension registry's proxies do. */
    private record AdapterFactoryBridge(IAdapterFactory factory, String[] adapterNames) implements IAdapterFactory, IAdapterFactoryExt {
        @Override
        public <T> T getAdapter(Object adaptableObject, Class<T> adapterType) {
            return factory.getAdapter(adaptableObject, adapterType);
        }

        @Override
        public Class<?>[] getAdapterList() {
            return factory.getAdapterList();
        }

        @Override
        public IAdapterFactory loadFactory(boolean force) {
            return this;
        }

        @Override
        public String[] getAdapterNames() {
            return adapterNames;
        }
    }
}
