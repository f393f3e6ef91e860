// Stand-in for the host's studio-update settings that the administration server gives: whether updates are on,
// and the update offered.
package org.talend.core.model.update;

import java.util.Date;

/**
 * Holds, in plain fields with getters and setters, whether studio updates are on and the update
 * offered. A new instance is disabled and has no update, and the nested StudioUpdate checks none
 * of the values it is given.
 */
public class StudioUpdateConfig implements IStudioUpdateConfig {

    private boolean enabled;

    private StudioUpdate studioUpdate;

    @Override
    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public StudioUpdate getStudioUpdate() {
        return this.studioUpdate;
    }

    public void setStudioUpdate(StudioUpdate studioUpdate) {
        this.studioUpdate = studioUpdate;
    }

    /** The update offered: which studio version, where to take it, who approved it. */
    public static class StudioUpdate {

        private String name;

        private String studioVersion;

        private String updateUrl;

        private Date releaseDate;

        private String approvedBy;

        private String approvedName;

        private Date approvedDate;

        private String infoUrl;

        private String baseUrl;

        private String projectId;

        private boolean custom;

        public String getName() {
            return this.name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getStudioVersion() {
            return this.studioVersion;
        }

        public void setStudioVersion(String studioVersion) {
            this.studioVersion = studioVersion;
        }

        public String getUpdateUrl() {
            return this.updateUrl;
        }

        public void setUpdateUrl(String updateUrl) {
            this.updateUrl = updateUrl;
        }

        public Date getReleaseDate() {
            return this.releaseDate;
        }

        public void setReleaseDate(Date releaseDate) {
            this.releaseDate = releaseDate;
        }

        public String getApprovedBy() {
            return this.approvedBy;
        }

        public void setApprovedBy(String approvedBy) {
            this.approvedBy = approvedBy;
        }

        public String getApprovedName() {
            return this.approvedName;
        }

        public void setApprovedName(String approvedName) {
            this.approvedName = approvedName;
        }

        public Date getApprovedDate() {
            return this.approvedDate;
        }

        public void setApprovedDate(Date approvedDate) {
            this.approvedDate = approvedDate;
        }

        public String getInfoUrl() {
            return this.infoUrl;
        }

        public void setInfoUrl(String infoUrl) {
            this.infoUrl = infoUrl;
        }

        public String getBaseUrl() {
            return this.baseUrl;
        }

        public void setBaseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
        }

        public String getProjectId() {
            return this.projectId;
        }

        public void setProjectId(String projectId) {
            this.projectId = projectId;
        }

        public boolean isCustom() {
            return this.custom;
        }

        public void setCustom(boolean custom) {
            this.custom = custom;
        }
    }
}
