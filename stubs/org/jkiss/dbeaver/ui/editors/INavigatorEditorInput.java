/* Stand-in for the host workbench's navigator editor input. */
package org.jkiss.dbeaver.ui.editors;

import org.eclipse.ui.IEditorInput;
import org.jkiss.dbeaver.model.navigator.DBNNode;

public interface INavigatorEditorInput extends IEditorInput {

    DBNNode getNavigatorNode();
}
