// Stand-in for the host's content of the Recent view (navigator content org.talend.repository.recent.content): under
// the cache of recently opened files (RecentResourceNodeCache), a category node a period ("Recent" for today, the
// month's name for an earlier day of this year, the year for the years before), under each the files opened then.
// Its labels are a category's label and a file's name without extension.
package org.talend.repository.viewer.content;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.talend.core.repository.model.RecentRepositoryNode;
import org.talend.core.repository.model.RecentResourceNode;

public class RecentContentProvider implements ITreeContentProvider {

    @Override
    public Object[] getElements(Object input) {
        Map<String, RecentRepositoryNode> categories = new LinkedHashMap<>();
        for (RecentResourceNode record : ((RecentResourceNodeCache) input).getAll()) {
            categories.computeIfAbsent(category(record), label -> new RecentRepositoryNode(label, null));
        }
        return categories.values().toArray();
    }

    @Override
    public Object[] getChildren(Object parent) {
        List<IResource> files = new ArrayList<>();
        if (parent instanceof RecentRepositoryNode) {
            for (RecentResourceNode record : RecentResourceNodeCache.getInstance().getAll()) {
                if (category(record).equals(((RecentRepositoryNode) parent).getLabel())) {
                    files.add(record.getResource());
                }
            }
        }
        return files.toArray();
    }

    @Override
    public Object getParent(Object element) {
        return null;
    }

    @Override
    public boolean hasChildren(Object element) {
        return element instanceof RecentRepositoryNode;
    }

    /** The period of the day the file was opened, as its category node is labelled. */
    static String category(RecentResourceNode record) {
        LocalDate day = Instant.ofEpochMilli(record.getModifyDate()).atZone(ZoneId.systemDefault()).toLocalDate();
        LocalDate today = LocalDate.now();
        if (day.equals(today)) {
            return "Recent"; //$NON-NLS-1$
        }
        if (day.getYear() == today.getYear()) {
            return day.getMonth().getDisplayName(TextStyle.FULL, Locale.ENGLISH);
        }
        return String.valueOf(day.getYear());
    }

    /** The labels of the Recent view. */
    public static class Labels extends LabelProvider {

        @Override
        public String getText(Object element) {
            if (element instanceof IResource) {
                IResource file = (IResource) element;
                String extension = file.getFileExtension();
                return extension == null ? file.getName()
                        : file.getName().substring(0, file.getName().length() - extension.length() - 1);
            }
            return element instanceof RecentRepositoryNode ? ((RecentRepositoryNode) element).getLabel() : super.getText(element);
        }
    }
}
