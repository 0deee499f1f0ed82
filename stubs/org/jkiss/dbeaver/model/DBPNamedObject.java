/* Host workbench stand-in. */
package org.jkiss.dbeaver.model;

public interface DBPNamedObject {
    String getName();
}
