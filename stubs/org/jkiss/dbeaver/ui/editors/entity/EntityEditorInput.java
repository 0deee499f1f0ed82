/* Stand-in for the host workbench's database object editor input: plain replacement so the plug-in runs outside the host. */
package org.jkiss.dbeaver.ui.editors.entity;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPersistableElement;
import org.jkiss.dbeaver.model.navigator.DBNDatabaseNode;
import org.jkiss.dbeaver.ui.editors.INavigatorEditorInput;

/** The input of the entity editor: a database node; equal for the same node. */
public class EntityEditorInput implements INavigatorEditorInput {

    private final DBNDatabaseNode node;

    public EntityEditorInput(DBNDatabaseNode node) {
        this.node = node;
    }

    @Override
    public DBNDatabaseNode getNavigatorNode() {
        return node;
    }

    @Override
    public boolean exists() {
        return false;
    }

    @Override
    public ImageDescriptor getImageDescriptor() {
        return null;
    }

    @Override
    public String getName() {
        return node.getNodeDisplayName();
    }

    @Override
    public IPersistableElement getPersistable() {
        return null;
    }

    @Override
    public String getToolTipText() {
        return node.getNodeDisplayName();
    }

    @Override
    public <T> T getAdapter(Class<T> adapter) {
        return adapter.isInstance(node) ? adapter.cast(node) : null;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof EntityEditorInput input && input.node == node;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(node);
    }
}
