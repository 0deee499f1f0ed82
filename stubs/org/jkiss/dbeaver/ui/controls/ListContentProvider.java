/* Stand-in for the host workbench's ListContentProvider: a collection or array, without children. */
package org.jkiss.dbeaver.ui.controls;

import java.util.Collection;

import org.eclipse.jface.viewers.ITreeContentProvider;

public class ListContentProvider implements ITreeContentProvider {

    @Override
    public Object[] getElements(Object input) {
        return input instanceof Collection<?> c ? c.toArray() : input instanceof Object[] a ? a : new Object[0];
    }

    @Override
    public Object[] getChildren(Object element) {
        return new Object[0];
    }

    @Override
    public Object getParent(Object element) {
        return null;
    }

    @Override
    public boolean hasChildren(Object element) {
        return false;
    }
}
