// Stand-in for the host's description of one button that a repository provider adds to the logon dialog.
package org.talend.core.repository.model;

import org.eclipse.swt.events.SelectionListener;

public class DynamicButtonBean {

    private final String id;

    private final String name;

    private SelectionListener listener;

    public DynamicButtonBean(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /** A button whose selection the listener handles; the event's data is the connection of the logon dialog. */
    public DynamicButtonBean(String id, String name, SelectionListener listener) {
        this(id, name);
        this.listener = listener;
    }

    public SelectionListener getListener() {
        return listener;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
