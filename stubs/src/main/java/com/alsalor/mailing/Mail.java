/*
 * Stand-in for the framework's mail: sender, recipients and subject.
 */
package com.alsalor.mailing;

import java.util.ArrayList;
import java.util.List;

public class Mail {

    private String from;
    private String subject;
    private final List<String> to = new ArrayList<>();

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public List<String> getTo() {
        return to;
    }

    public void addTo(String address) {
        to.add(address);
    }
}
