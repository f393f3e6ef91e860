/*
 * Contract for checking a Project, where a failed check is signalled by throwing.
 */
package org.talend.repository.remoteprovider;

import org.talend.core.model.properties.Project;

public interface IProjectUrlCheck {

    public void check(Project project) throws Exception;
}
