/*
 * Test-case variant of a Spark batch job built on TestCaseBigDataProcess. The constructor sets the
 * components type from the given category's name, then creates the process parameters from the
 * configuration component name and the Spark category pair defined here. Generating nodes come
 * from a lazily created SparkDataProcess, which is put in place before the inherited
 * getGeneratingNodes runs.
 */
package org.talend.repository.spark.editor;

import java.util.List;

import org.talend.core.model.components.ComponentCategory;
import org.talend.core.model.process.EComponentCategory;
import org.talend.core.model.process.INode;
import org.talend.core.model.properties.Property;
import org.talend.designer.bigdata.common.BigDataDataProcess;
import org.talend.designer.bigdata.common.IBigDataProcess;
import org.talend.designer.bigdata.common.TestCaseBigDataProcess;

public class TestCaseSparkProcess extends TestCaseBigDataProcess implements IBigDataProcess {

    private static final String CONFIGURATION_COMPONENT_NAME = "tSparkConfiguration"; //$NON-NLS-1$

    /**
     * The category argument only sets the components type. The parameters created next still use
     * CATEGORY_4_SPARK and SPARK_JOB_CONFIG from the getters below, and these getters return
     * constants, so calling them from the constructor is fine.
     */
    public TestCaseSparkProcess(Property property, ComponentCategory category) {
        super(property);
        this.setComponentsType(category.getName());
        createProcessParameters();
    }

    public String getConfigurationComponentName() {
        return CONFIGURATION_COMPONENT_NAME;
    }

    public EComponentCategory getComponentCategory() {
        return EComponentCategory.SPARK_JOB_CONFIG;
    }

    public ComponentCategory getComponentCategoryProvider() {
        return ComponentCategory.CATEGORY_4_SPARK;
    }

    @Override
    public BigDataDataProcess getOrCreateDataProcess() {
        // Created on the first call and reused after that; the cast assumes generatingProcess
        // holds a SparkDataProcess.
        if (generatingProcess == null) {
            generatingProcess = new SparkDataProcess(this);
        }
        return (SparkDataProcess) generatingProcess;
    }

    @Override
    public void createProcessParameters() {
        createBDProcessParameters(getConfigurationComponentName(), getComponentCategoryProvider(), getComponentCategory());
    }

    @Override
    public List<? extends INode> getGeneratingNodes() {
        // Makes sure the data process exists before the superclass builds the node list; the
        // getter has already stored the same instance, so the assignment leaves the field
        // unchanged.
        generatingProcess = getOrCreateDataProcess();
        return super.getGeneratingNodes();
    }

}
