/*
 * Reports whether the tableau.enabled preference turns the Tableau feature on, turns it off, or
 * leaves it unset. It reads the platform preference store on every call.
 */
package com.renritor.ui.tableau.app.config;

import org.jkiss.dbeaver.model.config.ProductConfigFeatureTester;
import org.jkiss.dbeaver.model.preferences.DBPPreferenceStore;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.utils.CommonUtils;

/**
 * Checks whether the Tableau integration feature is enabled or disabled in the preference store.
 */
public final class TableauProductConfigFeatureTester implements ProductConfigFeatureTester {

    @Override
    public Enablement isFeatureEnabled() {
        final DBPPreferenceStore prefs = DBWorkbench.getPlatform().getPreferenceStore();
        // An empty or missing string value means the key was never set, so the method returns
        // UNDEFINED instead of reading the key as a boolean and reporting an explicit choice.
        if (CommonUtils.isEmpty(prefs.getString("tableau.enabled"))) {
            return Enablement.UNDEFINED;
        }
        return prefs.getBoolean("tableau.enabled")
            ? Enablement.EXPLICITLY_ENABLED
            : Enablement.EXPLICITLY_DISABLED;
    }
}
