package com.renritor.model.tableau;

import org.jkiss.dbeaver.model.meta.Property;

/**
 * A custom SQL query of a workbook's data sources.
 */
public class TBWorkbookQuery implements TBObject {

    private final String name;
    private final String sql;

    TBWorkbookQuery(String name, String sql) {
        this.name = name;
        this.sql = sql;
    }

    @Property(order = 1)
    @Override
    public String getName() {
        return name;
    }

    @Property(name = "SQL", order = 2)
    public String getSql() {
        return sql;
    }
}
