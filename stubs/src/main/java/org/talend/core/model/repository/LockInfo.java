// Stand-in for the host's lock information of an item: who, from which application, since when.
package org.talend.core.model.repository;

import java.util.Date;

public class LockInfo {

    private final String user;

    private final String application;

    private final Date date;

    public LockInfo(String user, String application, Date date) {
        this.user = user;
        this.application = application;
        this.date = date;
    }

    public String getUser() {
        return user;
    }

    public String getApplication() {
        return application;
    }

    public Date getDate() {
        return date;
    }
}
