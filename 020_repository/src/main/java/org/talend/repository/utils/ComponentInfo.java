/*
 * Holds one component's row in the full component list, which ComponentListJsonGenerator writes
 * and reads back with Jackson through these public fields.
 */
package org.talend.repository.utils;

/**
 * Conteneur des informations d'un composant
 */
class ComponentInfo {
	public String componentName;
	public String family;
	public String paletteType;
	public String brandings;
	/**
	 * Stays false when a JSON row lacks this field.
	 */
	public boolean technical = false;

	// 手动无参构造函数（Jackson 反序列化时会用到）
	public ComponentInfo() {
	}

	// 带参构造函数
	public ComponentInfo(String componentName, String family, String paletteType, String brandings,
			boolean technical) {
		this.componentName = componentName;
		this.family = family;
		this.paletteType = paletteType;
		this.brandings = brandings;
		this.technical = technical;
	}
}
