// Stand-in for the host's branding service: the product edition's settings.
package org.talend.core.ui.branding;

import org.talend.core.IService;

public interface IBrandingService extends IService {

    IBrandingConfiguration getBrandingConfiguration();
}
