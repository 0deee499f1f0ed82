/* Stand-in for the host workbench's text editor base. */
package org.jkiss.dbeaver.ui.editors.text;

import org.eclipse.core.runtime.*;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.*;
import org.eclipse.ui.part.EditorPart;
import org.jkiss.dbeaver.runtime.DBWorkbench;

public class BaseTextEditor extends EditorPart {

    private PersistentStorageDocumentProvider documentProvider = new PersistentStorageDocumentProvider();
    private IDocument document;
    private StyledText textWidget;

    public void setDocumentProvider(PersistentStorageDocumentProvider provider) { documentProvider = provider; }
    public IDocument getDocument() { return document; }
    public StyledText getTextWidget() { return textWidget; }
    public boolean isReadOnly() { return documentProvider.isReadOnly(getEditorInput()); }

    @Override
    public void init(IEditorSite site, IEditorInput input) throws PartInitException {
        setSite(site);
        setInput(input);
        setPartName(input.getName());
    }

    @Override
    public void createPartControl(Composite parent) {
        document = documentProvider.getDocument(getEditorInput());
        textWidget = new StyledText(parent, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
        textWidget.setText(document.get());
        textWidget.setEditable(!isReadOnly());
        textWidget.addListener(SWT.Modify, e -> document.set(textWidget.getText()));
    }

    @Override
    public void doSave(IProgressMonitor monitor) {
        try {
            documentProvider.saveDocument(monitor, getEditorInput(), document);
        } catch (CoreException e) {
            DBWorkbench.getPlatformUI().showError("Save", "Cannot save " + getPartName(), e);
        }
    }

    @Override public void doSaveAs() { }
    /**
     * Always reports clean, so the workbench never prompts to save; Eclipse text editors report
     * dirty once the document changes after the last save.
     */
    @Override public boolean isDirty() { return false; }
    @Override public boolean isSaveAsAllowed() { return false; }
    @Override public void setFocus() { }
}
