/*
 * Resolves a class loader for a connection type by prefixing the type into a unique key and asking
 * the shared ClassLoaderFactory, falling back to this class's own loader when none is returned.
 */
package org.talend.repository.bigdataconfigurations.factory;

import org.talend.core.classloader.ClassLoaderFactory;
import org.talend.repository.model.bigdataconfigurations.BigdataConfigurationsConnection;

public class BigdataConfigurationsClassLoaderFactory {

    public static ClassLoader getClassLoader(BigdataConfigurationsConnection conn) {
        ClassLoader currentClassLoader = null;
        // A null connection or a null type gives null rather than the fallback loader, and this
        // overload always asks for download.
        if (conn == null) {
            return currentClassLoader;
        }
        String key = conn.getType();
        if (key == null) {
            return currentClassLoader;
        }
        return getClassLoader(key, true);
    }

    public static ClassLoader getClassLoader(String key, boolean download) {
        String uniqueCLKey = "BIGDATACONFIGURATIONS:" + key; //$NON-NLS-1$
        ClassLoader classLoader = ClassLoaderFactory.getClassLoader(uniqueCLKey, download);
        if (classLoader == null) {
            classLoader = BigdataConfigurationsClassLoaderFactory.class.getClassLoader();
        }
        return classLoader;
    }

}
