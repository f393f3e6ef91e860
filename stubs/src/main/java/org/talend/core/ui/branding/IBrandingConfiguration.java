// Stand-in for the host's branding settings of the product edition.
package org.talend.core.ui.branding;

public interface IBrandingConfiguration {

    /** Whether users may change the version of an item by hand. */
    boolean isAllowChengeVersion();
}
