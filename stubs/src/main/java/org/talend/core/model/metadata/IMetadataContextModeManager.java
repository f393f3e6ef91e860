// Stand-in for the host's context-mode manager of metadata forms: the value a connection setting has in the
// selected context.
package org.talend.core.model.metadata;

public interface IMetadataContextModeManager {

    /** The value behind a context reference such as "context.host"; any other value as it is. */
    String getOriginalValue(String value);
}
