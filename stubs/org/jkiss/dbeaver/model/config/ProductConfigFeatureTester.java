/* Stand-in for the host workbench's product feature tester: plain replacement so the plug-in runs outside the host. */
package org.jkiss.dbeaver.model.config;

public interface ProductConfigFeatureTester {

    Enablement isFeatureEnabled();

    enum Enablement {
        EXPLICITLY_ENABLED,
        EXPLICITLY_DISABLED,
        UNDEFINED
    }
}
