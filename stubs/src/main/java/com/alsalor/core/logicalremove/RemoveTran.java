/*
 * Stand-in for the framework's removal request: the id of what is removed.
 */
package com.alsalor.core.logicalremove;

import javax.ws.rs.QueryParam;

public class RemoveTran {

    @QueryParam("id")
    private Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
