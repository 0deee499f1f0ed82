/* Host workbench stand-in. */
package org.jkiss.dbeaver.model.config;

public interface ProductConfigFeatureTester {
    Enablement isFeatureEnabled();
    enum Enablement { EXPLICITLY_ENABLED, EXPLICITLY_DISABLED, UNDEFINED }
}
