/*
 * Holds one component's row in the visible list. It has no technical flag, since only
 * non-technical components are added to that list.
 */
package org.talend.repository.utils;

/**
 * Conteneur des informations d'un composant
 */
class VisibleComponentInfo {
	public String componentName;
	public String family;
	public String paletteType;
	public String brandings;

	// 手动无参构造函数（Jackson 反序列化时会用到）
	public VisibleComponentInfo() {
	}

	// 带参构造函数
	public VisibleComponentInfo(String componentName, String family, String paletteType, String brandings) {
		this.componentName = componentName;
		this.family = family;
		this.paletteType = paletteType;
		this.brandings = brandings;
	}
}
