/*
 * Declares two passes that fill a JobDiff: a structural comparison producing a diff tree, and a
 * per-file content comparison.
 */
package org.talend.repository.gitmerge.ui.edit.comparator;

import org.talend.repository.gitmerge.ui.edit.model.JobDiff;

public interface ITalendComparator {
	/**
	 * 从工程结构上比较差异，输出DiffRoot的树形结构。
	 */
	public void generateStructureDifference(JobDiff result);
	
	/**
	 * 对两个子工程的每个文件进行比较，比较内容。 这一步，可以先generateStructureDifference对结构进行比较，
	 * 也可以从git仓库中直接根据路径获取每个文件的内容，进行比较。
	 */
	public void generateContentDifference(JobDiff result);
}
