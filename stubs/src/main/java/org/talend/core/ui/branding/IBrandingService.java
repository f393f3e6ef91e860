// Stand-in for the host's branding service: the product edition's settings.
package org.talend.core.ui.branding;

import org.talend.core.IService;

public interface IBrandingService extends IService {

    IBrandingConfiguration getBrandingConfiguration();

    /** The full name of the product, as project versions record it. */
    String getFullProductName();

    /** Whether the product is the maker's own edition (not one built on it by a partner). */
    boolean isPoweredbyTalend();

    static IBrandingService get() {
        return org.talend.core.GlobalServiceRegister.getDefault().getService(IBrandingService.class);
    }
}
