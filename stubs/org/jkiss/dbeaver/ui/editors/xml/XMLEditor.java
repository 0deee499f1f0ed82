/* Stand-in for the host workbench's XML editor: shows the input's text. */
package org.jkiss.dbeaver.ui.editors.xml;

import org.jkiss.dbeaver.ui.editors.text.BaseTextEditor;

public class XMLEditor extends BaseTextEditor {
}
