/*
 * Base for the Tableau tree nodes. Each node wraps a named model object with a fixed icon, and
 * getChildren() caches the list built by the subclass's loadChildren() until refreshNode() clears
 * it. Subclasses that hold their own cached model content clear it before calling this
 * refreshNode().
 */
package com.renritor.model.tableau.navigator;

import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPImage;
import org.jkiss.dbeaver.model.DBPNamedObject;
import org.jkiss.dbeaver.model.navigator.DBNNode;
import org.jkiss.dbeaver.model.navigator.DBNObjectNode;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/**
 * A node of the Tableau tree showing a model object. Its children are loaded when first asked for and
 * kept until the node is refreshed.
 */
public abstract class DBNTableauAbstractNode<T extends DBPNamedObject> extends DBNNode implements DBNObjectNode {

    private final T object;
    private final DBPImage icon;
    /**
     * Null means not loaded yet; an empty array means loaded with no children.
     */
    private DBNTableauAbstractNode<?>[] children;

    protected DBNTableauAbstractNode(DBNNode parentNode, T object, DBPImage icon) {
        super(parentNode);
        this.object = object;
        this.icon = icon;
    }

    @Override
    public T getNodeObject() {
        return object;
    }

    @Override
    public String getNodeDisplayName() {
        return object.getName();
    }

    @Override
    public DBPImage getNodeIcon() {
        return icon;
    }

    @Override
    public synchronized DBNTableauAbstractNode<?>[] getChildren(DBRProgressMonitor monitor) throws DBException {
        // Synchronized, so concurrent callers load the children only once.
        if (children == null) {
            children = loadChildren(monitor).toArray(new DBNTableauAbstractNode<?>[0]);
        }
        return children;
    }

    protected List<? extends DBNTableauAbstractNode<?>> loadChildren(DBRProgressMonitor monitor) throws DBException {
        // The default for leaf nodes: no children.
        return List.of();
    }

    @Override
    public synchronized void refreshNode(DBRProgressMonitor monitor) throws DBException {
        children = null;
    }
}
