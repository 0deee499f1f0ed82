/* Stand-in for the host workbench's AbstractPrefPage. */
package org.jkiss.dbeaver.ui.preferences;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.widgets.*;

public abstract class AbstractPrefPage extends PreferencePage {

    protected abstract Control createPreferenceContent(Composite parent);

    @Override
    protected Control createContents(Composite parent) {
        return createPreferenceContent(parent);
    }
}
