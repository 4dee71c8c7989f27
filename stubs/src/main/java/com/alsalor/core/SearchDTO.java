/*
 * Stand-in for the framework's search request: free text, output paths and paging.
 */
package com.alsalor.core;

import com.alsalor.core.pagination.PaginateTran;

import javax.ws.rs.QueryParam;

public class SearchDTO extends PaginateTran {

    @QueryParam("search")
    private String search;

    @QueryParam("jconf")
    private String jconf;

    public String getSearch() {
        return search;
    }

    public String getJconf() {
        return jconf;
    }
}
