/*
 * Preference page for the Git storage mode, built around one checkbox bound to "git.mode.standard"
 * in the core UI preference store. Checked means standard mode; cleared shows a hint for the old
 * mode. Below the checkbox, a banner shows a message, icon and colour chosen by showWarning from
 * the checkbox, the current mode and whether the provider service allows switching. When switching
 * is not allowed, a tree of invalid project/branch refs is also shown. createFieldEditors runs
 * inside super.createContents, so the checkbox exists before the banners read it. performOk saves
 * the value and restarts the workbench when the mode changed.
 */
package org.talend.repository.gitprovider.settings;

import java.net.URL;
import java.util.List;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.osgi.framework.FrameworkUtil;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.ui.runtime.image.EImage;
import org.talend.commons.ui.runtime.image.ImageProvider;
import org.talend.commons.ui.utils.image.ColorUtils;
import org.talend.core.ui.CoreUIPlugin;
import org.talend.core.ui.services.IGitUIProviderService;
import org.talend.repository.gitprovider.core.GitHandlerFactory;
import org.talend.repository.gitprovider.core.i18n.Messages;
import org.talend.repository.gitprovider.utils.GITUtil;

public class GitPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

    /**
     * The same page is opened in an external browser by both the banner link and the more-info
     * icon.
     */
    private static final String LINK_MORE = "https://document-link.us.cloud.talend.com/ts_ug_git_storage_mode?version=80&lang=en&env=prd";

    /**
     * Checkbox whose true value selects standard mode; showModeWarning and showWarning both read
     * it.
     */
    private ModeBooleanFieldEditor gitModeField;

    /**
     * Holds the old-mode hint; it is visible and takes layout space only while the checkbox is
     * cleared.
     */
    private Composite modeWarningContainer;

    /**
     * hint for user after git mode switch to old.
     */
    private Label modeWarningLabel;

    /**
     * Three-column banner whose colour, icon, message and link text are all reset by showWarning.
     */
    private Composite warningContainer;

    private StyledText warningMsgLabel;

    private Link warningLink;

    /**
     * Assigned twice in createContents: first the hint icon, then the banner icon. Only the banner
     * icon is later changed by showWarning.
     */
    private Label warningImg;

    private Label moreInfoImg;

    /**
     * Filled and expanded only when the provider service says the mode cannot be switched.
     */
    private TreeViewer invalidTree;

    /**
     * Background used when switching is blocked; infoColor is the default banner background.
     */
    public Color warningColor = ColorUtils.getCacheColor(new RGB(255, 230, 217));

    public Color infoColor = ColorUtils.getCacheColor(new RGB(205, 227, 242));

    /**
     * Field editors are laid out in a grid and read and write the core UI plugin's preference
     * store.
     */
    public GitPreferencePage() {
        super(GRID);
        setPreferenceStore(CoreUIPlugin.getDefault().getPreferenceStore());
    }

    @Override
    public void init(IWorkbench workbench) {
        // The default comes from a JVM system property of the same name. Boolean.getBoolean is
        // true only when that property exists and equals "true", ignoring case, so an absent
        // property gives false.
        getPreferenceStore().setDefault("git.mode.standard",
                Boolean.getBoolean("git.mode.standard"));
    }

    @Override
    protected void createFieldEditors() {
        gitModeField = new ModeBooleanFieldEditor("git.mode.standard",
                Messages.getString("GitPreferencePage.git.mode.standard"), getFieldEditorParent());
        addField(gitModeField);
        // Any value of the system property, even "false", disables the checkbox, so the mode fixed
        // at startup cannot be edited here.
        if (System.getProperty("git.mode.standard") != null) {// force standard or compatible mode,
            gitModeField.setEnabled(false, getFieldEditorParent());
        }

        // The hint follows the checkbox immediately on click, before Apply: clearing it shows the
        // hint and checking it hides it.
        gitModeField.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                boolean val = gitModeField.getBooleanValue();
                showModeWarning(!val);
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
            }

        });
    }

    @Override
    protected Control createContents(Composite parent) {
        // Runs createFieldEditors, so gitModeField is set before the lines below read its value.
        super.createContents(parent);

        modeWarningContainer = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        modeWarningContainer.setLayout(layout);
        GridData warningLayoutData = new GridData(SWT.FILL, SWT.FILL, true, false);
        modeWarningContainer.setLayoutData(warningLayoutData);
        modeWarningContainer.setBackground(parent.getBackground());
        // Called while the container is still empty; it only sets visibility and GridData.exclude,
        // so a hidden container takes no space.
        showModeWarning(!gitModeField.getBooleanValue());

        warningImg = new Label(modeWarningContainer, SWT.NONE);
        warningImg.setImage(ImageProvider.getImage(EImage.WARNING_ICON));
        warningImg.setBackground(modeWarningContainer.getBackground());
        GridData warningImgData = new GridData(SWT.NONE, SWT.TOP,
                false, true);
        warningImg.setLayoutData(warningImgData);

        modeWarningLabel = new Label(modeWarningContainer, SWT.WRAP);
        modeWarningLabel.setBackground(modeWarningContainer.getBackground());
        modeWarningLabel.setText(Messages.getString("GitPreferencePage.git.mode.old.warn"));
        ///////////////////////////////////// warning container //////////////////////////
        warningContainer = new Composite(parent, SWT.NONE);
        layout = new GridLayout(3, false);
        warningContainer.setLayout(layout);
        warningLayoutData = new GridData(SWT.FILL, SWT.FILL, true, false);
        warningContainer.setLayoutData(warningLayoutData);
        warningContainer.setBackground(warningColor);

        warningImg = new Label(warningContainer, SWT.NONE);
        warningImg.setImage(ImageProvider.getImage(EImage.WARNING_ICON));
        warningImg.setBackground(warningContainer.getBackground());
        warningImgData = new GridData(SWT.NONE, SWT.TOP,
                false, true);
        // Spans two rows, so the message (first row) and the link with its icon (second row) sit
        // beside one icon.
        warningImgData.verticalSpan = 2;
        warningImg.setLayoutData(warningImgData);

        warningMsgLabel = new StyledText(warningContainer, SWT.WRAP);
        warningMsgLabel.setBackground(warningContainer.getBackground());
        warningImgData = new GridData(SWT.NONE, SWT.TOP,
                false, true);
        // The message spans columns two and three, leaving the second row's cells for the link and
        // the more-info icon.
        warningImgData.horizontalSpan = 2;
        warningMsgLabel.setLayoutData(warningImgData);
        // The text is still empty, so the bold range has length 0 here. showWarning recomputes it
        // after setting the text.
        StyleRange sr = new StyleRange();
        sr.fontStyle = SWT.BOLD;
        sr.length = warningMsgLabel.getLine(0).length();
        warningMsgLabel.setStyleRange(sr);

        warningLink = new Link(warningContainer, SWT.WRAP);
        warningLink.setBackground(warningContainer.getBackground());
        // Clicking the link and releasing the mouse on the icon open the same page. Failures such
        // as a malformed URL or a missing browser are reported, not thrown.
        warningLink.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                try {
                    IWebBrowser browser = PlatformUI.getWorkbench().getBrowserSupport()
                            .getExternalBrowser();
                    browser.openURL(new URL(LINK_MORE));
                } catch (Exception exception) {
                    ExceptionHandler.process(exception);
                }
            }
        });
        moreInfoImg = new Label(warningContainer, SWT.NONE);
        moreInfoImg.setImage(getMoreInfoImage());
        warningImgData = new GridData(SWT.NONE, SWT.BOTTOM, false, false);
        moreInfoImg.setLayoutData(warningImgData);
        moreInfoImg.setBackground(warningContainer.getBackground());
        moreInfoImg.addListener(SWT.MouseUp, new Listener() {

            @Override
            public void handleEvent(Event event) {
                try {
                    IWebBrowser browser = PlatformUI.getWorkbench().getBrowserSupport()
                            .getExternalBrowser();
                    browser.openURL(new URL(LINK_MORE));
                } catch (Exception exception) {
                    ExceptionHandler.process(exception);
                }
            }
        });

        // The banner is always shown; showWarning only chooses its content.
        showWarning(true);

        ///////// invalid refs
        Composite invalidRefContainer = new Composite(parent, SWT.NONE);
        layout = new GridLayout();
        layout.numColumns = 1;
        layout.marginTop = 20;
        invalidRefContainer.setLayout(layout);
        GridData containerLayoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
        invalidRefContainer.setLayoutData(containerLayoutData);
        Label invalidLabel = new Label(invalidRefContainer, SWT.NONE);
        invalidLabel.setText(Messages.getString("GitPreferencePage.invalidrefs"));
        invalidLabel.setLayoutData(new GridData(SWT.NONE, SWT.NONE, true, false));
        invalidTree = new TreeViewer(invalidRefContainer, SWT.BORDER);
        invalidTree.setLabelProvider(new ProjectBranchTreeLabelProvider());
        invalidTree.setContentProvider(new ProjectBranchTreeContentProvider());
        invalidTree.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        GridData data = (GridData) invalidRefContainer.getLayoutData();
        // Invalid refs are listed only when switching is refused. Otherwise the container is
        // hidden, and the exclude flag below removes its space.
        if (!IGitUIProviderService.get().canSwitchGitMode()) {
            invalidRefContainer.setVisible(true);
            IGitUIProviderService.ProjectBranchNode[] nodes = getProjectBranchData();
            invalidTree.setInput(nodes);
            invalidTree.expandAll();
        } else {
            invalidRefContainer.setVisible(false);
        }
        data.exclude = !invalidRefContainer.getVisible();
        invalidRefContainer.layout();
        // The invalid-ref container is what the page returns as its contents control.
        return invalidRefContainer;
    }

    /**
     * Loads icons/moreInfo.png from this bundle once and caches it in the shared JFace image
     * registry under this class's canonical name. Later calls return the cached image. If loading
     * throws, the error is reported, nothing is registered, null is returned, and the next call
     * tries again.
     */
    static Image getMoreInfoImage() {
        ImageRegistry imageRegistry = JFaceResources.getImageRegistry();

        if (imageRegistry.get(GitPreferencePage.class.getCanonicalName()) == null) {
            try {
                URL imageFileUrl = FileLocator.find(
                        FrameworkUtil.getBundle(GitPreferencePage.class), new Path(
                                "icons/moreInfo.png"), null);
                ImageDescriptor id = ImageDescriptor.createFromURL(imageFileUrl);
                if (id != null) {
                    imageRegistry.put(GitPreferencePage.class.getCanonicalName(), id);
                }
            } catch (Exception e) {
                ExceptionHandler.process(e);
            }
        }

        return imageRegistry.get(GitPreferencePage.class.getCanonicalName());
    }

    private class ProjectBranchTreeContentProvider implements ITreeContentProvider {

        @Override
        public Object[] getElements(Object inputElement) {
            // Accepts a List or an array as input; this page passes an array. Any other input
            // yields null.
            if (inputElement instanceof List) {
                return ((List) inputElement).toArray();
            } else if (inputElement instanceof Object[]) {
                return ((Object[]) inputElement);
            }
            return null;
        }

        @Override
        public Object[] getChildren(Object parentElement) {
            // Only project-branch nodes have children; every other element yields null.
            if (parentElement instanceof IGitUIProviderService.ProjectBranchNode) {
                return ((IGitUIProviderService.ProjectBranchNode) parentElement).getChildren().toArray();
            }
            return null;
        }

        @Override
        public Object getParent(Object element) {
            if (element instanceof IGitUIProviderService.ProjectBranchNode) {
                return ((IGitUIProviderService.ProjectBranchNode) element).getParent();
            }
            return null;
        }

        @Override
        public boolean hasChildren(Object element) {
            if (element instanceof IGitUIProviderService.ProjectBranchNode) {
                return ((IGitUIProviderService.ProjectBranchNode) element).hasChildren();
            }
            return false;
        }

    }

    private class ProjectBranchTreeLabelProvider extends LabelProvider {

        @Override
        public String getText(Object element) {
            if (element instanceof IGitUIProviderService.ProjectBranchNode) {
                IGitUIProviderService.ProjectBranchNode node = (IGitUIProviderService.ProjectBranchNode) element;
                // Shown as "techLabel:branch".
                return node.getTechLabel() + ":" + node.getBranch();
            }
            return super.getText(element);
        }

    }

    /**
     * Converts the service's list of invalid nodes into the array form used as tree input.
     */
    private IGitUIProviderService.ProjectBranchNode[] getProjectBranchData() {
        List<IGitUIProviderService.ProjectBranchNode> ret = IGitUIProviderService.get().getInvalidProjectBranchNodes();
        return ret.toArray(new IGitUIProviderService.ProjectBranchNode[0]);
    }

    /**
     * Visibility and exclude are changed together, and the parent is laid out again, so the rows
     * below move up or down instead of leaving a gap.
     */
    private void showModeWarning(boolean show) {
        modeWarningContainer.setVisible(show);
        GridData data = (GridData) modeWarningContainer.getLayoutData();
        data.exclude = !show;

        modeWarningContainer.layout();
        modeWarningContainer.getParent().layout();
    }

    /**
     * Chooses the banner content. By default it shows both message parts with the info colour and
     * icon. If the checkbox is checked and both the preference and GITUtil report standard mode,
     * only the first part is shown, and the checkbox is disabled once old storage is cleared. If
     * switching is refused, the warning colour, icon and invalid-ref message replace all of this.
     */
    private void showWarning(boolean show) {
        warningContainer.setVisible(show);
        GridData data = (GridData) warningContainer.getLayoutData();
        data.exclude = !show;

        if (show) {
            String info = Messages.getString("GitPreferencePage.git.mode.no.ref1") + " "
                    + Messages.getString("GitPreferencePage.git.mode.no.ref1.1");
            if (gitModeField.getBooleanValue() && GITUtil.isGitModeInPreference() && GITUtil.isStandardMode()) {
                info = Messages.getString("GitPreferencePage.git.mode.no.ref1");
                GITUtil util = new GITUtil();
                if (util.isOldStorageCleared()) {
                    gitModeField.getChangeControl().setEnabled(false);
                }
            }
            String link = Messages.getString("GitPreferencePage.git.mode.no.ref1.more", LINK_MORE);
            warningContainer.setBackground(infoColor);
            warningImg.setImage(ImageProvider.getImage(EImage.INFORMATION_ICON));
            if (!IGitUIProviderService.get().canSwitchGitMode()) {
                warningContainer.setBackground(warningColor);
                info = Messages.getString("GitPreferencePage.git.mode.invalid.ref1");
                link = Messages.getString("GitPreferencePage.git.mode.invalid.ref1.more",
                        LINK_MORE);
                warningImg.setImage(ImageProvider.getImage(EImage.WARNING_ICON));
                warningMsgLabel.setText(info);
                // An empty style range removes any earlier bold, so the warning text is shown
                // plain.
                warningMsgLabel.setStyleRange(new StyleRange());
            } else {
                warningMsgLabel.setText(info);
                StyleRange sr = new StyleRange();
                sr.fontStyle = SWT.BOLD;
                sr.length = warningMsgLabel.getLine(0).length();
                warningMsgLabel.setStyleRange(sr);
            }
            warningLink.setText(link);

            // Child widgets are given the container's new colour explicitly so they match it after
            // it switches between the info and warning colours.
            warningMsgLabel.setBackground(warningContainer.getBackground());
            warningLink.setBackground(warningContainer.getBackground());
            warningImg.setBackground(warningContainer.getBackground());
            moreInfoImg.setBackground(warningContainer.getBackground());
        }

        warningContainer.layout();
        warningContainer.getParent().layout();
    }

    /**
     * Recursively sets the colour and re-lays out this composite and every nested composite.
     * Labels and other non-composite children keep their own colour.
     */
    static void updateBackGroundColor(Composite comp, Color color) {
        comp.setBackground(color);
        comp.layout();
        for (Control c : comp.getChildren()) {
            if (c instanceof Composite) {
                updateBackGroundColor((Composite) c, color);
            }
        }
    }

    @Override
    public boolean performOk() {
        // Read before super.performOk stores the checkbox value, so it reflects the mode in effect
        // before saving.
        boolean oldV = GITUtil.isStandardMode();
        super.performOk();
        // putValue writes the value as a string without firing property change events.
        getPreferenceStore().putValue("git.mode.standard", String.valueOf(gitModeField.getBooleanValue()));
        GitHandlerFactory.setIsStandardModeBeforeSwitching(oldV);
        // Restarts only when the saved mode differs. asyncExec queues the restart on the UI
        // thread, so it runs after performOk returns.
        if (gitModeField.getBooleanValue() != oldV) {
            Display.getDefault().asyncExec(new Runnable() {

                @Override
                public void run() {
                    PlatformUI.getWorkbench().restart();
                }
            });
        }
        return true;
    }

    /**
     * Exposes the checkbox widget, which BooleanFieldEditor keeps protected, so the page can
     * listen to it and disable it.
     */
    class ModeBooleanFieldEditor extends BooleanFieldEditor {

        public ModeBooleanFieldEditor(String name, String label,
                Composite parent) {
            super(name, label, parent);
        }

        /**
         * Uses the page's field editor parent. After addField the checkbox already exists, so it
         * is returned rather than created.
         */
        public void addSelectionListener(SelectionListener l) {
            super.getChangeControl(getFieldEditorParent()).addSelectionListener(l);
        }

        public Button getChangeControl() {
            return super.getChangeControl(getFieldEditorParent());
        }
    }
}
