package org.talend.repository.gitmerge.ui.compare.emf.edit;

/**
 * The model behind the objects of a compare editor that stand for parts of a value (the keys of a JSON value): its
 * left and right versions as they were and as they are, and how a merged left value is written back.
 */
public interface ITalendEmfValueUpdate {

    Object getOriginLeftModel();

    Object getCurrentLeftModel();

    Object getOriginRightModel();

    Object getCurrentRightModel();

    void updateModel(Object newValue);
}
