// Stand-in for the host's key of an API operation: its path and its HTTP method (upper case).
package org.talend.apifirst.core.model;

import java.util.Locale;
import java.util.Objects;

public final class OperationKey {

    private final String path;

    private final String method;

    public OperationKey(String path, String method) {
        this.path = path;
        this.method = method == null ? null : method.toUpperCase(Locale.ROOT);
    }

    public String getPath() {
        return path;
    }

    public String getMethod() {
        return method;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof OperationKey && Objects.equals(path, ((OperationKey) o).path)
                && Objects.equals(method, ((OperationKey) o).method);
    }

    @Override
    public int hashCode() {
        return Objects.hash(path, method);
    }

    @Override
    public String toString() {
        return method + " " + path; //$NON-NLS-1$
    }
}
