/*
 * Stand-in for the framework's paged result: one page of rows, the number of pages and of rows.
 */
package com.alsalor.core.pagination;

import java.util.List;

public class ResultPaginated<T> {

    private List<T> list;
    private int pages;
    private Long count;

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }

    public int getPages() {
        return pages;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }

    public Long getCount() {
        return count;
    }

    public void setCount(Long count) {
        this.count = count;
    }
}
