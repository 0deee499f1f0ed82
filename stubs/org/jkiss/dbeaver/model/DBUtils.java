/* Host workbench stand-in. */
package org.jkiss.dbeaver.model;

import java.util.*;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.*;

public class DBUtils {
    /**
     * The meta flag is ignored and the context only wraps the data source; DBeaver uses the flag
     * to choose the metadata or the main execution context.
     */
    public static DBCExecutionContext getDefaultContext(DBPDataSource dataSource, boolean meta) { return () -> dataSource; }

    /** Catalog is ignored: the stand-ins have none. */
    public static DBSObject getObjectByPath(DBRProgressMonitor monitor, DBCExecutionContext context, DBSObjectContainer root,
        String catalog, String schema, String name) throws DBException {
        DBSObject match = schema == null ? null : find(root.getChildren(monitor), schema);
        List<DBSObject> objects = new ArrayList<>();
        for (DBSObject child : root.getChildren(monitor)) {
            if (schema == null || child == match) objects.addAll(((DBSObjectContainer) child).getChildren(monitor));
        }
        return find(objects, name);
    }

    private static <T extends DBSObject> T find(Collection<T> objects, String name) {
        return objects.stream().filter(o -> name.equals(o.getName())).findFirst()
            .orElse(objects.stream().filter(o -> name.equalsIgnoreCase(o.getName())).findFirst().orElse(null));
    }

    public static String getUnQuotedIdentifier(String ident, String[][] quoteStrings) {
        for (String[] q : quoteStrings) {
            int end = ident.length() - q[1].length();
            if (end >= q[0].length() && ident.startsWith(q[0]) && ident.endsWith(q[1])) return ident.substring(q[0].length(), end);
        }
        return ident;
    }
}
