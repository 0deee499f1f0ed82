/* Stand-in for the host workbench's in-memory editor input. */
package org.jkiss.dbeaver.ui.editors;

import org.eclipse.core.runtime.*;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.*;

public abstract class AbstractStorageEditorInput implements IEditorInput {

    private final String name;
    private final StringBuilder buffer;
    private final boolean readOnly;

    protected AbstractStorageEditorInput(String name, String content, boolean readOnly, String charset) {
        this.name = name;
        this.buffer = new StringBuilder(content == null ? "" : content);
        this.readOnly = readOnly;
    }

    public StringBuilder getBuffer() { return buffer; }
    public boolean isReadOnly() { return readOnly; }

    public void saveContent(IProgressMonitor monitor, String content) throws CoreException {
        buffer.replace(0, buffer.length(), content);
        handleContentSave(monitor == null ? new NullProgressMonitor() : monitor);
    }

    protected void handleContentSave(IProgressMonitor monitor) throws CoreException {
    }

    @Override public boolean exists() { return false; }
    @Override public ImageDescriptor getImageDescriptor() { return null; }
    @Override public String getName() { return name; }
    @Override public IPersistableElement getPersistable() { return null; }
    @Override public String getToolTipText() { return name; }
    @Override public <T> T getAdapter(Class<T> adapter) { return null; }
}
