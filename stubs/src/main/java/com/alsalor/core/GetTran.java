/*
 * Stand-in for the framework's read request: one by id, else all, paged when a page is asked.
 */
package com.alsalor.core;

import com.alsalor.core.pagination.PaginateTran;

import javax.ws.rs.QueryParam;

public class GetTran extends PaginateTran {

    @QueryParam("id")
    private Long id;

    @QueryParam("jconf")
    private String jconf;

    public Long getId() {
        return id;
    }

    public String getJconf() {
        return jconf;
    }
}
