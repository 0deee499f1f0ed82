/* Stand-in for the host workbench's document provider of in-memory inputs. */
package org.jkiss.dbeaver.ui.editors.text;

import org.eclipse.core.runtime.*;
import org.eclipse.jface.text.*;
import org.jkiss.dbeaver.ui.editors.AbstractStorageEditorInput;

public class PersistentStorageDocumentProvider {

    public IDocument getDocument(Object element) {
        return new Document(element instanceof AbstractStorageEditorInput input ? input.getBuffer().toString() : "");
    }

    public boolean isReadOnly(Object element) {
        return !(element instanceof AbstractStorageEditorInput input) || input.isReadOnly();
    }

    public void saveDocument(IProgressMonitor monitor, Object element, IDocument document) throws CoreException {
        ((AbstractStorageEditorInput) element).saveContent(monitor, document.get());
    }
}
