/*
 * Stand-in for the framework's person data of a user: only the search text that searches read.
 */
package com.alsalor.base.security.entities;

import java.io.Serializable;

import javax.persistence.Embeddable;

@Embeddable
public class Persona implements Serializable {

    private String search;

    public String getSearch() {
        return search;
    }

    public void setSearch(String search) {
        this.search = search;
    }
}
