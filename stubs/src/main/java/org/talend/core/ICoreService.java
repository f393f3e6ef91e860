// Stand-in for the host's core service, as far as the parts call it.
package org.talend.core;

import org.eclipse.jface.preference.IPreferenceStore;

public interface ICoreService {

    /** The preferences of the core of the host. */
    IPreferenceStore getPreferenceStore();
}
