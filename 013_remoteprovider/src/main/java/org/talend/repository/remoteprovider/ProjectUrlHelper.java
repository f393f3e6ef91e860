package org.talend.repository.remoteprovider;

import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.properties.Project;
import org.talend.utils.json.JSONException;
import org.talend.utils.json.JSONObject;

/**
 * Reads and writes the url of a remote project. The url is a JSON text such as
 * <code>{"storage":"git","location":"file:///repo.git","login":"u","passwd":"p","commitLogPattern":"[P] {0}",
 * "settings":{"lockMode":0,"commitMode":0,"customLog":false}}</code>; only "storage" is required.
 */
public class ProjectUrlHelper {

    private static final String STORAGE = "storage"; //$NON-NLS-1$

    private static final String LOCATION = "location"; //$NON-NLS-1$

    private static final String LOGIN = "login"; //$NON-NLS-1$

    private static final String PASSWD = "passwd"; //$NON-NLS-1$

    private static final String COMMIT_LOG_PATTERN = "commitLogPattern"; //$NON-NLS-1$

    private static final String SETTINGS = "settings"; //$NON-NLS-1$

    private static final String LOCK_MODE = "lockMode"; //$NON-NLS-1$

    private static final String COMMIT_MODE = "commitMode"; //$NON-NLS-1$

    private static final String CUSTOM_LOG = "customLog"; //$NON-NLS-1$

    public static ProjectUrl fromProject(Project project) throws PersistenceException {
        return fromUrl(project.getUrl());
    }

    /**
     * A null or empty url, or one that is no JSON text, throws. An unknown storage name is NONE.
     */
    public static ProjectUrl fromUrl(String url) throws PersistenceException {
        if (url == null || url.trim().isEmpty()) {
            throw new PersistenceException("The project has no url"); //$NON-NLS-1$
        }
        try {
            JSONObject json = new JSONObject(url);
            ProjectUrl.ProjectStorage storage = ProjectUrl.ProjectStorage.NONE;
            for (ProjectUrl.ProjectStorage one : ProjectUrl.ProjectStorage.values()) {
                if (one.name().equalsIgnoreCase(json.optString(STORAGE))) {
                    storage = one;
                }
            }
            ProjectUrl.Settings settings = null;
            JSONObject jsonSettings = json.optJSONObject(SETTINGS);
            if (jsonSettings != null) {
                settings = new ProjectUrl.Settings(jsonSettings.optInt(LOCK_MODE, 0), jsonSettings.optInt(COMMIT_MODE, 0),
                        jsonSettings.optBoolean(CUSTOM_LOG));
            }
            ProjectUrl projectUrl = new ProjectUrl(storage, optString(json, LOGIN), optString(json, PASSWD), optString(json,
                    LOCATION), settings);
            projectUrl.setCommitLogPattern(optString(json, COMMIT_LOG_PATTERN));
            return projectUrl;
        } catch (JSONException e) {
            throw new PersistenceException(e);
        }
    }

    private static String optString(JSONObject json, String key) {
        return json.has(key) && !json.isNull(key) ? json.optString(key) : null;
    }

    /**
     * The JSON text of the url; null values are left out.
     */
    public static String toUrl(ProjectUrl projectUrl) {
        try {
            JSONObject json = new JSONObject();
            json.put(STORAGE, projectUrl.getStorage().name().toLowerCase());
            json.put(LOCATION, projectUrl.getLocation());
            json.put(LOGIN, projectUrl.getLogin());
            json.put(PASSWD, projectUrl.getPasswd());
            json.put(COMMIT_LOG_PATTERN, projectUrl.getCommitLogPattern());
            ProjectUrl.Settings settings = projectUrl.getSettings();
            if (settings != null) {
                JSONObject jsonSettings = new JSONObject();
                jsonSettings.put(LOCK_MODE, settings.getLockMode());
                jsonSettings.put(COMMIT_MODE, settings.getCommitMode());
                jsonSettings.put(CUSTOM_LOG, settings.isCustomLog());
                json.put(SETTINGS, jsonSettings);
            }
            return json.toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * The location of the project's repository, below which the branches lie.
     */
    public static String getProjectRootUrl(Project project) throws PersistenceException {
        return fromProject(project).getLocation();
    }

    /**
     * Removes the login and password from the project url, which keeps everything else.
     */
    public static void cleanUserAuthInfo(Project project) throws PersistenceException {
        ProjectUrl projectUrl = fromProject(project);
        projectUrl.setLogin(null);
        projectUrl.setPasswd(null);
        project.setUrl(toUrl(projectUrl));
    }
}
