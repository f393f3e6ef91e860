// Stand-in for the host's exporter of streaming jobs (the host builds and packages the job's code). This one
// writes a zip archive with, for each job, its stored files (.properties, .item) when the job items are chosen, a
// file of the job's settings (name, version, framework, context), and the launchers (.sh, .bat or both) when
// chosen.
package org.talend.repository.ui.wizards.exportjob.scriptsmanager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.emf.ecore.resource.Resource;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.model.properties.Property;

public class StormJobJavaScriptsManager extends JobScriptsManager {

    public StormJobJavaScriptsManager(Map<ExportChoice, Object> exportChoice, String contextName, String launcher,
            int statisticPort, int tracePort) {
        super(exportChoice, contextName, launcher, statisticPort, tracePort);
    }

    @Override
    public void export(List<ProcessItem> items) throws IOException {
        File archive = new File(getDestinationPath());
        if (archive.getParentFile() != null) {
            archive.getParentFile().mkdirs();
        }
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archive))) {
            for (ProcessItem item : items) {
                Property property = item.getProperty();
                String folder = property.getLabel() + "_" + property.getVersion() + "/"; //$NON-NLS-1$ //$NON-NLS-2$
                if (isOptionChoosed(ExportChoice.needJobItem) && property.eResource() != null) {
                    File properties = org.talend.core.repository.utils.XmiResourceManager.toFile(property.eResource().getURI());
                    add(zip, folder + "items/" + properties.getName(), Files.readAllBytes(properties.toPath())); //$NON-NLS-1$
                    Resource itemResource = item.eResource() == property.eResource() ? null : item.eResource();
                    File itemFile = new File(properties.getPath().replaceAll("\\.properties$", ".item")); //$NON-NLS-1$ //$NON-NLS-2$
                    if (itemResource != null || itemFile.isFile()) {
                        add(zip, folder + "items/" + itemFile.getName(), Files.readAllBytes(itemFile.toPath())); //$NON-NLS-1$
                    }
                }
                StringBuilder settings = new StringBuilder();
                settings.append("job=").append(property.getLabel()).append('\n'); //$NON-NLS-1$
                settings.append("version=").append(property.getVersion()).append('\n'); //$NON-NLS-1$
                settings.append("framework=").append(property.getAdditionalProperties().get("FRAMEWORK")).append('\n'); //$NON-NLS-1$ //$NON-NLS-2$
                if (isOptionChoosed(ExportChoice.needContext)) {
                    settings.append("context=").append(contextName).append('\n'); //$NON-NLS-1$
                }
                add(zip, folder + "job.properties", settings.toString().getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$
                if (isOptionChoosed(ExportChoice.needLauncher)) {
                    String run = "java -cp \"lib/*\" " + property.getLabel() + " --context=" + contextName; //$NON-NLS-1$ //$NON-NLS-2$
                    if (!"Windows".equals(launcher)) { //$NON-NLS-1$
                        add(zip, folder + property.getLabel() + "_run.sh", ("#!/bin/sh\n" + run + " \"$@\"\n") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                                .getBytes(StandardCharsets.UTF_8));
                    }
                    if (!"Unix".equals(launcher)) { //$NON-NLS-1$
                        add(zip, folder + property.getLabel() + "_run.bat", (run + " %*\r\n").getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$ //$NON-NLS-2$
                    }
                }
            }
        }
    }

    private static void add(ZipOutputStream zip, String name, byte[] content) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(content);
        zip.closeEntry();
    }
}
