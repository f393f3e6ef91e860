// Stand-in for the host's branding service, registered on the services point: the plain edition, where users may
// change the version of their items.
package org.talend.core.ui.branding;

public class BrandingService implements IBrandingService {

    @Override
    public IBrandingConfiguration getBrandingConfiguration() {
        return () -> true;
    }

    /** The maker's own edition, unless the setting host.poweredByMaker is false. */
    @Override
    public boolean isPoweredbyTalend() {
        return !"false".equals(System.getProperty("host.poweredByMaker")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /** The full product name: the setting host.productName. */
    @Override
    public String getFullProductName() {
        return System.getProperty("host.productName", "Data Integration"); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
