/*
 * Orders job elements before any other object, opened jobs before unopened ones, and opened jobs
 * among themselves by title.
 */
package org.talend.repository.datalineage.analysis.model.job;

import java.util.Comparator;

import org.talend.repository.model.datalineage.JobDataElement;

public class JobComparator<T> implements Comparator<T> {

    @Override
    public int compare(T o1, T o2) {
        if (o1 == o2) {
            return 0;
        }
        // Two jobs that are both unopened fall through to 0 and are treated as equal; two non-job
        // objects also compare equal.
        if ((o1 instanceof JobDataElement) && (o2 instanceof JobDataElement)) {
            if (((JobDataElement) o1).isOpened() && ((JobDataElement) o2).isOpened()) {
                return ((JobDataElement) o1).getTitle().compareTo(((JobDataElement) o2).getTitle());
            } else if (((JobDataElement) o1).isOpened() || ((JobDataElement) o2).isOpened()) {
                // opened jobs come first
                return ((JobDataElement) o1).isOpened() ? -1 : 1;
            }
        } else if (o1 instanceof JobDataElement) {
            return -1;
        } else if (o2 instanceof JobDataElement) {
            return 1;
        }
        return 0;
    }

}
