// Stand-in for the host's factory of class loaders over the libraries it downloads for an index (a connection
// type's drivers, SDKs...). The stand-in has no library store to download into, so it has no loader for any index:
// it answers null, and callers load the libraries from their own class path.
package org.talend.core.classloader;

public final class ClassLoaderFactory {

    private ClassLoaderFactory() {
    }

    public static ClassLoader getClassLoader(String index, boolean download) {
        return null;
    }
}
