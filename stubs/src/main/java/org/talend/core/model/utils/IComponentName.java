// Stand-in for the host's description of the components a repository item of a type creates when dropped.
package org.talend.core.model.utils;

public interface IComponentName {

    String getName();

    String getInputComponentName();

    String getOutPutComponentName();

    String getDefaultComponentName();
}
