/* Stand-in for the host workbench's SQL editor: plain replacement so the plug-in runs outside the host. */
package org.jkiss.dbeaver.ui.editors.sql;

import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.ui.editors.INavigatorEditorInput;
import org.jkiss.dbeaver.ui.editors.text.PersistentStorageDocumentProvider;

/**
 * A text editor over the document of its input, with a row to choose the active local connection
 * (which calls {@link #setDataSourceContainer}) and to save. Save (button or Ctrl+S) writes the
 * document back through the document provider. Read-only inputs cannot be edited.
 */
public class SQLEditor extends EditorPart {

    private PersistentStorageDocumentProvider documentProvider;
    private DBPDataSourceContainer dataSourceContainer;
    private List<? extends DBPDataSourceContainer> connections = List.of();
    private IDocument document;
    private TextViewer textViewer;
    private Combo connectionCombo;
    private Button saveButton;
    private Image titleImage;
    private boolean dirty;

    public void setDocumentProvider(PersistentStorageDocumentProvider documentProvider) {
        this.documentProvider = documentProvider;
    }

    public PersistentStorageDocumentProvider getDocumentProvider() {
        return documentProvider;
    }

    @Override
    public void init(IEditorSite site, IEditorInput input) throws PartInitException {
        setSite(site);
        setInput(input);
        if (documentProvider == null) {
            documentProvider = new PersistentStorageDocumentProvider();
        }
        setPartName(input.getName());
        setTitleToolTip(input.getToolTipText());
        if (isDetectTitleImageFromInput() && input.getImageDescriptor() != null) {
            titleImage = input.getImageDescriptor().createImage();
            setTitleImage(titleImage);
        }
    }

    protected boolean isDetectTitleImageFromInput() {
        return true;
    }

    public boolean isReadOnly() {
        return documentProvider.isReadOnly(getEditorInput());
    }

    public IDocument getDocument() {
        return document;
    }

    public TextViewer getTextViewer() {
        return textViewer;
    }

    public Combo getConnectionCombo() {
        return connectionCombo;
    }

    @Override
    public void createPartControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = layout.marginHeight = 0;
        composite.setLayout(layout);

        Composite toolbar = new Composite(composite, SWT.NONE);
        toolbar.setLayout(new GridLayout(3, false));
        toolbar.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        new Label(toolbar, SWT.NONE).setText("Active connection:");
        connectionCombo = new Combo(toolbar, SWT.DROP_DOWN | SWT.READ_ONLY);
        GridData gd = new GridData();
        gd.widthHint = 250;
        connectionCombo.setLayoutData(gd);
        connectionCombo.addListener(SWT.Selection, e -> {
            int index = connectionCombo.getSelectionIndex();
            DBPDataSourceContainer chosen = index <= 0 ? null : connections.get(index - 1);
            if (chosen != dataSourceContainer) {
                setDataSourceContainer(chosen);
            }
        });
        saveButton = new Button(toolbar, SWT.PUSH);
        saveButton.setText("Save");
        saveButton.addListener(SWT.Selection, e -> doSave(null));

        textViewer = new TextViewer(composite, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
        textViewer.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));
        textViewer.getTextWidget().setFont(JFaceResources.getTextFont());
        document = documentProvider.getDocument(getEditorInput());
        textViewer.setDocument(document);
        textViewer.setEditable(!isReadOnly());
        document.addDocumentListener(new IDocumentListener() {
            @Override
            public void documentAboutToBeChanged(DocumentEvent event) {
            }

            @Override
            public void documentChanged(DocumentEvent event) {
                setDirty(true);
            }
        });
        textViewer.getTextWidget().addListener(SWT.KeyDown, e -> {
            if ((e.stateMask & SWT.MOD1) != 0 && (e.keyCode == 's' || e.keyCode == 'S')) {
                doSave(null);
            }
        });
        loadConnections();
        updateControls();
    }

    private void loadConnections() {
        DBPProject project = null;
        if (getEditorInput() instanceof INavigatorEditorInput input && input.getNavigatorNode() != null) {
            project = input.getNavigatorNode().getOwnerProject();
        }
        if (project == null) {
            project = DBWorkbench.getPlatform().getWorkspace().getActiveProject();
        }
        connections = project == null ? List.of() : project.getDataSourceRegistry().getDataSources();
        connectionCombo.removeAll();
        connectionCombo.add("");
        for (DBPDataSourceContainer container : connections) {
            connectionCombo.add(container.getName());
        }
    }

    private void updateControls() {
        if (connectionCombo != null && !connectionCombo.isDisposed()) {
            int index = connections.indexOf(dataSourceContainer);
            connectionCombo.select(index + 1);
            saveButton.setEnabled(dirty && !isReadOnly());
        }
    }

    public DBPDataSourceContainer getDataSourceContainer() {
        return dataSourceContainer;
    }

    /** Makes the container the editor's active connection (null: none). */
    public boolean setDataSourceContainer(DBPDataSourceContainer container) {
        dataSourceContainer = container;
        updateControls();
        return true;
    }

    private void setDirty(boolean dirty) {
        if (this.dirty != dirty) {
            this.dirty = dirty;
            firePropertyChange(PROP_DIRTY);
        }
        updateControls();
    }

    @Override
    public boolean isDirty() {
        return dirty;
    }

    @Override
    public void doSave(IProgressMonitor monitor) {
        if (isReadOnly() || document == null) {
            return;
        }
        CoreException[] error = { null };
        BusyIndicator.showWhile(textViewer.getControl().getDisplay(), () -> {
            try {
                documentProvider.saveDocument(monitor, getEditorInput(), document, true);
            } catch (CoreException e) {
                error[0] = e;
            }
        });
        if (error[0] != null) {
            DBWorkbench.getPlatformUI().showError("Save", "Cannot save " + getEditorInput().getName(), error[0]);
        } else {
            setDirty(false);
        }
    }

    @Override
    public void doSaveAs() {
    }

    @Override
    public boolean isSaveAsAllowed() {
        return false;
    }

    @Override
    public void setFocus() {
        if (textViewer != null) {
            textViewer.getTextWidget().setFocus();
        }
    }

    @Override
    public void dispose() {
        if (titleImage != null) {
            titleImage.dispose();
        }
        if (documentProvider != null) {
            documentProvider.disconnect(getEditorInput());
        }
        super.dispose();
    }
}
