// Stand-in for the host's options of EMF resource loading.
package org.talend.commons.runtime.model.emf.provider;

public enum ResourceOption {
    /** Items read to be imported (not to be used as the project's own). */
    DEMO_IMPORTATION
}
