/* Stand-in for the host workbench's extension registry: reads /plugin.xml. */
package org.jkiss.dbeaver.ui.app;

import java.io.InputStream;
import java.util.*;
import javax.xml.parsers.DocumentBuilderFactory;
import org.eclipse.core.internal.runtime.*;
import org.eclipse.core.runtime.*;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.ui.*;
import org.jkiss.dbeaver.model.config.ProductConfigFeatureTester;
import org.jkiss.dbeaver.model.navigator.DBNNode;
import org.jkiss.dbeaver.ui.navigator.actions.NavigatorNodeActionHandlerAbstract;
import org.w3c.dom.*;

public class PluginRegistry {

    private static PluginRegistry instance;

    final Map<String, String> views = new LinkedHashMap<>(), commands = new LinkedHashMap<>(), handlers = new HashMap<>(), editors = new HashMap<>();
    final Map<String, Element> preferencePages = new LinkedHashMap<>();
    private final Map<Element, Class<?>> propertyPages = new LinkedHashMap<>();
    private final Map<NavigatorNodeActionHandlerAbstract, Class<?>> nodeActions = new LinkedHashMap<>();
    private final List<ProductConfigFeatureTester> featureTesters = new ArrayList<>();

    public static synchronized PluginRegistry getInstance() {
        return instance == null ? instance = new PluginRegistry() : instance;
    }

    private PluginRegistry() {
        try (InputStream in = PluginRegistry.class.getResourceAsStream("/plugin.xml")) {
            NodeList elements = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("*");
            for (int i = 0; i < elements.getLength(); i++) {
                Element e = (Element) elements.item(i);
                String id = e.getAttribute("id"), className = e.getAttribute("class");
                switch (e.getTagName()) {
                    case "view" -> views.put(id, className);
                    case "editor" -> editors.put(id, className);
                    case "page" -> {
                        if (e.hasAttribute("objectClass")) {
                            propertyPages.put(e, Class.forName(e.getAttribute("objectClass")));
                        } else {
                            preferencePages.put(id, e);
                        }
                    }
                    case "command" -> commands.put(id, e.getAttribute("name"));
                    case "handler" -> handlers.put(e.getAttribute("commandId"), className);
                    // Each node action handler is instantiated once, while plugin.xml is parsed,
                    // and that one instance is shared; the Eclipse registry instead creates
                    // executable extensions only when they are requested.
                    case "nodeAction" -> nodeActions.put(create(className), Class.forName(e.getAttribute("nodeType")));
                    case "feature" -> featureTesters.add(create(e.getAttribute("tester")));
                    case "adapter" -> {
                        Element factory = (Element) e.getParentNode();
                        AdapterManager.getDefault().registerAdapters(new Factory(create(factory.getAttribute("class")), e.getAttribute("type")),
                            Class.forName(factory.getAttribute("adaptableType")));
                    }
                    default -> { }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T create(String className) {
        try {
            return (T) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static IPreferencePage createPage(Element e) {
        IPreferencePage page = create(e.getAttribute("class"));
        page.setTitle(e.getAttribute("name"));
        return page;
    }

    public IPreferencePage createPreferencePage(String id) {
        return createPage(preferencePages.get(id));
    }

    public Map<String, IPreferencePage> createPropertyPages(Object element) {
        Map<String, IPreferencePage> pages = new LinkedHashMap<>();
        propertyPages.forEach((e, type) -> {
            if (type.isInstance(element)) {
                IPreferencePage page = createPage(e);
                ((IWorkbenchPropertyPage) page).setElement(new IAdaptable() {
                    @Override
                    public <T> T getAdapter(Class<T> type) {
                        return type.isInstance(element) ? type.cast(element) : null;
                    }
                });
                pages.put(e.getAttribute("id"), page);
            }
        });
        return pages;
    }

    public List<NavigatorNodeActionHandlerAbstract> getNodeActions(DBNNode node) {
        return nodeActions.keySet().stream().filter(action -> nodeActions.get(action).isInstance(node)).toList();
    }

    boolean isFeatureEnabled() {
        return featureTesters.stream().allMatch(t -> t.isFeatureEnabled() == ProductConfigFeatureTester.Enablement.EXPLICITLY_ENABLED);
    }

    /** Answers the adapter types that plugin.xml names. */
    private record Factory(IAdapterFactory factory, String... getAdapterNames) implements IAdapterFactory, IAdapterFactoryExt {
        @Override public <T> T getAdapter(Object adaptable, Class<T> type) { return factory.getAdapter(adaptable, type); }
        @Override public Class<?>[] getAdapterList() { return factory.getAdapterList(); }
        /**
         * Returns itself because the wrapped factory already exists; Eclipse's own adapter factory
         * proxies load the contributing factory here on first use.
         */
        @Override public IAdapterFactory loadFactory(boolean force) { return this; }
    }
}
