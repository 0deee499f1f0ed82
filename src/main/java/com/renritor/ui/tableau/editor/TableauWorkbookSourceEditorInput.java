/*
 * Editor input that shows workbook source text supplied by the caller, titled with the workbook
 * name plus .twb; for example, a workbook named Sales becomes Sales.twb. Equality and hash code
 * follow the node instance by reference.
 */
package com.renritor.ui.tableau.editor;

import com.renritor.model.tableau.navigator.DBNTableauWorkbookNode;

import java.nio.charset.StandardCharsets;

import org.jkiss.dbeaver.ui.editors.AbstractStorageEditorInput;
import org.jkiss.dbeaver.ui.editors.INavigatorEditorInput;

public class TableauWorkbookSourceEditorInput extends AbstractStorageEditorInput implements INavigatorEditorInput {

    private final DBNTableauWorkbookNode node;

    public TableauWorkbookSourceEditorInput(DBNTableauWorkbookNode node, String source) {
        super(node.getNodeObject().getName() + ".twb", source, true, StandardCharsets.UTF_8.name());
        this.node = node;
    }

    @Override
    public DBNTableauWorkbookNode getNavigatorNode() {
        return node;
    }

    @Override
    public boolean equals(Object object) {
        // Two inputs for the same node are equal even when built with different source text, since
        // only the node is compared.
        return object instanceof TableauWorkbookSourceEditorInput tableauWorkbookSourceEditorInput && tableauWorkbookSourceEditorInput.node == node;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(node);
    }
}
