/*
 * SQL editor for workbook queries. It installs a storage document provider, turns off title image
 * detection from the input, and narrows getEditorInput to the workbook query input type.
 */
package com.renritor.ui.tableau.editor;

import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.jkiss.dbeaver.ui.editors.sql.SQLEditor;
import org.jkiss.dbeaver.ui.editors.text.PersistentStorageDocumentProvider;

public class TableauWorkbookQueryEditor extends SQLEditor {

    public TableauWorkbookQueryEditor() {
    }

    @Override
    public TableauWorkbookQueryEditorInput getEditorInput() {
        return (TableauWorkbookQueryEditorInput) super.getEditorInput();
    }

    @Override
    public void init(IEditorSite site, IEditorInput editorInput) throws PartInitException {
        // Must come before super.init so that initialization uses this provider for the
        // storage-based input.
        setDocumentProvider(new PersistentStorageDocumentProvider());

        super.init(site, editorInput);
    }

    @Override
    protected boolean isDetectTitleImageFromInput() {
        return false;
    }

}
