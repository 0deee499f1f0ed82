package com.renritor.model.tableau.tds;

import org.jkiss.dbeaver.model.DBPNamedObject;

/**
 * An object read from a data source's .tds XML.
 */
public interface TDSObject extends DBPNamedObject {
}
