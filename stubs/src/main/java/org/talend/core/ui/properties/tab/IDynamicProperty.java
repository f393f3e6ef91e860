// Stand-in for the host's dynamic property tab: a composite shown in a tab of the job settings view.
package org.talend.core.ui.properties.tab;

public interface IDynamicProperty {
}
