/*
 * Draws commit UI items in the staging viewer as an icon plus a styled label in the first column.
 * Icons come from each item's conflict UI item; an imported item with no model item gets an
 * unknown-file icon instead. Item nodes also get a Git overlay from the EGit decoration helper,
 * with the overlay images held by a local resource manager that is released on dispose. In the
 * tree, labels are display labels, bold for branding, project and type nodes. In the list, labels
 * are full view paths or, in file-name mode, the last path segment plus a gray parent path or a
 * parenthesized repository location.
 */
package org.talend.repository.gitmerge.ui.commit.provider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.tuple.Pair;
import org.apache.maven.shared.utils.StringUtils;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.egit.ui.Activator;
import org.eclipse.egit.ui.internal.decorators.DecorationResult;
import org.eclipse.egit.ui.internal.decorators.GitLightweightDecorator;
import org.eclipse.egit.ui.internal.decorators.IDecoratableResource;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.DecorationOverlayIcon;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jgit.annotations.Nullable;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.talend.commons.runtime.service.ITaCoKitService;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.services.ICoreTisService;
import org.talend.repository.ProjectManager;
import org.talend.repository.gitmerge.items.AbstractCommitUIItem;
import org.talend.repository.gitmerge.items.AbstractConflictItem;
import org.talend.repository.gitmerge.items.AbstractConflictUIItem;
import org.talend.repository.gitmerge.ui.commit.TalendStagingView;
import org.talend.repository.gitmerge.ui.commit.TalendStagingView.Presentation;
import org.talend.repository.gitmerge.ui.i18n.Messages;
import org.talend.repository.gitmerge.ui.items.ConflictItemWithImportItem;
import org.talend.repository.gitmerge.ui.items.ui.ConflictBrandingNode;
import org.talend.repository.gitmerge.ui.items.ui.ConflictProjectNode;
import org.talend.repository.gitmerge.ui.items.ui.ConflictProjectNode.ProjectType;
import org.talend.repository.gitmerge.ui.items.ui.ConflictTypeNode;
import org.talend.repository.gitmerge.ui.stylers.BoldStyler;
import org.talend.repository.gitmerge.ui.utils.GitMergeUtils;
import org.talend.repository.items.importexport.handlers.model.ImportItem;

public class TalendStagingViewLabelProvider extends StyledCellLabelProvider {
    /**
     * Owning view, read for every label to get the presentation mode and whether paths are shown.
     */
    private TalendStagingView stagingView;

    private WorkbenchLabelProvider workbenchLabelProvider = new WorkbenchLabelProvider();

    /**
     * Holds the overlay images made for decorations until this provider is disposed.
     */
    private ResourceManager resourceManager = new LocalResourceManager(JFaceResources.getResources());

    /**
     * Computes Git decorations, namely the overlay icon and text suffix, according to the EGit UI
     * preferences.
     */
    private final GitLightweightDecorator.DecorationHelper decorationHelper = new GitLightweightDecorator.DecorationHelper(
            Activator.getDefault().getPreferenceStore());

    /**
     * List-mode label style set through setFileNameMode; false shows each entry's full view path.
     */
    private boolean fileNameMode = false;

    private BoldStyler boldStyler;

    private StyledString.Styler pathStyler;

    /**
     * Built lazily by getTypeMap and reused for every later label.
     */
    private Map<Path, ERepositoryObjectType> typeMap;

    public TalendStagingViewLabelProvider(TalendStagingView stagingView) {
        this.stagingView = stagingView;
        boldStyler = new BoldStyler();
        // Owner draw is needed for the style ranges (bold, gray path, qualifier) to be painted.
        this.setOwnerDrawEnabled(true);
        pathStyler = new StyledString.Styler() {

            @Override
            public void applyStyles(TextStyle textStyle) {
                textStyle.foreground = Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY);
            }
        };
    }

    /**
     * Returns this so the call can be chained.
     */
    public TalendStagingViewLabelProvider setFileNameMode(boolean enable) {
        this.fileNameMode = enable;
        return this;
    }

    @Override
    public void dispose() {
        resourceManager.dispose();
        super.dispose();
    }

    /**
     * The image is created through the resource manager, which keeps it until the manager is
     * disposed, so callers must not dispose it.
     */
    private Image getDecoratedImage(Image base, ImageDescriptor decorator) {
        DecorationOverlayIcon decorated = new DecorationOverlayIcon(base, decorator, IDecoration.BOTTOM_RIGHT);
        return (Image) resourceManager.get(decorated);
    }

    public Image getImage(Object element) {
        if (element instanceof AbstractCommitUIItem) {
            AbstractCommitUIItem c = ((AbstractCommitUIItem) element);
            AbstractConflictUIItem uiItem = c.getConflictUIItem();
            // Non-item nodes get their plain icon with no Git overlay.
            if (!c.isItemNode()) {
                return uiItem.getIcon();
            }

            Image image = null;
            AbstractConflictItem conflictItem = uiItem.getConflictItem();
            if (conflictItem instanceof ConflictItemWithImportItem) {
                ConflictItemWithImportItem importConflictItem = (ConflictItemWithImportItem) conflictItem;
                ImportItem importItem = importConflictItem.getImportItem();
                // An import item present without a loaded model item is shown with the
                // unknown-file icon.
                if (importItem != null && importItem.getItem() == null) {
                    image = GitMergeUtils.getImageFromRegistry("/icons/unknownFile.png", true);
                }
            }
            if (image == null) {
                image = uiItem.getIcon();
            }

            DecorationResult decoration = new DecorationResult();
            // The cast requires each item node to implement IDecoratableResource; otherwise a
            // ClassCastException is thrown.
            decorationHelper.decorate(decoration, (IDecoratableResource) c);
            return getDecoratedImage(image, decoration.getOverlay());
        }
        return null;
    }

    @Override
    public void update(ViewerCell cell) {
        cell.setImage(getImage(cell.getElement()));
        // The image is set for every column, but text only for the first.
        if (cell.getColumnIndex() == 0) {
            StyledString styledString = getStyledText(cell.getElement());
            cell.setText(styledString.getString());
            cell.setStyleRanges(styledString.getStyleRanges());
        }
    }

    public StyledString getStyledText(Object element) {
        AbstractCommitUIItem stagingEntry = getStagingEntry(element);
        if (stagingEntry != null) {
            DecorationResult decoration = new DecorationResult();
            decorationHelper.decorate(decoration, (IDecoratableResource) stagingEntry);
            StyledString styled = new StyledString();
            decoration.getPrefix();
            String suffix = decoration.getSuffix();
            if (stagingView.getPresentation() == Presentation.LIST) {
                if (fileNameMode) {
                    // File-name mode works on the conflict item's full path, not the view path;
                    // for example, a/b/c.item shows c.item followed by a gray "a/b".
                    IPath parsed = new Path(stagingEntry.getConflictUIItem().getConflictItem().getFullPath());
                    if (parsed.segmentCount() > 1) {
                        String text = parsed.lastSegment();
                        // A .gitkeep placeholder is named by its folder plus the location from
                        // getFolderText; when that location is null no name is appended, and only
                        // the suffix and parent path follow.
                        if (".gitkeep".equals(parsed.lastSegment())) {
                            String folderText = getFolderText(parsed);
                            if (folderText != null) {
                                String folderName = parsed.segment(parsed.segmentCount() - 2);
                                styled.append(folderName);
                                // When paths are hidden, the folder location takes the place of
                                // both suffix and parent path.
                                if (!stagingView.showPath()) {
                                    styled.append(folderText);
                                    return styled;
                                }
                            }
                        } else {
                            styled.append(text);
                        }
                        // When paths are hidden, the label ends after the suffix; with no suffix,
                        // the parent path is still appended.
                        if (suffix != null) {
                            styled.append(suffix);
                            if (!stagingView.showPath()) {
                                return styled;
                            }
                        }
                        styled.append(' ');
                        styled.append(parsed.removeLastSegments(1).toString(), pathStyler);
                    } else {
                        // A single-segment path is shown whole, with its suffix styled as a
                        // decoration.
                        styled.append(stagingEntry.getViewPath());
                        if (suffix != null) {
                            styled.append(suffix, StyledString.DECORATIONS_STYLER);
                        }
                    }
                } else {
                    styled.append(stagingEntry.getViewPath());
                    if (suffix != null) {
                        styled.append(suffix, StyledString.DECORATIONS_STYLER);
                    }
                }
            } else {
                AbstractConflictUIItem conflictUIItem = stagingEntry.getConflictUIItem();
                // Structural nodes are drawn bold so they stand apart from the item rows under
                // them.
                if (conflictUIItem instanceof ConflictBrandingNode || conflictUIItem instanceof ConflictProjectNode
                        || conflictUIItem instanceof ConflictTypeNode) {
                    styled.append(conflictUIItem.getDisplayLabel(), boldStyler);
                } else {
                    styled.append(conflictUIItem.getDisplayLabel());
                }

                // The current project gets a localized qualifier in brackets after its name.
                if (conflictUIItem instanceof ConflictProjectNode) {
                    if (((ConflictProjectNode) conflictUIItem).getProjectType() == ProjectType.CURRENT_PROJECT) {
                        styled.append(' ');
                        styled.append(
                                "[" + Messages.getString("ConflictProjectNode.projectType.currentProject") + "]",
                                StyledString.QUALIFIER_STYLER);
                    }
                }
            }
            return styled;
        }
        // An element that resolves to no item yields an empty label.
        return new StyledString();
    }

    /**
     * Built once from all repository object types with a non-blank folder; when two types share a
     * folder, the first one encountered keeps the entry.
     */
    private Map<Path, ERepositoryObjectType> getTypeMap() {
        if (typeMap == null) {
            typeMap = Stream.of(ERepositoryObjectType.values()).map(ERepositoryObjectType.class::cast)
                    .filter(type -> !type.getFolder().isBlank())
                    .collect(Collectors.toMap(type -> new Path(type.getFolder()), type -> type, (a1, a2) -> a1));
        }
        return typeMap;
    }

    /**
     * Builds the " (location)" text for a .gitkeep path shaped like project/…/folder/.gitkeep. It
     * strips the project and file, and also the folder when more than three segments remain. The
     * deepest type folder that prefixes what is left then supplies the chain of type labels,
     * followed by the remaining user folders. If no type folder matches, the first segment is
     * title-cased instead. Paths of two segments or fewer give null.
     */
    private String getFolderText(IPath parsed) {
        IPath path = (IPath) parsed.clone();
        String currentProjectLabel = ProjectManager.getInstance().getCurrentProject().getTechnicalLabel();
        String projectLabel = path.segment(0);
        String separator = "/";
        String space = " ";
        // Example: proj/process/A/B/.gitkeep (5 segments) reduces to process/A, while
        // proj/process/.gitkeep (3 segments) reduces to process.
        if (path.segmentCount() > 2) {
            if (path.segmentCount() > 3) {
                path = path.removeFirstSegments(1).removeLastSegments(2);
            } else {
                path = path.removeFirstSegments(1).removeLastSegments(1);
            }

            if (path.segmentCount() > 0) {
                IPath _path = path;
                // All type folders that prefix the path, sorted shortest first, so the last entry
                // is the deepest match and the earlier ones are its parent types.
                List<Entry<Path, ERepositoryObjectType>> matched = getTypeMap().entrySet().stream()
                        .filter(en -> en.getKey().isPrefixOf(_path))
                        .sorted((en1, en2) -> en1.getKey().segmentCount() - en2.getKey().segmentCount()).toList();

                if (!matched.isEmpty()) {
                    Path matchedPath = matched.get(matched.size() - 1).getKey();

                    // What remains after the deepest type folder is the user folder path appended
                    // after the labels.
                    path = path.removeFirstSegments(matchedPath.segmentCount());

                    StringBuilder builder = new StringBuilder();
                    // The project name is prefixed only for paths that belong to another project.
                    if (!currentProjectLabel.equals(projectLabel)) {
                        builder.append(projectLabel).append(separator);
                    }

                    List<String> orderedPaths = matched.stream().map(entry -> entry.getValue().getLabel())
                            .collect(Collectors.toList());

                    ERepositoryObjectType topNodeType = matched.get(matched.size() - 1).getValue();
                    // For component-kit types, the label at index 1 is dropped from the chain.
                    if (ITaCoKitService.getInstance().isTaCoKitType(topNodeType)) {
                        orderedPaths.remove(1);
                    }

                    String standardLabel = ICoreTisService.get().getStandardNodeLabel();
                    String jobDesignLabel = ERepositoryObjectType.PROCESS.getLabel();
                    String jobletDesignLabel = ERepositoryObjectType.JOBLET_DESIGNS.getLabel();

                    // type folder, index in path, replaced text
                    Map<String, Pair<Integer, String>> mappingParentTypes = new HashMap<>();
                    // Looked up by the deepest type's folder; the given label is inserted at the
                    // given index, so a deepest folder of process gets the standard node label at
                    // index 1.
                    mappingParentTypes.put("process", Pair.of(1, standardLabel));
                    mappingParentTypes.put("process_mr", Pair.of(0, jobDesignLabel));
                    mappingParentTypes.put("process_storm", Pair.of(0, jobDesignLabel));
                    mappingParentTypes.put("joblets", Pair.of(0, jobDesignLabel + separator + jobletDesignLabel));
                    mappingParentTypes.put("joblets_spark", Pair.of(0, jobDesignLabel + separator + jobletDesignLabel));
                    mappingParentTypes.put("joblets_spark_streaming",
                            Pair.of(0, jobDesignLabel + separator + jobletDesignLabel));

                    if (mappingParentTypes.containsKey(topNodeType.getFolder())) {
                        Pair<Integer, String> pair = mappingParentTypes.get(topNodeType.getFolder());
                        orderedPaths.add(pair.getLeft(), pair.getRight());
                    }

                    // Labels and path are joined with slashes, and a trailing slash left by an
                    // empty path is stripped; for example, labels A and B with path x gives "
                    // (A/B/x)".
                    orderedPaths.forEach(p -> builder.append(p).append(separator));
                    builder.append(path.toPortableString());

                    String displayPath = StringUtils.stripEnd(builder.toString(), separator);

                    return " (" + displayPath + ")";
                }

                // With no type match, the text falls back to the whole path between project and
                // file; for example, proj/my data/sub/.gitkeep gives " (My Data/sub)".
                path = parsed.removeFirstSegments(1).removeLastSegments(1);

                String seg = path.segment(0);
                String[] words = seg.split(space);
                StringBuilder result = new StringBuilder();
                result.append(" (");
                for (String word : words) {
                    // Repeated spaces produce empty words, which are skipped.
                    if (word.isEmpty()) {
                        continue;
                    }
                    // Each word is lowercased and then capitalized, so "MY DATA" also becomes "My
                    // Data".
                    String capitalized = StringUtils.capitalise(word.toLowerCase());
                    result.append(capitalized).append(space);
                }

                String text = StringUtils.stripEnd(result.toString(), space);
                if (path.segmentCount() > 1) {
                    // the first segment is already shown capitalized
                    String sub = path.removeFirstSegments(1).toPortableString();
                    text = text + separator + sub;
                }

                text = text + ")";
                return text;
            }
        }
        return null;
    }

    /**
     * Plain-text form of the styled label built by getStyledText.
     */
    public String getText(Object element) {
        StyledString styledText = getStyledText(element);
        if (styledText != null) {
            return styledText.toString();
        }
        return "";
    }

    /**
     * Accepts an item itself, or a TreeItem whose data is an item; anything else gives null.
     */
    @Nullable
    private AbstractCommitUIItem getStagingEntry(Object element) {
        AbstractCommitUIItem entry = null;
        if (element instanceof AbstractCommitUIItem) {
            entry = (AbstractCommitUIItem) element;
        }
        if (element instanceof TreeItem) {
            TreeItem item = (TreeItem) element;
            if (item.getData() instanceof AbstractCommitUIItem) {
                entry = (AbstractCommitUIItem) item.getData();
            }
        }
        return entry;
    }

}
