/* Host workbench stand-in. */
package org.jkiss.dbeaver.model.connection;

import java.util.*;

public class DBPConnectionConfiguration {
    public final Map<String, String> values = new TreeMap<>();

    public String getHostName() { return values.get("host"); }
    public void setHostName(String value) { set("host", value); }
    public String getHostPort() { return values.get("port"); }
    public void setHostPort(String value) { set("port", value); }
    public String getDatabaseName() { return values.get("database"); }
    public void setDatabaseName(String value) { set("database", value); }
    public String getUserName() { return values.get("user"); }
    public void setUserName(String value) { set("user", value); }
    public String getUserPassword() { return values.get("password"); }
    public void setUserPassword(String value) { set("password", value); }
    public String getProviderProperty(String name) { return values.get("prop." + name); }
    public void setProviderProperty(String name, String value) { set("prop." + name, value); }

    private void set(String key, String value) {
        if (value == null) values.remove(key);
        else values.put(key, value);
    }
}
