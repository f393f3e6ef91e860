/*
 * Writes a JSON report of components to componentList.json in a "report" folder under the
 * workspace root, building it up over calls made with different brandings. generate turns each
 * component into a record and then either overwrites the file or, when the stored version equals
 * the current display version, merges into it through mergeComponentList. Merging keys records by
 * name, family and palette type, keeps the first record seen for each key, and unions the
 * comma-separated brandings on it. The file on disk is the only state shared between calls.
 */
package org.talend.repository.utils;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.ResourcesPlugin;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.utils.VersionUtils;
import org.talend.core.model.components.IComponent;

public class JsonGenerator {

    public static void generate(Collection<IComponent> components, String branding) throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        List<ComponentInfo> infos = new ArrayList<>();
        System.out.println("Total components:" + components.size() + " for " + branding);
        String version = VersionUtils.getDisplayVersion();
        for (IComponent component : components) {
            ComponentInfo compInfo = new ComponentInfo(component.getDisplayName(), component.getOriginalFamilyName(), component.getPaletteType(), branding, false);

            infos.add(compInfo);

        }
        // The comment holds the branding and the count, e.g. "X(12)"; on a merge, comments are
        // joined with commas.
        String comment = branding + "(" + components.size() + ")";
        ComponentList incoming = new ComponentList(version, branding, comment, infos);

        File file = new File(getReportFolder(), "componentList.json");
        ComponentList existing = null;
        if (file.exists()) {
            existing = mapper.readValue(file, ComponentList.class);
        }

        // A stored file with a different version is replaced outright, so its old entries are lost
        // rather than merged.
        if (existing == null || !existing.version.equals(incoming.version)) {
            // not exist or version is different, new an json file
            mapper.writerWithDefaultPrettyPrinter().writeValue(file, incoming);
        } else {
            // merge two json files
            Set<String> brandings = new LinkedHashSet<>();
            // The existing brandings keep their order, and the LinkedHashSet drops a repeat, so
            // generating twice for the same branding leaves this list unchanged.
            brandings.addAll(Arrays.asList(existing.brandings.split(",")));
            brandings.add(branding);

            String globalBrandings = String.join(",", brandings);

            ComponentList merged = mergeComponentList(existing, globalBrandings, incoming);
            mapper.writerWithDefaultPrettyPrinter().writeValue(file, merged);
        }

    }

    public static ComponentList mergeComponentList(ComponentList existing, String globalBrandings, ComponentList incoming) {
        Map<String, ComponentInfo> mergedMap = new LinkedHashMap<>();

        // Existing records go in first, so they keep their position and object; incoming records
        // with new keys are appended after them.
        for (ComponentInfo c : existing.components) {
            String key = buildKey(c);
            mergedMap.put(key, c);
        }

        for (ComponentInfo c : incoming.components) {
            String key = buildKey(c);

            if (!mergedMap.containsKey(key)) {
                mergedMap.put(key, c);
            } else {

                ComponentInfo old = mergedMap.get(key);
                Set<String> brandings = new LinkedHashSet<>();
                brandings.addAll(Arrays.asList(old.brandings.split(",")));
                brandings.addAll(Arrays.asList(c.brandings.split(",")));
                // The existing record is changed in place; e.g. old "A,B" and incoming "B,C" give
                // "A,B,C". The incoming record's other fields are not used.
                old.brandings = String.join(",", brandings);

            }
        }

        // The version comes from the existing list, which generate has already checked equals the
        // incoming one; comments are concatenated even when the branding repeats.
        return new ComponentList(existing.version, globalBrandings, existing.comment + "," + incoming.comment, new ArrayList<>(mergedMap.values()));
    }

    private static String buildKey(ComponentInfo c) {
        // it is possible to have same componentName in different family or type
        return c.componentName + "|" + c.family + "|" + c.paletteType;
    }

    /**
     * Returns the path as a string, creating the folder and any parents if absent; a creation
     * failure is logged and rethrown, so generate stops before writing.
     */
    private static String getReportFolder() throws IOException {
        String path = ResourcesPlugin.getWorkspace().getRoot().getLocation().toString() + "/report";
        Path reportPath = Paths.get(path);
        if (Files.notExists(reportPath)) {
            try {
                Files.createDirectories(reportPath);
            } catch (IOException e) {
                ExceptionHandler.log("Failed to create directory: " + reportPath);
                throw e;
            }
        }
        return path;
    }
}
