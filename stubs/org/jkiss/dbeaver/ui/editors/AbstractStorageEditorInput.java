/* Stand-in for the host workbench's in-memory editor input: plain replacement so the plug-in runs outside the host. */
package org.jkiss.dbeaver.ui.editors;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * An editor input over a text buffer (name, content, read-only flag, charset). Editors read the
 * buffer; saving replaces it and calls {@link #handleContentSave}. (The workbench's storage input
 * type is not on the class path, so this is a plain {@link IEditorInput}.)
 */
public abstract class AbstractStorageEditorInput implements IEditorInput {

    private final String name;
    private final StringBuilder buffer;
    private final boolean readOnly;
    private final String charset;

    protected AbstractStorageEditorInput(String name, String content, boolean readOnly, String charset) {
        this.name = name;
        this.buffer = new StringBuilder(content == null ? "" : content);
        this.readOnly = readOnly;
        this.charset = charset == null ? "UTF-8" : charset;
    }

    public StringBuilder getBuffer() {
        return buffer;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public String getCharset() {
        return charset;
    }

    /** Replaces the buffer with the saved text and tells the subclass. */
    public void saveContent(IProgressMonitor monitor, String content) throws CoreException {
        buffer.setLength(0);
        buffer.append(content);
        handleContentSave(monitor);
    }

    protected void handleContentSave(IProgressMonitor monitor) throws CoreException {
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
        return name;
    }

    @Override
    public IPersistableElement getPersistable() {
        return null;
    }

    @Override
    public String getToolTipText() {
        return name;
    }

    @Override
    public <T> T getAdapter(Class<T> adapter) {
        return adapter.isInstance(this) ? adapter.cast(this) : null;
    }
}
