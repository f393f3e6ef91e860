/*
 * Draws a job element as the base title followed by up to three HTML lines: version, opened state
 * and project, added in that order.
 */
package org.talend.repository.datalineage.analysis.model.job;

import org.eclipse.draw2d.IFigure;
import org.talend.repository.datalineage.analysis.model.figures.DataElementFigure;
import org.talend.repository.model.datalineage.JobDataElement;

public class JobDataElementFigure extends DataElementFigure {

    public JobDataElementFigure(JobDataElement model) {
        super(model);
    }

    @Override
    protected void initTitleFigure() {
        super.initTitleFigure();

        // Each string is optional: a null string, or a null figure from the factory, leaves that
        // line out, and the later lines still follow in order.
        String versionString = getModel().createVersionString(true);
        if (versionString != null) {
            IFigure fig = getFigureFactory().createHtmlFigure(versionString);

            if (fig != null) {
                add(fig);
            }
        }

        String openedInfor = getModel().createOpenedInfor(true);
        if (openedInfor != null) {
            IFigure fig = getFigureFactory().createHtmlFigure(openedInfor);

            if (fig != null) {
                add(fig);
            }
        }

        String projectInfor = getModel().createProjectInfor(true);
        if (projectInfor != null) {
            IFigure fig = getFigureFactory().createHtmlFigure(projectInfor);

            if (fig != null) {
                add(fig);
            }
        }

    }

    @Override
    public JobDataElement getModel() {
        return (JobDataElement) super.getModel();
    }

}
