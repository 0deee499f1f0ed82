/* Stand-in for the host workbench's SQLIdentifierDetector: plain replacement so the plug-in runs outside the host. */
package org.jkiss.dbeaver.model.sql.parser;

import java.util.ArrayList;
import java.util.List;

import org.jkiss.dbeaver.model.sql.SQLDialect;

public class SQLIdentifierDetector {

    private final char structSeparator;
    private final String[][] quoteStrings;

    public SQLIdentifierDetector(SQLDialect dialect, char structSeparator, String[][] quoteStrings) {
        this.structSeparator = structSeparator;
        this.quoteStrings = quoteStrings != null ? quoteStrings
            : dialect != null ? dialect.getIdentifierQuoteStrings() : new String[0][];
    }

    /** Splits on the separator outside quotes; the parts keep their quotes. */
    public String[] splitIdentifier(String identifier) {
        List<String> parts = new ArrayList<>();
        StringBuilder part = new StringBuilder();
        String closing = null;
        int i = 0;
        while (i < identifier.length()) {
            if (closing != null) {
                if (identifier.startsWith(closing, i)) {
                    part.append(closing);
                    i += closing.length();
                    closing = null;
                } else {
                    part.append(identifier.charAt(i++));
                }
                continue;
            }
            char c = identifier.charAt(i);
            if (c == structSeparator) {
                parts.add(part.toString().trim());
                part.setLength(0);
                i++;
                continue;
            }
            String opening = null;
            for (String[] quotes : quoteStrings) {
                if (identifier.startsWith(quotes[0], i)) {
                    opening = quotes[0];
                    closing = quotes[1];
                    break;
                }
            }
            if (opening != null) {
                part.append(opening);
                i += opening.length();
            } else {
                part.append(c);
                i++;
            }
        }
        parts.add(part.toString().trim());
        return parts.toArray(new String[0]);
    }
}
