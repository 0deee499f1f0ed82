/* Stand-in for the host workbench's CustomSashForm. */
package org.jkiss.dbeaver.ui.controls;

import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;

public class CustomSashForm extends SashForm {

    public CustomSashForm(Composite parent, int style) {
        super(parent, style);
    }
}
