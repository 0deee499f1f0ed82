/* Host workbench stand-in. */
package org.jkiss.dbeaver.model.struct;

public interface DBSEntityAttribute extends DBSObject {
    String getTypeName();
}
