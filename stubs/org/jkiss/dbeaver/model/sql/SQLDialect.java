/* Host workbench stand-in. */
package org.jkiss.dbeaver.model.sql;

public interface SQLDialect {
}
