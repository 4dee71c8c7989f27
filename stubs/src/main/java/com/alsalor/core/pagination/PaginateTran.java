/*
 * Stand-in for the framework's paging request: page (from 1) and size; no page means no paging.
 */
package com.alsalor.core.pagination;

import javax.ws.rs.QueryParam;

public class PaginateTran {

    @QueryParam("page")
    private Integer page;

    @QueryParam("size")
    private Integer size;

    public Integer getPage() {
        return page;
    }

    public void setPage(Integer page) {
        this.page = page;
    }

    public Integer getSize() {
        return size;
    }

    public void setSize(Integer size) {
        this.size = size;
    }
}
