/* Stand-in for the host workbench's XML editor: plain replacement so the plug-in runs outside the host (shows the input's text, read-only). */
package org.jkiss.dbeaver.ui.editors.xml;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;
import org.jkiss.dbeaver.ui.editors.AbstractStorageEditorInput;

public class XMLEditor extends EditorPart {

    public static final String ID = "org.jkiss.dbeaver.ui.editors.xml.XMLEditor";

    private TextViewer textViewer;

    @Override
    public void init(IEditorSite site, IEditorInput input) throws PartInitException {
        setSite(site);
        setInput(input);
        setPartName(input.getName());
        setTitleToolTip(input.getToolTipText());
    }

    public String getText() {
        return getEditorInput() instanceof AbstractStorageEditorInput input ? input.getBuffer().toString() : "";
    }

    public TextViewer getTextViewer() {
        return textViewer;
    }

    @Override
    public void createPartControl(Composite parent) {
        textViewer = new TextViewer(parent, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
        textViewer.getTextWidget().setFont(JFaceResources.getTextFont());
        textViewer.setDocument(new Document(getText()));
        textViewer.setEditable(false);
    }

    @Override
    public void doSave(IProgressMonitor monitor) {
    }

    @Override
    public void doSaveAs() {
    }

    @Override
    public boolean isDirty() {
        return false;
    }

    @Override
    public boolean isSaveAsAllowed() {
        return false;
    }

    @Override
    public void setFocus() {
        textViewer.getTextWidget().setFocus();
    }
}
