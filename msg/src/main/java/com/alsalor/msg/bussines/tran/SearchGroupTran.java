/*
 * Holds the jconf and search values, bound from JAX-RS query parameters, on top of the pagination
 * fields inherited from PaginateTran.
 */
package com.alsalor.msg.bussines.tran;

import com.alsalor.core.pagination.PaginateTran;

import javax.ws.rs.QueryParam;

public class SearchGroupTran extends PaginateTran {

    @QueryParam("jconf")
    private String jconf;

    @QueryParam("search")
    private String search;

    public String getJconf() {
        return jconf;
    }

    public void setJconf(String jconf) {
        this.jconf = jconf;
    }

    public String getSearch() {
        return search;
    }

    public void setSearch(String search) {
        this.search = search;
    }

}
