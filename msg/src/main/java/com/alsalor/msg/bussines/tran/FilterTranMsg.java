/*
 * Holds the name and jconf filters, bound from JAX-RS query parameters, on top of the pagination
 * fields inherited from PaginateTran.
 */
package com.alsalor.msg.bussines.tran;

import com.alsalor.core.pagination.PaginateTran;

import javax.ws.rs.QueryParam;

public class FilterTranMsg extends PaginateTran {

    @QueryParam("name")
    private String name;
    
    @QueryParam("jconf")
    private String jconf;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getJconf() {
        return jconf;
    }

    public void setJconf(String jconf) {
        this.jconf = jconf;
    }

}
