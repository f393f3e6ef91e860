// Stand-in for the host's studio-update settings that the administration server gives: whether updates are on,
// and the update offered.
package org.talend.core.model.update;

public interface IStudioUpdateConfig {

    boolean isEnabled();

    StudioUpdateConfig.StudioUpdate getStudioUpdate();
}
