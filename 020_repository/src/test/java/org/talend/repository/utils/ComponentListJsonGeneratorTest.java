/*
 * Runs the component list generators in a fresh workspace and reads their JSON reports back with
 * Jackson. Each report records the version set in the host.version system property, which the
 * tests set and then clear. The newer generator writes componentListGeneric.json with every listed
 * component and componentList.json with only the visible ones, both in the "report" folder under
 * the workspace root. A run for a version the files already hold merges into them, while a run for
 * another version replaces them.
 */
package org.talend.repository.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.ResourcesPlugin;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.talend.core.model.components.BasicComponent;
import org.talend.core.model.components.IComponent;
import org.talend.core.ui.component.ComponentsFactoryProvider;

import com.fasterxml.jackson.databind.ObjectMapper;

import host.Launcher;

/** The component list reports of the workspace: what each holds, and how runs of one version merge. */
class ComponentListJsonGeneratorTest {

    /**
     * Static, so one temporary workspace serves every test of the class, and the reports of one
     * test stay in the same folder for the next.
     */
    @TempDir
    static Path workspace;

    static File report;

    @BeforeAll
    static void logon() throws Exception {
        // Logs on to a project named "Reports" in the temporary workspace before the report folder
        // is resolved under its root.
        Launcher.logon(workspace.toFile(), "Reports", "tester@local", true);
        report = new File(ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile(), "report");
    }

    private static BasicComponent component(String name, String type, boolean technical) {
        BasicComponent c = new BasicComponent(name, type);
        c.setOriginalFamilyName("Family");
        c.setTechnical(technical);
        return c;
    }

    private static ComponentList read(String file) throws Exception {
        return new ObjectMapper().readValue(new File(report, file), ComponentList.class);
    }

    /**
     * The two report shapes use separate entry types; names reads componentName from either,
     * keeping file order.
     */
    private static List<String> names(List<?> infos) {
        List<String> names = new ArrayList<>();
        for (Object o : infos) {
            names.add(o instanceof ComponentInfo ? ((ComponentInfo) o).componentName : ((VisibleComponentInfo) o).componentName);
        }
        return names;
    }

    @Test
    void writesBothReportsAndMergesTheBrandingsOfOneVersion() throws Exception {
        BasicComponent hidden = component("tMysqlInput", "DI", false);
        // Marked hidden before the run, so it counts as hidden even though its technical flag is
        // false.
        ComponentsFactoryProvider.getInstance().hideUnifiedComponent(hidden);
        List<IComponent> di = List.of(component("tLogRow", "DI", false), component("tPrejob", "DI", true), hidden,
                component("tFileInputDelimited", "STRUCTUREDSTREAMING", false), component("cMap", "CAMEL", false));
        System.setProperty("host.version", "8.0.1");
        // The CAMEL component is not listed in this run, leaving four entries and the comment
        // "DI(4)". tPrejob, being technical, and tMysqlInput, being hidden, are flagged technical
        // in the generic report. The visible report keeps only tLogRow, since the streaming
        // component is left out as well.
        ComponentListJsonGenerator.generate(di, "DI", false);

        ComponentList all = read("componentListGeneric.json");
        assertEquals("8.0.1", all.version);
        assertEquals("DI(4)", all.comment);
        assertEquals(List.of("tLogRow", "tPrejob", "tMysqlInput", "tFileInputDelimited"), names(all.components));
        assertTrue(all.components.get(1).technical && all.components.get(2).technical);
        VisibleComponentList visible = new ObjectMapper().readValue(new File(report, "componentList.json"), VisibleComponentList.class);
        assertEquals(List.of("tLogRow"), names(visible.components));

        // a second branding of the same version: brandings joined, new components appended
        ComponentListJsonGenerator.generate(List.of(component("tLogRow", "DI", false), component("cMap", "CAMEL", false)), "ESB", true);
        all = read("componentListGeneric.json");
        // A second run of version 8.0.1: tLogRow's entry gains the ESB branding, and cMap, now
        // listed with the third argument true, is appended as the fifth entry, index 4, branded
        // "ESB" alone, while "ESB(2)" joins the comment.
        assertEquals("DI,ESB", all.brandings);
        assertEquals("DI(4),ESB(2)", all.comment);
        assertEquals("DI,ESB", all.components.get(0).brandings);
        assertEquals("ESB", all.components.get(4).brandings);
        visible = new ObjectMapper().readValue(new File(report, "componentList.json"), VisibleComponentList.class);
        assertEquals(List.of("tLogRow", "cMap"), names(visible.components));

        // another version replaces both files
        System.setProperty("host.version", "8.0.2");
        ComponentListJsonGenerator.generate(List.of(component("tJava", "DI", false)), "ESB", true);
        // Version 8.0.2 differs from the stored one, so the file holds only this run's tJava entry
        // and branding.
        assertEquals(List.of("tJava"), names(read("componentListGeneric.json").components));
        assertEquals("ESB", read("componentListGeneric.json").brandings);
        System.clearProperty("host.version");
    }

    @Test
    void olderGeneratorWritesEveryComponentToOneReportAndMergesTheBrandingsOfOneVersion() throws Exception {
        System.setProperty("host.version", "7.3.1");
        // The older generator keeps technical and CAMEL components alike, and a second run of
        // version 7.3.1 merges: tLogRow is shared by both brandings and cMap is appended, giving
        // three entries.
        JsonGenerator.generate(List.of(component("tLogRow", "DI", false), component("tPrejob", "DI", true)), "DI");
        JsonGenerator.generate(List.of(component("tLogRow", "DI", false), component("cMap", "CAMEL", false)), "ESB");
        System.clearProperty("host.version");
        ComponentList list = read("componentList.json");
        // it writes the file the newer generator keeps for the visible components, in another shape
        new File(report, "componentList.json").delete();
        assertEquals("DI,ESB", list.brandings);
        assertEquals(List.of("tLogRow", "tPrejob", "cMap"), names(list.components));
        assertEquals("DI,ESB", list.components.get(0).brandings);
    }
}
