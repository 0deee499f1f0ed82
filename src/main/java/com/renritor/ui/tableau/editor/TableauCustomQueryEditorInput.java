/*
 * Editor input that holds a relation's custom query text, titled with the relation name and
 * encoded as UTF-8. Saving writes the buffer back through the data source reached two levels up
 * the navigator tree, wrapping the Eclipse monitor for the model call. Two inputs are equal when
 * their relations are equal, so the same relation maps to one input.
 */
package com.renritor.ui.tableau.editor;

import com.renritor.model.tableau.navigator.DBNTableauConnectionRelationNode;
import com.renritor.model.tableau.tds.TDSRelation;

import java.nio.charset.StandardCharsets;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.runtime.DefaultProgressMonitor;
import org.jkiss.dbeaver.ui.editors.AbstractStorageEditorInput;
import org.jkiss.dbeaver.ui.editors.INavigatorEditorInput;
import org.jkiss.dbeaver.utils.GeneralUtils;
import org.jkiss.utils.CommonUtils;

public class TableauCustomQueryEditorInput extends AbstractStorageEditorInput implements INavigatorEditorInput {

    private final DBNTableauConnectionRelationNode node;

    public TableauCustomQueryEditorInput(DBNTableauConnectionRelationNode node) {
        // The initial content is the custom query string as it stood when this input was built.
        super(
            node.getNodeObject().getName(),
            node.getNodeObject().getCustomQueryText(),
            false,
            StandardCharsets.UTF_8.displayName());
        this.node = node;
    }

    @Override
    public DBNTableauConnectionRelationNode getNavigatorNode() {
        return node;
    }

    public DBPProject getProject() {
        return node.getOwnerProject();
    }

    public TDSRelation getRelation() {
        return node.getNodeObject();
    }

    @Override
    protected void handleContentSave(IProgressMonitor monitor)
            throws CoreException
    {
        try {
            // The path runs from the relation node to its parent, then to that node's parent,
            // whose data source stores the text. A DBException is rethrown as a CoreException that
            // carries the same error status.
            node.getParentNode().getParentNode().getDataSource().updateCustomQueryText(
                new DefaultProgressMonitor(monitor),
                node.getNodeObject(),
                getBuffer().toString());
        } catch (DBException e) {
            throw new CoreException(GeneralUtils.makeExceptionStatus(e));
        }
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof TableauCustomQueryEditorInput && CommonUtils.equalObjects(((TableauCustomQueryEditorInput) obj).getRelation(), getRelation());
    }
}
