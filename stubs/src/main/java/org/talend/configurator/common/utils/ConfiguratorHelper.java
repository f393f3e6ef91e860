// Stand-in for the host's licence check: there is no licence in the stand-in, so reading the product type of the
// licence always fails, as it does with no licence installed. No key or licence file makes it pass.
package org.talend.configurator.common.utils;

import java.io.IOException;

import org.talend.commons.model.TalendObject;

public class ConfiguratorHelper {

    /** The products a licence may be for. */
    public enum ProductType {
        DI,
        DQ,
        MDM
    }

    public static ProductType getProductTypeFromLicense(TalendObject licence) throws IOException {
        throw new IOException("No licence is installed: " + licence.getFile().getAbsolutePath()); //$NON-NLS-1$
    }
}
