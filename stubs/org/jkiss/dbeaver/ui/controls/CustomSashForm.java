/* Stand-in for the host workbench's sash form control: plain replacement so the plug-in runs outside the host. */
package org.jkiss.dbeaver.ui.controls;

import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;

public class CustomSashForm extends SashForm {

    public CustomSashForm(Composite parent, int style) {
        super(parent, style);
    }
}
