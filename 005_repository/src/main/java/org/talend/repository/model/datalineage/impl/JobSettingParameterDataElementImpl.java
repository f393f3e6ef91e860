package org.talend.repository.model.datalineage.impl;

import org.eclipse.emf.ecore.EClass;
import org.talend.repository.model.datalineage.DatalineagePackage;
import org.talend.repository.model.datalineage.JobSettingParameterDataElement;

/**
 * An implementation of the model object '<em><b>Job Setting Parameter Data Element</b></em>'.
 */
public class JobSettingParameterDataElementImpl extends DataElementImpl implements JobSettingParameterDataElement {

    protected JobSettingParameterDataElementImpl() {
        super();
        // the callers only add the parameters found, so the group names itself
        setTitle("Job Settings"); //$NON-NLS-1$
    }

    @Override
    protected EClass eStaticClass() {
        return DatalineagePackage.Literals.JOB_SETTING_PARAMETER_DATA_ELEMENT;
    }

} // JobSettingParameterDataElementImpl
