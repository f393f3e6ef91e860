/*
 * Wraps the full component list with its version, comma-joined brandings and count label, as
 * Jackson serialises it to and from JSON.
 */
package org.talend.repository.utils;

import java.util.List;

/**
 * 顶部包裹对象
 */
class ComponentList {
	public String version;
	public String brandings;
	public String comment;
	public List<ComponentInfo> components;

	// 带参构造函数
	public ComponentList(String version, String brandings, String comment, List<ComponentInfo> components) {
		this.version = version;
		this.components = components;
		this.brandings = brandings;
		this.comment = comment;
	}

	// 无参构造函数（给 Jackson 使用）
	public ComponentList() {
	}
}
