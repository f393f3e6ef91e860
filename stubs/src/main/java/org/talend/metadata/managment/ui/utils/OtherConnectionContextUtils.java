// Stand-in for the host's context helper of file connections: the names of the parameters a connection form
// can export to a context.
package org.talend.metadata.managment.ui.utils;

public final class OtherConnectionContextUtils {

    private OtherConnectionContextUtils() {
    }

    public enum EParamName {
        FilePath,
        Encoding,
        FieldSeparator,
        RowSeparator,
        Header,
        Footer,
        Limit
    }
}
