/* Stand-in for the host workbench's SQLDialect: plain replacement so the plug-in runs outside the host. */
package org.jkiss.dbeaver.model.sql;

public interface SQLDialect {

    String[][] getIdentifierQuoteStrings();

    char getStructSeparator();
}
