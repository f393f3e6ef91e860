// Stand-in for the host's reference project settings: the projects (and branches) a project refers to, kept in
// .settings/reference_projects.settings of the project folder as JSON {"reference_project":[{"project":"TECH",
// "branch":"...","referenced_branch":"..."}]}, and the lists the administration server gives, by technical label.
package org.talend.repository;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.talend.commons.exception.BusinessException;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.ProjectReference;
import org.talend.core.model.properties.PropertiesFactory;
import org.talend.core.repository.utils.XmiResourceManager;

public class ReferenceProjectProvider {

    public static final String SETTINGS_FILE = ".settings/reference_projects.settings"; //$NON-NLS-1$

    private static final Map<String, List<ProjectReference>> TAC_REFERENCES = new HashMap<>();

    private final org.talend.core.model.properties.Project project;

    private byte[] content;

    private List<ProjectReference> projectReference = new ArrayList<>();

    private List<ProjectReference> settingFileReferenceList;

    public ReferenceProjectProvider(org.talend.core.model.properties.Project project) {
        this.project = project;
    }

    public ReferenceProjectProvider(org.talend.core.model.properties.Project project, byte[] content) {
        this(project);
        this.content = content;
    }

    public static void setTacReferenceList(String technicalLabel, List<ProjectReference> references) {
        TAC_REFERENCES.put(technicalLabel, references);
    }

    public static List<ProjectReference> getTacReferenceList(String technicalLabel) {
        return TAC_REFERENCES.get(technicalLabel);
    }

    public static void removeTacReferenceList(String technicalLabel) {
        TAC_REFERENCES.remove(technicalLabel);
    }

    public static File getSettingsFile(org.talend.core.model.properties.Project project) {
        return new File(XmiResourceManager.getProjectFolder(new Project(project)), SETTINGS_FILE);
    }

    public List<ProjectReference> getProjectReference() {
        return projectReference;
    }

    public void setProjectReference(List<ProjectReference> projectReference) {
        this.projectReference = new ArrayList<>(projectReference);
    }

    /** The references read by loadSettings(), null before. */
    public List<ProjectReference> getSettingFileReferenceList() {
        return settingFileReferenceList;
    }

    /** Reads the settings file of the project, when it has one. */
    public void loadSettings() throws BusinessException {
        File file = getSettingsFile(project);
        try {
            settingFileReferenceList = file.exists() ? parse(Files.readString(file.toPath(), StandardCharsets.UTF_8))
                    : new ArrayList<>();
        } catch (IOException e) {
            throw new BusinessException(e);
        }
        projectReference = new ArrayList<>(settingFileReferenceList);
    }

    /** Reads the settings given at the creation. */
    public void initSettings() throws BusinessException {
        projectReference = parse(new String(content, StandardCharsets.UTF_8));
    }

    public void saveSettings() throws IOException {
        File file = getSettingsFile(project);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), toFileContents(), StandardCharsets.UTF_8);
    }

    public String toFileContents() {
        JSONArray array = new JSONArray();
        for (ProjectReference reference : projectReference) {
            array.put(new JSONObject().put("project", reference.getReferencedProject().getTechnicalLabel()) //$NON-NLS-1$
                    .put("branch", reference.getReferencedBranch())); //$NON-NLS-1$
        }
        return new JSONObject().put("reference_project", array).toString(); //$NON-NLS-1$
    }

    private List<ProjectReference> parse(String text) throws BusinessException {
        List<ProjectReference> references = new ArrayList<>();
        try {
            JSONArray array = new JSONObject(text).optJSONArray("reference_project"); //$NON-NLS-1$
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject one = array.getJSONObject(i);
                org.talend.core.model.properties.Project referenced = PropertiesFactory.eINSTANCE.createProject();
                referenced.setTechnicalLabel(one.getString("project")); //$NON-NLS-1$
                referenced.setLabel(one.getString("project")); //$NON-NLS-1$
                ProjectReference reference = PropertiesFactory.eINSTANCE.createProjectReference();
                reference.setReferencedProject(referenced);
                reference.setReferencedBranch(one.optString("branch", null)); //$NON-NLS-1$
                reference.setProject(project);
                references.add(reference);
            }
        } catch (JSONException e) {
            throw new BusinessException(e);
        }
        return references;
    }
}
