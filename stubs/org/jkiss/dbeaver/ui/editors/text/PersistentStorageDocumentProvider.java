/* Stand-in for the host workbench's document provider of in-memory inputs: plain replacement so the plug-in runs outside the host. */
package org.jkiss.dbeaver.ui.editors.text;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.jkiss.dbeaver.ui.editors.AbstractStorageEditorInput;

/** Documents over {@link AbstractStorageEditorInput} buffers; saving writes the text back into the input. */
public class PersistentStorageDocumentProvider {

    private final Map<Object, IDocument> documents = new HashMap<>();

    /** The document of the input (made from its buffer on first call). */
    public IDocument getDocument(Object element) {
        return documents.computeIfAbsent(element, e -> new Document(
            e instanceof AbstractStorageEditorInput input ? input.getBuffer().toString() : ""));
    }

    public boolean isReadOnly(Object element) {
        return !(element instanceof AbstractStorageEditorInput input) || input.isReadOnly();
    }

    public void saveDocument(IProgressMonitor monitor, Object element, IDocument document, boolean overwrite) throws CoreException {
        if (element instanceof AbstractStorageEditorInput input) {
            input.saveContent(monitor == null ? new NullProgressMonitor() : monitor, document.get());
        }
    }

    public void disconnect(Object element) {
        documents.remove(element);
    }
}
