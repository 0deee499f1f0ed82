/*
 * Declares SITES_VIEW_OPEN, a shared feature constant that other code can reference.
 */
package com.renritor.ui.tableau;

import org.jkiss.dbeaver.model.runtime.features.DBRFeature;

public interface TableauFeatures {

    DBRFeature SITES_VIEW_OPEN = new DBRFeature("SITES_VIEW_OPEN"); //$NON-NLS-1$

}
