/*
 * Wraps the visible component list with its version, comma-joined brandings and count label. It
 * mirrors ComponentList field for field but holds VisibleComponentInfo rows.
 */
package org.talend.repository.utils;

import java.util.List;

/**
 * 顶部包裹对象
 */
class VisibleComponentList {
	public String version;
	public String brandings;
	public String comment;
	public List<VisibleComponentInfo> components;

	// 带参构造函数
	public VisibleComponentList(String version, String brandings, String comment,
			List<VisibleComponentInfo> components) {
		this.version = version;
		this.components = components;
		this.brandings = brandings;
		this.comment = comment;
	}

	// 无参构造函数（给 Jackson 使用）
	public VisibleComponentList() {
	}
}
