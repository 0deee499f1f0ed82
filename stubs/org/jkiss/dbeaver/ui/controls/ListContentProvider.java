/* Stand-in for the host workbench's list content provider: plain replacement so the plug-in runs outside the host. */
package org.jkiss.dbeaver.ui.controls;

import java.util.Collection;

import org.eclipse.jface.viewers.IStructuredContentProvider;

/** Elements of a collection or array input; anything else has none. */
public class ListContentProvider implements IStructuredContentProvider {

    @Override
    public Object[] getElements(Object inputElement) {
        if (inputElement instanceof Collection<?> collection) {
            return collection.toArray();
        }
        if (inputElement instanceof Object[] array) {
            return array;
        }
        return new Object[0];
    }
}
