package org.talend.repository.gitmerge.ui.edit.model.element;

import org.talend.core.model.process.IProcess2;
import org.talend.designer.core.model.utils.emf.talendfile.RoutinesParameterType;
import org.talend.designer.core.ui.editor.process.Process;
import org.talend.repository.gitmerge.ui.edit.model.CompareType;

/**
 * A routine the job depends on, found by id among the job's routine dependencies; a null routine stands for one
 * this side lacks.
 */
public class RoutineDiffElement extends LinkedDiffElement {

    private String routineId;

    private final String orignialRoutineId;

    public RoutineDiffElement(LinkedDiffElement parent, RoutinesParameterType routine, CompareType compareType) {
        super(parent, routine == null ? null : routine.getName(), compareType);
        this.routineId = routine == null ? null : routine.getId();
        this.orignialRoutineId = routineId;
    }

    /** The id of the routine this element was made for. */
    public String getOrignialRoutineId() {
        return orignialRoutineId;
    }

    public String getRoutineId() {
        return routineId;
    }

    /** Points the element at another routine (null when the side no longer has one). */
    public void setRoutine(RoutinesParameterType routine) {
        this.routineId = routine == null ? null : routine.getId();
        setUniqueName(routine == null ? null : routine.getName());
    }

    @Override
    public RoutinesParameterType getElement() {
        IProcess2 process = getProcess();
        if (!(process instanceof Process) || routineId == null) {
            return null;
        }
        for (RoutinesParameterType routine : ((Process) process).getRoutineDependencies()) {
            if (routineId.equals(routine.getId())) {
                return routine;
            }
        }
        return null;
    }
}
