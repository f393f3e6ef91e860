/*
 * Lists the streaming job frameworks and converts between their stored names and display names.
 * Each constant has the same text for name and display name, so a conversion of a known value
 * returns it unchanged. The display list hides structured streaming unless the feature toggle in
 * TalendPropertiesUtil is on.
 */
package org.talend.repository.streaming.model;

import java.util.ArrayList;
import java.util.List;

import org.talend.core.model.utils.TalendPropertiesUtil;

public enum StreamingJobFramework {
    STRUCTUREDSTREAMFRAMEWORK("Spark Structured Streaming", "Spark Structured Streaming",
            "_SPARKSTRUCTURED_STREAM_FRAMEWORK_"),
    SPARKSTREAMINGFRAMEWORK("Spark Streaming", "Spark Streaming", "_STORM_SPARKSTREAMING_FRAMEWORK_");

    private String name;

    private String displayName;

    private String fileName;

    StreamingJobFramework(String name, String displayName, String fileName) {
        this.name = name;
        this.displayName = displayName;
        this.fileName = fileName;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Keeps declaration order: with the toggle on, the result is {"Spark Structured Streaming",
     * "Spark Streaming"}, and with it off, only {"Spark Streaming"}.
     */
    public static String[] getStreamingJobFrameworkToDispaly() {
        // DisplayName
        List<String> names = new ArrayList<String>();
        for (StreamingJobFramework item : StreamingJobFramework.values()) {
            // According to feature toggle control, remove the structured streaming when the toggle not enabled
            if (STRUCTUREDSTREAMFRAMEWORK.displayName.equalsIgnoreCase(item.getDisplayName())
                    && !TalendPropertiesUtil.isEnabledStructuredStream()) {
                continue;
            }
            names.add(item.getDisplayName());
        }
        return names.toArray(new String[0]);
    }

    /**
     * A null or empty name matches the first constant tried, so it yields "Spark Structured
     * Streaming". An unknown name such as "Storm" falls through the loop and returns null.
     */
    public static String getDisplayName(String name) {
        for (StreamingJobFramework item : StreamingJobFramework.values()) {
            if (name == null || "".equals(name) || name.equals(item.getName())) {
                return item.getDisplayName();
            }
        }
        return null;
    }

    /**
     * Mirrors getDisplayName: null or empty input gives "Spark Structured Streaming", and an
     * unknown display name gives null.
     */
    public static String getName(String displayName) {
        for (StreamingJobFramework item : StreamingJobFramework.values()) {
            if (displayName == null || "".equals(displayName) || displayName.equals(item.getDisplayName())) {
                return item.getName();
            }
        }
        return null;
    }

    /**
     * For example, ("Spark Streaming", true) and ("Spark Streaming", false) both return "Spark
     * Streaming", because name and display name are the same.
     */
    public static String convertFramework(String framework, boolean toDisplayName) {
        if (toDisplayName) {
            return StreamingJobFramework.getDisplayName(framework);
        } else {
            return StreamingJobFramework.getName(framework);
        }
    }

}
