// Stand-in for the host's project wrapper: the logged-on (or a referenced) project around its EMF model.
package org.talend.core.model.general;

import org.talend.core.language.ECodeLanguage;

import java.util.ArrayList;
import java.util.List;

import org.talend.core.model.properties.ProjectReference;
import org.talend.core.model.properties.PropertiesFactory;
import org.talend.core.model.properties.User;

public class Project {

    private org.talend.core.model.properties.Project project;

    private boolean mainProject = true;

    public Project() {
        this(PropertiesFactory.eINSTANCE.createProject());
    }

    public Project(String label) {
        this();
        setLabel(label);
        setTechnicalLabel(createTechnicalName(label));
    }

    public Project(org.talend.core.model.properties.Project project) {
        this.project = project;
    }

    public Project(org.talend.core.model.properties.Project project, boolean mainProject) {
        this(project);
        this.mainProject = mainProject;
    }

    /** The technical label of a project: its label in upper case, with every character outside A-Z, 0-9 and _ as _. */
    public static String createTechnicalName(String name) {
        return name == null ? null : name.toUpperCase().replaceAll("[^A-Z0-9_]", "_"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public org.talend.core.model.properties.Project getEmfProject() {
        return project;
    }

    public void setEmfProject(org.talend.core.model.properties.Project project) {
        this.project = project;
    }

    public String getLabel() {
        return project.getLabel();
    }

    public void setLabel(String label) {
        project.setLabel(label);
    }

    public String getTechnicalLabel() {
        return project.getTechnicalLabel();
    }

    public void setTechnicalLabel(String technicalLabel) {
        project.setTechnicalLabel(technicalLabel);
    }

    public String getDescription() {
        return project.getDescription();
    }

    public void setDescription(String description) {
        project.setDescription(description);
    }

    public ECodeLanguage getLanguage() {
        return ECodeLanguage.getCodeLanguage(project.getLanguage());
    }

    public void setLanguage(String language) {
        project.setLanguage(language);
    }

    public User getAuthor() {
        return project.getAuthor();
    }

    public void setAuthor(User author) {
        project.setAuthor(author);
    }

    public String getUrl() {
        return project.getUrl();
    }

    public void setUrl(String url) {
        project.setUrl(url);
    }

    public boolean isLocal() {
        return project.isLocal();
    }

    public void setLocal(boolean local) {
        project.setLocal(local);
    }

    public boolean isMainProject() {
        return mainProject;
    }

    public void setMainProject(boolean mainProject) {
        this.mainProject = mainProject;
    }

    public List<ProjectReference> getProjectReferenceList() {
        return new ArrayList<>(project.getReferencedProjects());
    }

    @Override
    public int hashCode() {
        return getTechnicalLabel() == null ? 0 : getTechnicalLabel().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Project)) {
            return false;
        }
        Project other = (Project) obj;
        return getTechnicalLabel() != null && getTechnicalLabel().equals(other.getTechnicalLabel());
    }

    @Override
    public String toString() {
        return getLabel();
    }

    // ---------------------------------------------------------------- reference project settings, sandbox

    private org.talend.repository.ReferenceProjectProvider referenceProjectProvider;

    private boolean sandboxProject;

    /** The references of the project, read again when reload is true. */
    public List<ProjectReference> getProjectReferenceList(boolean reload) {
        // In this stub, reload only drops the kept provider, which nothing here reads, and the
        // result is always a copy of the EMF project's references; the host instead reads the
        // references again from the project's reference settings when asked to reload.
        if (reload) {
            referenceProjectProvider = null;
        }
        return getProjectReferenceList();
    }

    /** Whether the project folder holds reference project settings. */
    public boolean isHasConfigurationFile() {
        return org.talend.repository.ReferenceProjectProvider.getSettingsFile(project).exists();
    }

    /** Writes the references in the settings of the project, which then refers to them. */
    public void saveProjectReferenceList(List<ProjectReference> references) throws java.io.IOException {
        org.talend.repository.ReferenceProjectProvider provider = new org.talend.repository.ReferenceProjectProvider(project);
        provider.setProjectReference(references);
        provider.saveSettings();
        project.getReferencedProjects().clear();
        project.getReferencedProjects().addAll(references);
    }

    /** The settings reader kept for the project; null to read them again. */
    public void setReferenceProjectProvider(org.talend.repository.ReferenceProjectProvider provider) {
        this.referenceProjectProvider = provider;
    }

    public boolean isSandboxProject() {
        return sandboxProject;
    }

    public void setSandboxProject(boolean sandboxProject) {
        this.sandboxProject = sandboxProject;
    }
}
