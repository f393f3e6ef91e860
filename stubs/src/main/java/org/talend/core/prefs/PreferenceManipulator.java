// Stand-in for the host's logon preferences: per project location and name, the local-branch status of
// the branches logged on, the commit a new branch was created from and the last logon mode; kept for the
// session, shared by every instance.
package org.talend.core.prefs;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.talend.utils.json.JSONException;
import org.talend.utils.json.JSONObject;

public class PreferenceManipulator {

    private static final Map<String, String> STORE = new ConcurrentHashMap<>();

    private static String key(String kind, String location, String projectName) {
        return kind + '|' + location + '|' + projectName;
    }

    /** The branches logged on and whether each is local only, or null when none was recorded. */
    public JSONObject getLogonLocalBranchStatus(String projectUrl, String projectName) {
        String value = STORE.get(key("logonLocalBranch", projectUrl, projectName)); //$NON-NLS-1$
        if (value == null) {
            return null;
        }
        try {
            return new JSONObject(value);
        } catch (JSONException e) {
            return null;
        }
    }

    public void setLogonLocalBranchStatus(String projectUrl, String projectName, JSONObject status) {
        STORE.put(key("logonLocalBranch", projectUrl, projectName), status.toString()); //$NON-NLS-1$
    }

    public String getNewCreateBranchObjectId(String projectLocation, String projectName, String branch) {
        return STORE.get(key("newBranchId", projectLocation, projectName) + '|' + branch); //$NON-NLS-1$
    }

    public void setNewCreateBranchObjectId(String projectLocation, String projectName, String branch, String objectId) {
        STORE.put(key("newBranchId", projectLocation, projectName) + '|' + branch, objectId); //$NON-NLS-1$
    }

    /** The svn branch last logged on for that project location and name, or null. */
    public String getLastSVNBranch(String projectLocation, String projectName) {
        return STORE.get(key("lastSVNBranch", projectLocation, projectName)); //$NON-NLS-1$
    }

    public void setLastSVNBranch(String projectLocation, String projectName, String branch) {
        STORE.put(key("lastSVNBranch", projectLocation, projectName), branch); //$NON-NLS-1$
    }

    public void setLastLogonMode(String projectLocation, String projectName, String branch, int mode) {
        STORE.put(key("lastLogonMode", projectLocation, projectName) + '|' + branch, String.valueOf(mode)); //$NON-NLS-1$
    }
}
