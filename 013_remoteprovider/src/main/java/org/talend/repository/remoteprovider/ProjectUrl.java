package org.talend.repository.remoteprovider;

/**
 * Where a remote project is stored and how to reach it, as kept in the JSON text of the project url (see
 * ProjectUrlHelper).
 */
public class ProjectUrl {

    /**
     * The storage of a remote project; the JSON keeps its name in lower case.
     */
    public enum ProjectStorage {
        GIT,
        SVN,
        NONE
    }

    /**
     * The project settings given by the administration server: lock mode (0 automatic, 1 ask user, 2 manual),
     * commit mode and whether the commit log is typed by the user.
     */
    public static class Settings {

        private Integer lockMode;

        private Integer commitMode;

        private boolean customLog;

        public Settings(Integer lockMode, Integer commitMode, boolean customLog) {
            this.lockMode = lockMode;
            this.commitMode = commitMode;
            this.customLog = customLog;
        }

        public Integer getLockMode() {
            return this.lockMode;
        }

        public Integer getCommitMode() {
            return this.commitMode;
        }

        public boolean isCustomLog() {
            return this.customLog;
        }
    }

    private ProjectStorage storage;

    private String login;

    private String passwd;

    private String location;

    private Settings settings;

    private String commitLogPattern;

    public ProjectUrl(ProjectStorage storage, String login, String passwd, String location, Settings settings) {
        this.storage = storage;
        this.login = login;
        this.passwd = passwd;
        this.location = location;
        this.settings = settings;
    }

    public ProjectStorage getStorage() {
        return this.storage;
    }

    public boolean useGit() {
        return storage == ProjectStorage.GIT;
    }

    public boolean useSvn() {
        return storage == ProjectStorage.SVN;
    }

    public String getLogin() {
        return this.login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPasswd() {
        return this.passwd;
    }

    public void setPasswd(String passwd) {
        this.passwd = passwd;
    }

    public String getLocation() {
        return this.location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * Null when the project url holds no settings.
     */
    public Settings getSettings() {
        return this.settings;
    }

    public String getCommitLogPattern() {
        return this.commitLogPattern;
    }

    public void setCommitLogPattern(String commitLogPattern) {
        this.commitLogPattern = commitLogPattern;
    }

    /**
     * The JSON text of this url, as stored in the project.
     */
    public String toUrl() {
        return ProjectUrlHelper.toUrl(this);
    }
}
