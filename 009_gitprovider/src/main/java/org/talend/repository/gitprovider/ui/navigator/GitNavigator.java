/*
 * Builds a compact Git status bar in SWT: a rounded strip showing the current branch or tag, and
 * next to it the primary Git action with the tracking status. The branch area opens a menu of
 * branch actions and up to ten most recently committed local branches. The action arrow opens a
 * menu of the secondary actions. State is held in a GitTrackingStatus whose first action class
 * becomes the clickable top action, and onChange swaps both and refreshes the labels. A sibling
 * "offline board" in the same parent takes the strip's place while disconnected; switchStatus
 * toggles between the two.
 */
package org.talend.repository.gitprovider.ui.navigator;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.util.RelativeDateFormatter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.ui.runtime.ITalendThemeService;
import org.talend.commons.ui.runtime.image.EImage;
import org.talend.commons.ui.runtime.image.ImageProvider;
import org.talend.commons.utils.system.EnvironmentUtils;
import org.talend.repository.gitmerge.services.IGitMergeUIService;
import org.talend.repository.gitprovider.core.GitHandler;
import org.talend.repository.gitprovider.ui.GitImages;
import org.talend.repository.gitprovider.ui.action.AddTagAction;
import org.talend.repository.gitprovider.ui.action.AllBranchesAction;
import org.talend.repository.gitprovider.ui.action.NewBranchAction;
import org.talend.repository.gitprovider.ui.action.ShowHistoryAction;
import org.talend.repository.gitprovider.ui.i18n.Messages;
import org.talend.repository.gitprovider.ui.item.CustomContributionItem;
import org.talend.repository.remoteprovider.RemoteHandler;

public class GitNavigator extends Composite {

    /**
     * Shared by every instance for the outline colour, so they are static and created once. The
     * dark one is used with a dark theme and the light one otherwise.
     */
    private static final Color COLOR_DARK_GRAY = new Color(null, 74, 74, 74);

    private static final Color COLOR_LIGHT_GRAY = new Color(null, 233, 233, 233);

    /**
     * Backs the popup currently shown; initMenu disposes and replaces it each time, and sets it to
     * null when a merge is in progress.
     */
    private MenuManager menuManager;

    /**
     * Created in the parent, not in this composite, so it can take the navigator's place in the
     * parent's grid when the two visibilities are swapped.
     */
    private Composite offlineBoard;

    private Composite branchComposite;

    private Label branchIconLabel;

    private Label branchTextLabel;

    private Label actionIconLabel;

    private Label actionTextLabel;

    /**
     * Current tracking status; replaced wholesale by onChange and read by every label and menu
     * builder.
     */
    private AtomicReference<GitTrackingStatus> statusRef = new AtomicReference<>();

    /**
     * Instance of the first action class from the status, run when the action text is clicked.
     */
    private AtomicReference<Action> topGitActionRef = new AtomicReference<>();

    /**
     * Stays true for 300 ms after a menu hides, so the mouse-down that closes a menu over the
     * branch area does not reopen it at once.
     */
    private boolean suppressNextClick = false;

    /**
     * Shared by the navigator and the offline board. It fills a rounded rectangle with the GC's
     * default background, then outlines it. Width and height are reduced by 1 so the right and
     * bottom edges of the outline stay inside the client area.
     */
    private static PaintListener paintListener = e -> {
        GC gc = e.gc;
        Composite composite = ((Composite) e.widget);
        gc.setAntialias(SWT.ON);
        gc.setAdvanced(true);
        Rectangle clientArea = composite.getClientArea();
        int arc = 12;
        gc.fillRoundRectangle(clientArea.x, clientArea.y, clientArea.width - 1, clientArea.height - 1, arc, arc);
        gc.setForeground(ITalendThemeService.get().isDarkModeTheme() ? COLOR_DARK_GRAY : COLOR_LIGHT_GRAY);
        gc.drawRoundRectangle(clientArea.x, clientArea.y, clientArea.width - 1, clientArea.height - 1, arc, arc);
    };

    /**
     * Requires a status whose action list has at least one entry, because element 0 becomes the
     * top action. The layout is three columns: branch area, separator, and action area.
     */
    GitNavigator(Composite parent, GitTrackingStatus gitTrackingStatus) {
        super(parent, SWT.NONE);

        GridLayoutFactory.fillDefaults().numColumns(3).margins(10, 1).spacing(10, 0).applyTo(this);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(this);
        this.setBackground(getParent().getBackground());
        this.addPaintListener(paintListener);

        this.statusRef.set(gitTrackingStatus);
        this.topGitActionRef.set(newActionInstance(statusRef.get().getActions().get(0)));

        createControl();
        createOfflineBoard();
        // When disconnected, the navigator itself is hidden; otherwise the offline board is
        // hidden, so exactly one of the two is shown.
        changeVisibility(GitNavigatorFactory.isDisconnected() ? this : this.offlineBoard, false);
    }

    /**
     * The fixed height hint of 22 keeps the board about the same size as the strip it replaces.
     */
    private void createOfflineBoard() {
        this.offlineBoard = new Composite(getParent(), SWT.NONE);
        GridLayoutFactory.fillDefaults().numColumns(2).margins(10, 3).applyTo(offlineBoard);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).hint(-1, 22).applyTo(offlineBoard);
        offlineBoard.addPaintListener(paintListener);

        Label label = new Label(offlineBoard, SWT.NONE);
        label.setImage(ImageProvider.getImage(EImage.WARNING_ICON));
        Label info = new Label(offlineBoard, SWT.NONE);
        info.setText(Messages.getString("GitNavigator.reconnectMsg"));

        // The same listeners go on the board and both of its labels, so the whole area behaves as
        // one button.
        MouseTrackAdapter mouseTrackListener = new MouseTrackAdapter() {

            @Override
            public void mouseEnter(MouseEvent e) {
                offlineBoard.setCursor(offlineBoard.getDisplay().getSystemCursor(SWT.CURSOR_HAND));
            }

            @Override
            public void mouseExit(MouseEvent e) {
                offlineBoard.setCursor(null);

            }

        };
        MouseAdapter mouseListener = new MouseAdapter() {

            // Shifting both labels by 1 pixel on press and back on release gives a pressed look.
            @Override
            public void mouseDown(MouseEvent e) {
                label.setLocation(label.getLocation().x + 1, label.getLocation().y + 1);
                info.setLocation(info.getLocation().x + 1, info.getLocation().y + 1);
            }

            @Override
            public void mouseUp(MouseEvent e) {
                label.setLocation(label.getLocation().x - 1, label.getLocation().y - 1);
                info.setLocation(info.getLocation().x - 1, info.getLocation().y - 1);
                // Reconnecting happens only if the button is released inside the board; this lets
                // the user cancel by dragging away. It is deferred with asyncExec so it runs after
                // the current mouse event finishes.
                if (offlineBoard.getClientArea().contains(new Point(e.x, e.y))) {
                    Display.getDefault().asyncExec(() -> GitNavigatorFactory.showNavigator());
                }
            }

        };
        offlineBoard.addMouseTrackListener(mouseTrackListener);
        offlineBoard.addMouseListener(mouseListener);
        label.addMouseTrackListener(mouseTrackListener);
        label.addMouseListener(mouseListener);
        info.addMouseTrackListener(mouseTrackListener);
        info.addMouseListener(mouseListener);

        // A freshly created composite is already visible, so changeVisibility sees no change here.
        changeVisibility(this.offlineBoard, true);
    }

    /**
     * Toggles the navigator and the offline board together, then re-lays out the parent so the
     * excluded one gives up its space.
     */
    public void switchStatus(boolean online) {
        changeVisibility(this, online);
        changeVisibility(this.offlineBoard, !online);
        getParent().layout();
    }

    /**
     * Both setVisible and GridData.exclude are needed: hiding alone would leave an empty cell in
     * the grid. The composite must already have GridData as its layout data. Returns false and
     * does nothing if the control is already in the requested state.
     */
    private boolean changeVisibility(Composite composite, boolean visible) {
        if (visible != composite.getVisible()) {
            composite.setVisible(visible);
            GridData data = (GridData) composite.getLayoutData();
            data.exclude = !visible;
            return true;
        }
        return false;
    }

    private void createControl() {

        this.branchComposite = new Composite(this, SWT.NONE);
        GridLayoutFactory.fillDefaults().numColumns(3).margins(3, 3).spacing(4, 0).applyTo(branchComposite);
        // minSize keeps at least 80 pixels for the branch area when the strip is narrow. The rest
        // of the width is shared by truncating the branch text.
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).minSize(80, 0).applyTo(branchComposite);

        branchIconLabel = new Label(branchComposite, SWT.NONE);
        branchIconLabel.setImage(GitImages.getImage(GitImages.IMAGE_BRANCH));

        this.branchTextLabel = new Label(branchComposite, SWT.NONE);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(branchTextLabel);

        // The full name is set first; truncation is deferred with asyncExec until after layout,
        // when the children have real sizes to measure.
        this.branchTextLabel.setText(statusRef.get().getCurrentBranch());
        this.branchTextLabel.getDisplay().asyncExec(() -> {
            updateBranchLabel();
        });

        Label branchArrowLabel = new Label(branchComposite, SWT.NONE);
        branchArrowLabel.setImage(GitImages.getImage(GitImages.IMAGE_CHEVRON_DOWN));

        // Kept as the anchor for the action menu, which is placed just below this separator.
        Label mainSeparator = createSeparator(this);

        Composite actionsComposite = new Composite(this, SWT.NONE);
        GridLayoutFactory.fillDefaults().numColumns(4).margins(3, 3).spacing(4, 0).applyTo(actionsComposite);
        GridDataFactory.swtDefaults().align(SWT.END, SWT.CENTER).applyTo(actionsComposite);

        this.actionIconLabel = new Label(actionsComposite, SWT.NONE);
        // The icon image is created per update in updateActionLabels and owned by this label, so
        // it is disposed together with the label.
        this.actionIconLabel.addDisposeListener(e -> {
            Image image = actionIconLabel.getImage();
            if (image != null && !image.isDisposed()) {
                image.dispose();
            }
        });
        this.actionTextLabel = new Label(actionsComposite, SWT.NONE);
        updateActionLabels();

        createSeparator(actionsComposite);

        Label actionArrowLabel = new Label(actionsComposite, SWT.NONE);
        actionArrowLabel.setImage(GitImages.getImage(GitImages.IMAGE_CHEVRON_DOWN));
        actionArrowLabel.addMouseListener(MouseListener.mouseDownAdapter(e -> {
            setActionMenu(e, mainSeparator);
        }));
        // Re-truncates the branch text whenever its label is resized.
        this.branchTextLabel.addControlListener(ControlListener.controlResizedAdapter(e -> {
            updateBranchLabel();
        }));

        // Registered as a Display-wide filter so that a left click on any descendant of the branch
        // area opens the branch menu. It walks up the parent chain from the clicked widget until
        // it finds branchComposite; clicks anywhere else are ignored. It also ignores clicks
        // during the short suppression window after a menu closes.
        Listener branchActionListener = e -> {
            if (suppressNextClick) {
                return;
            }
            if (e.type == SWT.MouseDown && e.button == 1 && Control.class.isInstance(e.widget)) {
                for (Control ctrl = Control.class.cast(e.widget); ctrl != null; ctrl = ctrl.getParent()) {
                    if (ctrl == this.branchComposite) {
                        setBranchMenu(this);
                        return;
                    }
                }
                return;
            }
        };

        this.getDisplay().addFilter(SWT.MouseDown, branchActionListener);
        // The filter belongs to the Display, not to this widget, so it must be removed explicitly
        // on dispose. Otherwise it would keep firing on a disposed navigator.
        this.addDisposeListener(e -> {
            getDisplay().removeFilter(SWT.MouseDown, branchActionListener);
        });
        actionTextLabel.addMouseTrackListener(new MouseTrackAdapter() {

            @Override
            public void mouseEnter(MouseEvent e) {
                actionTextLabel.setCursor(actionTextLabel.getDisplay().getSystemCursor(SWT.CURSOR_HAND));
            }

            @Override
            public void mouseExit(MouseEvent e) {
                actionTextLabel.setCursor(null);
            }
        });
        actionTextLabel.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseDown(MouseEvent e) {
                actionTextLabel.setLocation(actionTextLabel.getLocation().x + 1, actionTextLabel.getLocation().y + 1);
            }

            // The whole navigator is disabled while the top action runs; the finally block
            // re-enables it even if the action throws.
            @Override
            public void mouseUp(MouseEvent e) {
                actionTextLabel.setLocation(actionTextLabel.getLocation().x - 1, actionTextLabel.getLocation().y - 1);

                try {
                    GitNavigator.this.setEnabled(false);
                    GitNavigator.this.topGitActionRef.get().run();
                } finally {
                    GitNavigator.this.setEnabled(true);
                }
            }

        });
    }

    /**
     * A 4-pixel height hint keeps the vertical line short rather than as tall as the row.
     */
    private Label createSeparator(Composite parent) {
        Label separator = new Label(parent, SWT.SEPARATOR | SWT.VERTICAL);
        GridDataFactory.fillDefaults().hint(-1, 4).applyTo(separator);
        return separator;
    }

    /**
     * Fits the branch text into the space left by its siblings. Example: parent 200 px wide with
     * two 16 px icons, spacing 4 and margin 3 gives 200 - 32 - 4*2 - 3*2 = 154 px available. The
     * tooltip always carries the untruncated text.
     */
    private void updateBranchLabel() {
        String fullText = this.statusRef.get().getCurrentBranch();
        if (isOffline()) {
            // In offline mode the handler's mode name is appended to the branch name.
            fullText += " " + this.statusRef.get().getGitHandler().getModeName(); //$NON-NLS-1$
        }
        branchIconLabel.setImage(this.statusRef.get().isTag() ? GitImages.getTagImage() : GitImages.getBranchImage());
        branchTextLabel.setToolTipText(fullText);

        GC gc = new GC(branchTextLabel);
        try {
            Composite parent = branchTextLabel.getParent();
            Control[] children = parent.getChildren();
            int childWidth = Stream.of(parent.getChildren()).filter(child -> child != branchTextLabel)
                    .mapToInt(child -> child.getSize().x).sum();
            GridLayout layout = GridLayout.class.cast(parent.getLayout());
            int spacing = layout.horizontalSpacing * (children.length - 1);
            int margin = layout.marginWidth * 2;
            int availableWidth = parent.getSize().x - childWidth - spacing - margin;
            // Before layout, or when squeezed to nothing, the label keeps its previous text.
            if (availableWidth <= 0) {
                return;
            }
            if (gc.textExtent(fullText).x <= availableWidth) {
                branchTextLabel.setText(fullText);
                return;
            }

            // Width left after reserving room for the ellipsis; if even that is not positive, only
            // the ellipsis is shown.
            String ellipsis = "..."; //$NON-NLS-1$
            Point ellipsisSize = gc.textExtent(ellipsis);
            int maxWidth = availableWidth - ellipsisSize.x;
            if (maxWidth <= 0) {
                branchTextLabel.setText(ellipsis);
                return;
            }
            StringBuilder result = new StringBuilder();
            // Measures each longer prefix in turn and keeps the longest one that fits maxWidth.
            // For example, if "featu" fits but "featur" does not, the label shows "featu...".
            for (int i = 0; i < fullText.length(); i++) {
                String sub = fullText.substring(0, i + 1);
                if (gc.textExtent(sub).x > maxWidth) {
                    break;
                }
                result.append(fullText.charAt(i));
            }
            branchTextLabel.setText(result.toString() + ellipsis);
        } finally {
            gc.dispose();
        }
    }

    /**
     * The previous icon is disposed before a new one is created from the descriptor, so repeated
     * status changes do not leak images. The text is the action name followed by the formatted
     * tracking status. The label is greyed out while offline.
     */
    private void updateActionLabels() {
        Action action = this.topGitActionRef.get();
        Image oldImage = actionIconLabel.getImage();
        if (oldImage != null && !oldImage.isDisposed()) {
            oldImage.dispose();
        }
        actionIconLabel.setImage(action.getImageDescriptor().createImage());
        actionTextLabel.setText(action.getText() + statusRef.get().getFormattedTrackingStatus());
        actionTextLabel.setEnabled(!isOffline());
    }

    /**
     * Offline means the handler reports RemoteHandler.OFFLINE_MODE; this is separate from being
     * disconnected, which shows the offline board.
     */
    private boolean isOffline() {
        if (statusRef.get().getGitHandler().getMode() == RemoteHandler.OFFLINE_MODE) {
            return true;
        }
        return false;
    }

    /**
     * initMenu creates and opens the popup, and this method then fills the new manager. If
     * initMenu left the manager null because a merge is in progress, nothing is added.
     */
    private void setBranchMenu(Control control) {
        GitTrackingStatus gitTrackingStatus = this.statusRef.get();
        GitHandler gitHandler = gitTrackingStatus.getGitHandler();
        initMenu(control, gitTrackingStatus);
        if (menuManager == null) {
            return;
        }

        createMenuLabelItem("Git Branches"); //$NON-NLS-1$
        // New Branch and Add Tag are hidden while offline; Show History always stays visible.
        boolean visible = !isOffline();
        createMenuActionItem(new NewBranchAction(), visible);
        createMenuActionItem(new AddTagAction(), visible);
        createMenuActionItem(new ShowHistoryAction().reactOnSelection(false), true);
        menuManager.add(new Separator());

        // always on top only recent 10 branches
        createMenuLabelItem("Recent Branches"); //$NON-NLS-1$
        // Already limited to 10 entries and ordered newest first; an empty map leaves the section
        // with only its header.
        Map<String, String> branchTimeMap = getBranchTimeInfo(gitHandler);
        if (!branchTimeMap.isEmpty()) {
            GC gc = new GC(control.getDisplay());
            try {
                int spaceWidth = gc.stringExtent(" ").x; //$NON-NLS-1$
                // getAsInt cannot fail here because the map was checked to be non-empty.
                int maxBranchWidth = branchTimeMap.keySet().stream().mapToInt(branch -> gc.stringExtent(branch).x).max()
                        .getAsInt();
                int maxTimeWidth = branchTimeMap.values().stream().mapToInt(time -> gc.stringExtent(time).x).max().getAsInt();
                // Every entry is padded to at least the widest branch plus the widest time plus
                // twelve spaces, so the times line up roughly in a column.
                int maxWidth = maxBranchWidth + maxTimeWidth + spaceWidth * 12;

                branchTimeMap.forEach((branch, time) -> {
                    String displayText = getDisplayBranchText(gc, branch, time, maxWidth);
                    menuManager.add(new RecentBranchAction(displayText, branch, gitTrackingStatus));
                });
            } finally {
                gc.dispose();
            }
        }
        menuManager.add(new Separator());
        // always on bottom
        menuManager
                .add(new AllBranchesAction(gitHandler, gitTrackingStatus.getProject(), gitTrackingStatus.getCurrentBranch()));
    }

    /**
     * Adds spaces between branch and time until the rendered width reaches maxWidth. The loop
     * always runs at least once, starting with one space. Example: branch 30 px, time 60 px, space
     * 4 px, maxWidth 158 gives 17 spaces (30 + 68 + 60 = 158).
     */
    private String getDisplayBranchText(GC gc, String branch, String time, int maxWidth) {
        String space = " "; //$NON-NLS-1$
        String dislayText = branch + space + time;
        int count = 1;
        int width = 0;
        while (width < maxWidth) {
            dislayText = branch + space.repeat(count++) + time;
            width = gc.stringExtent(dislayText).x;
        }
        return dislayText;
    }

    /**
     * Maps each local branch to the date of its head commit, keeps the 10 newest, and formats each
     * date as a relative time.
     */
    private Map<String, String> getBranchTimeInfo(GitHandler gitHandler) {
        try {
            Repository repository = gitHandler.getRepository();
            List<Ref> localBranches = repository.getRefDatabase().getRefsByPrefix(Constants.R_HEADS);
            Map<String, Date> map = new HashMap<>();
            try (RevWalk revWalk = new RevWalk(repository)) {
                for (Ref ref : localBranches) {
                    RevCommit commit = revWalk.parseCommit(ref.getObjectId());
                    // JGit gives commit time in seconds; multiplying by a long literal avoids int
                    // overflow when converting to milliseconds.
                    Date commitDate = new Date(commit.getCommitTime() * 1000L);
                    String shortenBranch = Repository.shortenRefName(ref.getName());
                    if (StringUtils.isNotBlank(shortenBranch)) {
                        map.put(shortenBranch, commitDate);
                    }
                }
            }

            // Sorted newest first and collected into a LinkedHashMap so that order survives. The
            // merge function is never hit because keys come from a map and are already unique.
            Map<String, String> sorted = map.entrySet().stream()
                    .sorted((e1, e2) -> e2.getValue().compareTo(e1.getValue()))
                    .limit(10).collect(Collectors.toMap(en -> en.getKey(),
                            en -> RelativeDateFormatter.format(en.getValue()), (a1, a2) -> a1, LinkedHashMap::new));
            return sorted;
        } catch (Exception e) {
            ExceptionHandler.process(e);
        }
        return Collections.emptyMap();
    }

    /**
     * Shows the secondary actions, that is, all action classes except the first, which is already
     * the top action. Only a left click opens it, and nothing is shown offline or when there are
     * no extra actions.
     */
    private void setActionMenu(MouseEvent e, Control control) {
        if (isOffline()) {
            return;
        }
        if (e.button == 1) {
            GitTrackingStatus gitTrackingSatus = statusRef.get();
            List<Class<? extends Action>> allClasses = gitTrackingSatus.getActions();
            List<Class<? extends Action>> actionClasses = allClasses.subList(1, allClasses.size());
            if (!actionClasses.isEmpty()) {
                initMenu(control, gitTrackingSatus);
                if (menuManager != null) {
                    actionClasses.forEach(clazz -> menuManager.add(newActionInstance(clazz)));
                }
            }
        }
    }

    /**
     * While a merge is in progress, no menu is shown. The user is asked whether to switch to the
     * merge perspective, and any existing manager is disposed and set to null so callers stop. If
     * the merge check itself throws, the error is reported and the menu opens normally.
     */
    private void initMenu(Control control, GitTrackingStatus gitTrackingStatus) {
        try {
            if (gitTrackingStatus.getGitHandler().isMerging()) {
                // ask user for switch to merge perspective
                if (MessageDialog.openQuestion(control.getShell(),
                        Messages.getString("GitContentService.openMergingDialog.title"), //$NON-NLS-1$
                        Messages.getString("GitContentService.openMergingDialog.message"))) { //$NON-NLS-1$
                    try {
                        IGitMergeUIService.get().switchToMergePerspective();
                    } catch (Exception e) {
                        ExceptionHandler.process(e);
                    }
                }
                if (menuManager != null) {
                    menuManager.dispose();
                    menuManager = null;
                }
                return;
            }
        } catch (Exception e) {
            ExceptionHandler.process(e);
        }
        // Only one popup manager is kept; the previous one is disposed before a new one is
        // created.
        if (menuManager != null) {
            menuManager.dispose();
        }
        menuManager = new MenuManager();
        // Bottom-left corner of the anchor control in display coordinates, so the menu drops down
        // beneath it; on macOS it is moved 5 pixels lower.
        Point descriptorPoint = control.toDisplay(0, control.getBounds().height);

        Menu menu = menuManager.createContextMenu(control);
        menu.setLocation(descriptorPoint.x, EnvironmentUtils.isMacOsSytem() ? descriptorPoint.y + 5 : descriptorPoint.y);
        // Starts the 300 ms click-suppression window used by the branch-area filter.
        menu.addListener(SWT.Hide, e -> {
            suppressNextClick = true;
            Display.getDefault().timerExec(300, () -> suppressNextClick = false);
        });
        menu.setVisible(true);
    }

    /**
     * Wrapping the action in a contribution item lets it be hidden without removing it from the
     * menu.
     */
    private void createMenuActionItem(IAction action, boolean visible) {
        ActionContributionItem item = new ActionContributionItem(action);
        item.setVisible(visible);
        menuManager.add(item);
    }

    /**
     * Adds a CustomContributionItem with SWT.NONE style carrying the given text, used as a section
     * header in the branch menu.
     */
    private void createMenuLabelItem(String text) {
        CustomContributionItem item = new CustomContributionItem();
        item.setStyle(SWT.NONE, false, text);
        menuManager.add(item);
    }

    /**
     * Calls after disposal are ignored. Each change creates a fresh instance of the first action
     * class, then refreshes both label groups and re-lays out the strip.
     */
    void onChange(GitTrackingStatus gitTrackingStatus) {
        if (!isDisposed()) {
            this.statusRef.set(gitTrackingStatus);
            this.topGitActionRef.set(newActionInstance(statusRef.get().getActions().get(0)));
            updateBranchLabel();
            updateActionLabels();
            this.layout();
        }
    }

    /**
     * Requires a no-argument constructor that can be reached. Any reflection failure is rethrown
     * unchecked, so it propagates out of the constructor or onChange.
     */
    private Action newActionInstance(Class<? extends Action> clazz) {
        try {
            return clazz.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The popup manager is not a child widget, so it is disposed here before the composite and its
     * children.
     */
    @Override
    public void dispose() {
        if (menuManager != null) {
            menuManager.dispose();
        }
        super.dispose();
    }

}
