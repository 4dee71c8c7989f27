/*
 * Stand-in for the framework's system settings: connection and system name.
 */
package com.alsalor.core.config;

public class SistemConfig {

    public static final SistemConfig DEFAULT = new SistemConfig();

    private String connectionName;
    private String systemName;

    public String getConnectionName() {
        return connectionName;
    }

    public void setConnectionName(String connectionName) {
        this.connectionName = connectionName;
    }

    public String getSystemName() {
        return systemName;
    }

    public void setSystemName(String systemName) {
        this.systemName = systemName;
    }
}
