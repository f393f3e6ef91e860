/*
 * Declares how an object id yields its content, either as an InputStream or as an ICacheVersion,
 * each taking a progress monitor and able to throw.
 */
package org.talend.repository.gitmerge.items;

import java.io.InputStream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.talend.repository.gitmerge.items.cache.ICacheVersion;

public interface ITalendObjectId {

    public InputStream getContentStream(IProgressMonitor monitor) throws Exception;

    public ICacheVersion getCacheVersion(IProgressMonitor monitor) throws Exception;
}
