/*
 * Conflict info for a whole file. When no key is set, the key is the conflict path with the
 * project's technical-label prefix removed, and the compare models are returned as File objects.
 */
package org.talend.repository.gitmerge.automerge.info;

import java.io.File;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.repository.gitmerge.items.ConflictFile;

public abstract class AbsFileConflictInfo extends AbsSingleFileConflictInfo implements IFileConflictInfo {

	@Override
	public String getKey() {
		// A non-blank key from the base class wins and skips path derivation.
		String key = Optional.ofNullable(super.getKey()).map(o -> o.toString()).orElse(null);
		if (StringUtils.isNotBlank(key)) {
			return key;
		}
		try {
			key = getConflictPathWithoutProject(this.getConflictFile(), getConflictProject().getTechnicalLabel());
		} catch (Throwable e) {
			// Failures such as an unavailable project are logged, and the method then returns
			// whatever key it has, possibly null.
			ExceptionHandler.process(e);
		}
		if (StringUtils.isNotBlank(key)) {
			setKey(key);
		}
		return key;
	}

	private String getConflictPathWithoutProject(ConflictFile conflictFile, String projectTechnicalName) {
		final String conflictPath = conflictFile.getConflictPath();
		final String projPrefix = projectTechnicalName + "/";
		// The match ignores case. With label "DEMO", the path "demo/process/job.item" gives
		// "process/job.item". A path outside the project gives null, so no key is cached and the
		// next call tries again.
		if (conflictPath.toLowerCase().startsWith(projPrefix.toLowerCase())) {
			return conflictPath.substring(projPrefix.length());
		}
		return null;
	}

	@Override
	public File getLeftCompareModel() throws Exception {
		return (File) super.getLeftCompareModel();
	}

	@Override
	public File getRightCompareModel() throws Exception {
		return (File) super.getRightCompareModel();
	}
}
