/* Stand-in for the host workbench's DBUtils: plain replacement so the plug-in runs outside the host. */
package org.jkiss.dbeaver.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.DBSObjectContainer;
import org.jkiss.dbeaver.model.struct.rdb.DBSCatalog;
import org.jkiss.dbeaver.model.struct.rdb.DBSSchema;

public class DBUtils {

    public static DBCExecutionContext getDefaultContext(DBSObject object, boolean meta) {
        DBPDataSource dataSource = object == null ? null : object.getDataSource();
        return dataSource == null ? null : () -> dataSource;
    }

    public static DBCExecutionContext getDefaultContext(DBPDataSource dataSource, boolean meta) {
        return dataSource == null ? null : () -> dataSource;
    }

    /**
     * Finds an object below root by catalog, schema and name (each matched case-sensitively first, then
     * case-insensitively). A null catalog or schema searches all; a level the data source lacks is skipped.
     */
    public static DBSObject getObjectByPath(DBRProgressMonitor monitor, DBCExecutionContext context, DBSObjectContainer root,
                                            String catalog, String schema, String name) throws DBException {
        List<DBSObjectContainer> parents = selectLevel(monitor, List.of(root), DBSCatalog.class, catalog);
        parents = selectLevel(monitor, parents, DBSSchema.class, schema);
        List<DBSObject> candidates = new ArrayList<>();
        for (DBSObjectContainer parent : parents) {
            candidates.addAll(parent.getChildren(monitor));
        }
        return name == null ? null : findObject(candidates, name);
    }

    private static List<DBSObjectContainer> selectLevel(DBRProgressMonitor monitor, List<DBSObjectContainer> parents,
                                                        Class<? extends DBSObjectContainer> type, String name) throws DBException {
        List<DBSObjectContainer> level = new ArrayList<>();
        for (DBSObjectContainer parent : parents) {
            for (DBSObject child : parent.getChildren(monitor)) {
                if (type.isInstance(child)) {
                    level.add(type.cast(child));
                }
            }
        }
        if (level.isEmpty()) {
            return parents;
        }
        if (name == null) {
            return level;
        }
        DBSObject match = findObject(level, name);
        return match == null ? List.of() : List.of((DBSObjectContainer) match);
    }

    /** The object with this name: exact match first, then ignoring case. */
    public static <T extends DBSObject> T findObject(Collection<T> objects, String name) {
        for (T object : objects) {
            if (name.equals(object.getName())) {
                return object;
            }
        }
        for (T object : objects) {
            if (name.equalsIgnoreCase(object.getName())) {
                return object;
            }
        }
        return null;
    }

    /** Strips one pair of the given quotes. */
    public static String getUnQuotedIdentifier(String ident, String[][] quoteStrings) {
        if (ident == null || quoteStrings == null) {
            return ident;
        }
        for (String[] quotes : quoteStrings) {
            if (ident.length() >= quotes[0].length() + quotes[1].length() && ident.startsWith(quotes[0]) && ident.endsWith(quotes[1])) {
                return ident.substring(quotes[0].length(), ident.length() - quotes[1].length());
            }
        }
        return ident;
    }
}
