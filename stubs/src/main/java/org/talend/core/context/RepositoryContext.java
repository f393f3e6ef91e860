// Stand-in for the host's repository context: who is logged on, to which project, and the connection fields.
package org.talend.core.context;

import java.util.HashMap;
import java.util.Map;

import org.talend.core.model.general.Project;
import org.talend.core.model.properties.User;

/**
 * Plain holder of the logged-on user, project, clear password, connection fields and mode flags,
 * each stored as its setter gives it; getFields returns the held map itself, so edits to it change
 * the context.
 */
public class RepositoryContext {

    private User user;

    private Project project;

    private String clearPassword;

    private Map<String, String> fields = new HashMap<>();

    private boolean offline;

    private boolean editableAsReadOnly;

    private boolean noUpdateWhenLogon;

    private boolean token;

    private boolean otp;

    private boolean forceReadOnly;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Project getProject() {
        return project;
    }

    public void setProject(Project project) {
        this.project = project;
    }

    public String getClearPassword() {
        return clearPassword;
    }

    public void setClearPassword(String clearPassword) {
        this.clearPassword = clearPassword;
    }

    public Map<String, String> getFields() {
        return fields;
    }

    public void setFields(Map<String, String> fields) {
        this.fields = fields;
    }

    public boolean isOffline() {
        return offline;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    public boolean isEditableAsReadOnly() {
        return editableAsReadOnly;
    }

    public void setEditableAsReadOnly(boolean editableAsReadOnly) {
        this.editableAsReadOnly = editableAsReadOnly;
    }

    public boolean isNoUpdateWhenLogon() {
        return noUpdateWhenLogon;
    }

    public void setNoUpdateWhenLogon(boolean noUpdateWhenLogon) {
        this.noUpdateWhenLogon = noUpdateWhenLogon;
    }

    public boolean isToken() {
        return token;
    }

    public void setToken(boolean token) {
        this.token = token;
    }

    public boolean isOtp() {
        return otp;
    }

    public void setOtp(boolean otp) {
        this.otp = otp;
    }

    /** The user opens the project read-only, whatever his rights. */
    public boolean isForceReadOnly() {
        return forceReadOnly;
    }

    public void setForceReadOnly(boolean forceReadOnly) {
        this.forceReadOnly = forceReadOnly;
    }
}
