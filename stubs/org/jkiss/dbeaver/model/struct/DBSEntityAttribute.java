/* Stand-in for the host workbench's DBSEntityAttribute (a column): plain replacement so the plug-in runs outside the host. */
package org.jkiss.dbeaver.model.struct;

public interface DBSEntityAttribute extends DBSObject {

    String getTypeName();
}
