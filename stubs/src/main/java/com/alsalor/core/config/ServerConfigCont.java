/*
 * Stand-in for the framework's server settings store: "sistem" is SistemConfig.DEFAULT.
 */
package com.alsalor.core.config;

import com.alsalor.core.ex.Ex;

public class ServerConfigCont {

    public static <T> T readEx(String name, Class<T> type) throws Ex {
        if ("sistem".equals(name) && type == SistemConfig.class) {
            return type.cast(SistemConfig.DEFAULT);
        }
        throw new Ex("No existe la configuración " + name);
    }
}
