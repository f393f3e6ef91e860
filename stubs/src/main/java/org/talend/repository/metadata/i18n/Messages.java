// Stand-in for the messages of the host's plug-in org.talend.repository.metadata: each key is resolved in the messages.properties of the
// part whose symbolic name is org.talend.repository.metadata (the parts that are pieces of that plug-in hold its keys).
package org.talend.repository.metadata.i18n;

import org.talend.commons.i18n.MessagesCore;

public class Messages extends MessagesCore {

    private static final String PLUGIN_ID = "org.talend.repository.metadata"; //$NON-NLS-1$

    public static String getString(final String key) {
        return getString(key, PLUGIN_ID, null);
    }

    public static String getString(final String key, final Object... args) {
        return MessagesCore.getString(key, PLUGIN_ID, null, args);
    }
}
