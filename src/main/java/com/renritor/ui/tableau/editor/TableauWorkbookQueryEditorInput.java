/*
 * Editor input that exposes a workbook query node's SQL, titled with the query name and encoded as
 * UTF-8. Identity is the node instance itself: equals compares nodes by reference and hashCode
 * uses the node's identity hash, so the two stay consistent.
 */
package com.renritor.ui.tableau.editor;

import com.renritor.model.tableau.navigator.DBNTableauWorkbookQueryNode;

import java.nio.charset.StandardCharsets;

import org.jkiss.dbeaver.ui.editors.AbstractStorageEditorInput;
import org.jkiss.dbeaver.ui.editors.INavigatorEditorInput;

public class TableauWorkbookQueryEditorInput extends AbstractStorageEditorInput implements INavigatorEditorInput {

    private final DBNTableauWorkbookQueryNode node;

    public TableauWorkbookQueryEditorInput(DBNTableauWorkbookQueryNode node) {
        super(node.getNodeObject().getName(), node.getNodeObject().getSql(), true, StandardCharsets.UTF_8.name());
        this.node = node;
    }

    @Override
    public DBNTableauWorkbookQueryNode getNavigatorNode() {
        return node;
    }

    @Override
    public boolean equals(Object object) {
        // Uses a reference comparison, so a rebuilt node object for the same query counts as a
        // different input.
        return object instanceof TableauWorkbookQueryEditorInput tableauWorkbookQueryEditorInput && tableauWorkbookQueryEditorInput.node == node;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(node);
    }
}
