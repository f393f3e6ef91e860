// Stand-in for the host's job-type conversion helpers used from a job's Properties. Job types and their
// frameworks: Standard (none), Big Data Batch (Spark, MapReduce), Big Data Streaming (Spark Streaming, Spark
// Structured Streaming). A conversion to another type goes through the converter of the job's current type.
package org.talend.core.repository.utils;

import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.custom.CCombo;
import org.talend.core.model.properties.Item;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.designer.core.convert.IProcessConvertService;
import org.talend.designer.core.convert.IProcessConvertToAllTypeService;
import org.talend.designer.core.convert.ProcessConvertManager;
import org.talend.designer.core.convert.ProcessConverterType;

public final class ConvertJobsUtil {

    public static final String FRAMEWORK = "FRAMEWORK"; //$NON-NLS-1$

    public enum JobType {
        STANDARD("Standard", ERepositoryObjectType.PROCESS), //$NON-NLS-1$
        BIGDATABATCH("Big Data Batch", ERepositoryObjectType.PROCESS_MR, "Spark", "MapReduce"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        BIGDATASTREAMING("Big Data Streaming", ERepositoryObjectType.PROCESS_STORM, "Spark Streaming", //$NON-NLS-1$ //$NON-NLS-2$
                "Spark Structured Streaming"); //$NON-NLS-1$

        private final String displayName;

        private final ERepositoryObjectType type;

        private final List<String> frameworks;

        JobType(String displayName, ERepositoryObjectType type, String... frameworks) {
            this.displayName = displayName;
            this.type = type;
            this.frameworks = Arrays.asList(frameworks);
        }

        public String getDisplayName() {
            return displayName;
        }

        public ERepositoryObjectType getType() {
            return type;
        }

        public List<String> getFrameworks() {
            return frameworks;
        }

        public static String[] getJobTypeToDispaly() {
            return Arrays.stream(values()).map(JobType::getDisplayName).toArray(String[]::new);
        }

        public static JobType getJobTypeByDisplayName(String displayName) {
            for (JobType jobType : values()) {
                if (jobType.displayName.equals(displayName)) {
                    return jobType;
                }
            }
            return null;
        }

        static JobType of(Item item) {
            ERepositoryObjectType type = ERepositoryObjectType.getItemType(item);
            for (JobType jobType : values()) {
                if (jobType.type.equals(type)) {
                    return jobType;
                }
            }
            return null;
        }
    }

    private ConvertJobsUtil() {
    }

    /** The display name of the job type of the item, or null when the item is no job. */
    public static String getJobTypeFromFramework(Item item) {
        JobType jobType = item == null ? null : JobType.of(item);
        return jobType == null ? null : jobType.getDisplayName();
    }

    /** The item's FRAMEWORK property, or null. */
    public static Object getFramework(Item item) {
        if (item == null || item.getProperty() == null || item.getProperty().getAdditionalProperties() == null) {
            return null;
        }
        return item.getProperty().getAdditionalProperties().get(FRAMEWORK);
    }

    /** The framework name of a framework shown in a combo (trimmed). */
    public static String getCleanFrameworkName(String framework) {
        return framework == null ? null : framework.trim();
    }

    /** True when the chosen job type is not the item's: the job must be copied into the other type. */
    public static boolean isNeedConvert(Item item, String jobType, String framework, boolean isNewItem) {
        String current = getJobTypeFromFramework(item);
        return current != null && jobType != null && !current.equals(jobType);
    }

    /** Fills the framework combo with the frameworks of the job type and selects the first. */
    public static void updateJobFrameworkPart(String jobType, CCombo frameworkCombo) {
        JobType type = JobType.getJobTypeByDisplayName(jobType);
        String[] frameworks = type == null ? new String[0] : type.getFrameworks().toArray(new String[0]);
        frameworkCombo.setItems(frameworks);
        frameworkCombo.setText(frameworks.length > 0 ? frameworks[0] : ""); //$NON-NLS-1$
        frameworkCombo.setEnabled(frameworks.length > 0);
    }

    /**
     * Converts the job of the view object to the job type and framework, through the converter of its current type,
     * and returns the new item (null when nothing was converted).
     */
    public static Item convert(String newJobName, String jobType, String framework, IRepositoryViewObject object)
            throws Exception {
        Item item = object.getProperty().getItem();
        JobType current = JobType.of(item);
        ProcessConverterType converterType = current == JobType.BIGDATABATCH ? ProcessConverterType.CONVERTER_FOR_MAPREDUCE
                : ProcessConverterType.CONVERTER_FOR_STORM;
        IProcessConvertService service = ProcessConvertManager.getInstance().extractConvertService(converterType);
        if (!(service instanceof IProcessConvertToAllTypeService)) {
            throw new Exception(new IllegalStateException("No converter for " + converterType)); //$NON-NLS-1$
        }
        IProcessConvertToAllTypeService converter = (IProcessConvertToAllTypeService) service;
        JobType target = JobType.getJobTypeByDisplayName(jobType);
        if (target == JobType.BIGDATASTREAMING) {
            return converter.convertToProcessStreaming(item, object, newJobName, jobType, framework);
        }
        if (target == JobType.BIGDATABATCH) {
            return converter.convertToProcessBatch(item, object, newJobName, jobType, framework);
        }
        return converter.convertToProcess(item, object, newJobName, jobType);
    }
}
