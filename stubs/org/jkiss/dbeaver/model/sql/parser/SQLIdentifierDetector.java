/* Host workbench stand-in. */
package org.jkiss.dbeaver.model.sql.parser;

import java.util.regex.Pattern;
import org.jkiss.dbeaver.model.sql.SQLDialect;

public class SQLIdentifierDetector {
    private final String part;

    /**
     * The dialect is ignored; only separator and quote pairs matter here.
     */
    public SQLIdentifierDetector(SQLDialect dialect, char structSeparator, String[][] quoteStrings) {
        String quoted = "";
        for (String[] q : quoteStrings) quoted += Pattern.quote(q[0]) + ".*?" + Pattern.quote(q[1]) + "|";
        part = "(?:" + quoted + "[^" + Pattern.quote("" + structSeparator) + "])+";
    }

    public String[] splitIdentifier(String identifier) {
        return Pattern.compile(part).matcher(identifier).results().map(r -> r.group().trim()).toArray(String[]::new);
    }
}
