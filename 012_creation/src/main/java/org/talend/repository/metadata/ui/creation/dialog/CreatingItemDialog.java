/*
 * Shows the creatable items of one category as cards in an embedded SWT browser and, once the user
 * confirms, runs the selected item's action handler and records a tracking event. createDialogArea
 * builds the browser. initBrowserContent then clears a temp page folder, calls loadData to group
 * the items and cache them by id in creatingItemMap, writes a self-contained HTML page with
 * server-rendered tabs and cards, and loads that page. The page reports a selection through
 * document.title or through the registered JavaScript functions, which set lastSelectedItemId and
 * enable the Create button. okPressed resolves that id through creatingItemMap to a handler, and
 * close deletes the temp folder.
 */
package org.talend.repository.metadata.ui.creation.dialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.browser.ProgressAdapter;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.Bundle;
import org.talend.commons.exception.CommonExceptionHandler;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.ui.html.TalendHtmlModelUtil;
import org.talend.commons.ui.runtime.ITalendThemeService;
import org.talend.core.repository.utils.PendoLandingPageManager;
import org.talend.core.runtime.Listener.IEventListener;
import org.talend.repository.metadata.i18n.Messages;
import org.talend.repository.token.RepositoryActionLogger;
import org.talend.repository.ui.creating.CreatingItemCategory;
import org.talend.repository.ui.creating.CreatingItemDisplayBean;
import org.talend.repository.ui.creating.CreatingItemDisplayGroup;
import org.talend.repository.ui.creating.CreatingItemProviderManager;
import org.talend.repository.ui.creating.ICreatingItem;
import org.talend.repository.ui.creating.ICreatingItemActionHandler;
import org.talend.themes.common.image.StudioImageDescriptor;
import org.talend.themes.common.image.SvgImageDataProvider;

/**
 * The dialog owns a temp page folder under the workspace for its whole lifetime. pagesDir,
 * creatingItemMap and lastSelectedItemId are the state shared by page rendering, the browser
 * callbacks and okPressed.
 */
public class CreatingItemDialog extends Dialog {

    /**
     * Null when the Browser constructor failed; initBrowserContent then does nothing and the error
     * label is shown instead.
     */
    protected Browser browser;

    private Label errLabel;

    /**
     * Only items whose getCategory() is this same instance (identity, not equals) are loaded, and
     * its display name forms the shell title.
     */
    private CreatingItemCategory creatingItemCategory;

    /**
     * Maps item id to item. loadData fills it as a side effect, and the title listener, both
     * browser functions, okPressed and getLoadedCreatingItem read it. An id that is put twice
     * keeps the last item.
     */
    private Map<String, ICreatingItem> creatingItemMap = new HashMap<>();

    /**
     * Edge length in pixels of the square PNG that SVG icons are rendered to when SVG images are
     * disabled.
     */
    private static final int IMAGE_SIZE = 80;

    /**
     * Absolute path of the temp page folder. It stays null if initBrowserContent returned early or
     * failed before preparing it, and close then deletes nothing.
     */
    private String pagesDir;

    /**
     * Id of the card last chosen in the page. It is null until the first selection, which keeps
     * Create disabled and makes okPressed do nothing beyond closing the dialog.
     */
    private String lastSelectedItemId;

    /**
     * Optional; when set, okPressed brackets the handler run with eventStart and eventStop,
     * passing the browser.
     */
    protected IEventListener listener;

    // Set once the page reports (via its title) that the pushed data has been applied.
    private boolean dataRendered = false;
    /**
     * Runs inside a double-quoted onclick attribute, so it uses single quotes only, and the loop's
     * "&lt;" is decoded to "<" by the HTML parser before the script runs. It marks the clicked
     * card and reports its id through document.title as "selected:<id>", which the title listener
     * in initBrowserContent reads.
     */
    private static final String CARD_ONCLICK =
        "for(var i=0,cs=document.querySelectorAll('.card');i&lt;cs.length;i++){cs[i].classList.remove('selected');}this.classList.add('selected');document.title='selected:'+this.getAttribute('data-item-id');";
    /**
     * Runs on double-click and hands the card id as a JSON string to the
     * studio_function_onCardAction callback; the try/catch keeps a page without that function from
     * raising a script error.
     */
    private static final String CARD_ONDBLCLICK =
        "try{studio_function_onCardAction(JSON.stringify({id:this.getAttribute('data-item-id')}));}catch(e){}";

    /**
     * Placeholder thumbnail used by buildCardHtml whenever an item's icon path ends up null or
     * empty, for example when its icon file could not be prepared.
     */
    private static final String FALLBACK_ICON_SVG =
        "<svg viewBox=\"0 0 80 60\" role=\"img\" aria-hidden=\"true\" class=\"icon\" style=\"width:60px;height:45px;\">"
            + "<circle class=\"fill\" cx=\"40\" cy=\"30\" r=\"16\"></circle>"
            + "<circle class=\"accent\" cx=\"40\" cy=\"30\" r=\"22\" fill=\"none\" stroke-width=\"2\"></circle>"
            + "</svg>";

    public CreatingItemDialog(Shell parentShell, CreatingItemCategory creatingItemCategory, IEventListener listener) {
        super(parentShell);
        // Adds resize and maximise to the style the base Dialog would use and keeps its other
        // bits.
        setShellStyle(getShellStyle() | SWT.RESIZE | SWT.MAX);

        this.creatingItemCategory = creatingItemCategory;
        this.listener = listener;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        // Size comes from the primary monitor, not from the monitor of the parent shell.
        Rectangle screen = newShell.getDisplay().getPrimaryMonitor().getBounds();
        int width = (int) Math.round(screen.width * 0.80);
        int height = (int) Math.round(screen.height * 0.80);
        // Large screens get a fixed 1200x900 instead of 80%. A 1920x1080 monitor gives 1200x900 at
        // (360, 90). A 1366x768 monitor gives 1093x614, rounded from 1092.8 and 614.4, at (136,
        // 77).
        if (screen.width >= 1440 && screen.height >= 1000) {
            width = 1200;
            height = 900;
        }
        // Centres on the primary monitor: integer division drops any half pixel, and
        // screen.x/screen.y shift the result for monitors that are not at the origin.
        int x = screen.x + (screen.width - width) / 2;
        int y = screen.y + (screen.height - height) / 2;
        newShell.setBounds(x, y, width, height);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite dialogArea = (Composite) super.createDialogArea(parent);

        // Zero margins let the browser reach the dialog edges; the cast relies on the base class
        // giving the area a GridLayout.
        GridLayout dialogAreaLayout = (GridLayout) dialogArea.getLayout();
        dialogAreaLayout.marginHeight = 0;
        dialogAreaLayout.marginWidth = 0;

        Composite panel = new Composite(dialogArea, 262144);
        panel.setLayout(new FormLayout());
        panel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // The same FormData is reused for the error label if browser creation throws, so the label
        // then takes the browser's place at the top of the panel.
        FormData fd = new FormData();
        fd.left = new FormAttachment(0);
        fd.right = new FormAttachment(100);
        fd.top = new FormAttachment(0);
        // Catching Throwable also covers the SWT errors raised when no native browser engine is
        // available, not just exceptions.
        try {
            // Add the browser widget
            browser = new Browser(panel, 264192);

            // Keep the browser hidden until the document has completed loading.
            browser.setVisible(false);
            // Reveals the browser once the first load completes and then removes itself, so later
            // loads do not run it again.
            browser.addProgressListener(new ProgressAdapter() {

                @Override
                public void completed(ProgressEvent event) {
                    if (!browser.isDisposed()) {
                        browser.setVisible(true);
                    }
                    browser.removeProgressListener(this);
                    browser.forceFocus();
                }

            });

            Label separator = new Label(panel, SWT.SEPARATOR | SWT.HORIZONTAL);

            // The browser fills everything above the 2-pixel separator, which is pinned to the
            // bottom of the panel and spans the browser's width.
            fd.bottom = new FormAttachment(separator, 0, SWT.TOP);
            browser.setLayoutData(fd);

            FormData sepFd = new FormData();
            sepFd.left = new FormAttachment(browser, 0, SWT.LEFT);
            sepFd.right = new FormAttachment(browser, 0, SWT.RIGHT);
            sepFd.bottom = new FormAttachment(100);
            sepFd.height = 2;
            separator.setLayoutData(sepFd);
        } catch (Throwable e) {
            ExceptionHandler.process(e);
            errLabel = new Label(panel, SWT.NONE);
            errLabel.setText("Failed to load browser, please install browser widget on your Operating System first");
            errLabel.setLayoutData(fd);
        }
        // Runs even after a failure; in that case it returns at once because browser is null.
        initBrowserContent();

        getShell().setText("Create New - " + creatingItemCategory.getDisplayName());
        return dialogArea;
    }

    private void initBrowserContent() {
        if(this.browser == null) {
            return;
        }
        Bundle bundle = Platform.getBundle("org.talend.rcp");
        try {
            // Must come first: loadData, reached through buildInlinedPageHtml, writes icon files
            // under pagesDir, and the page file is written there too. Any earlier content is
            // wiped.
            pagesDir = preparePageFolder();

            // Registered before setUrl so that the functions exist when the page's scripts run.
            registerFunctions();

            // The page signals the Java side by setting document.title. For example,
            // 'selected:job1' selects job1. A title that repeats the current id is ignored, so
            // onCardSelected fires once per change. Ids not in creatingItemMap pass null to
            // onCardSelected.
            browser.addTitleListener(event -> {
                String title = event.title;
                if (title == null) {
                    return;
                }
                if (title.startsWith("selected:")) {
                    String id = title.substring("selected:".length());
                    if (!id.isEmpty() && !id.equals(lastSelectedItemId)) {
                        lastSelectedItemId = id;
                        onCardSelected(creatingItemMap.get(id));
                    }
                } else if ("dataApplied".equals(title)) {
                    // Posted by the page after an applyPageData(...) call from pushDataToBrowser.
                    dataRendered = true;
                }
            });

            boolean isDark = ITalendThemeService.get() != null && ITalendThemeService.get().isDarkModeTheme();

            // Once the page has loaded, push the category data via the page's applyPageData().
            browser.addProgressListener(ProgressListener.completedAdapter(event -> pushDataToBrowser(0)));

            // Build the page with inlined CSS/JS assets and write it to the temp page folder.
            String pageHtml = buildInlinedPageHtml(bundle, isDark);

            // The page is written as UTF-8 and loaded by file URL from the temp folder, which
            // close later deletes.
            File pageFile = new File(pagesDir, "creating-page.html");
            Files.write(pageFile.toPath(), pageHtml.getBytes(StandardCharsets.UTF_8));
            browser.setUrl(pageFile.toURI().toString());
        } catch (Throwable e) {
            // Any failure, including a missing bundle resource, skips setUrl, so the browser never
            // loads and stays hidden.
            CommonExceptionHandler.process(e);
        }
    }

    /**
     * Reads content/CreatingPage/index.html from the rcp bundle and inlines the referenced
     * stylesheet ({@code styles.css}) and JS scripts ({@code js/data-driven-generator.js},
     * {@code js/main.js}) so the resulting HTML is self-contained. The placeholders
     * {@code <!--__TABS__-->} and {@code <!--__CONTENT__-->} are replaced with the rendered
     * tabs and cards of the default group.
     */
    private String buildInlinedPageHtml(Bundle bundle, boolean isDark) throws IOException {
        // Each read throws IOException if the resource is absent, which aborts the whole page
        // build.
        String html = readBundleResourceAsText(bundle, "content/CreatingPage/index.html");
        String css = readBundleResourceAsText(bundle, "content/CreatingPage/styles.css");
        String generatorJs = readBundleResourceAsText(bundle, "content/CreatingPage/js/data-driven-generator.js");
        String mainJs = readBundleResourceAsText(bundle, "content/CreatingPage/js/main.js");

        // Matches only the exact tag text <html lang="en">; any other form of that tag leaves the
        // page without the dark theme attribute.
        if (isDark) {
            html = html.replace("<html lang=\"en\">", "<html lang=\"en\" data-theme=\"dark\">");
        }

        // String.replace is literal, so each asset tag must match index.html character for
        // character, or it is left unreplaced.
        html = html.replace("<link rel=\"stylesheet\" href=\"styles.css\" />",
                "<style>\n" + css + "\n</style>");

        // This first loadData call fills creatingItemMap and writes the icon files;
        // pushDataToBrowser calls it again later.
        Object data = loadData(creatingItemCategory);

        // Placeholders are replaced before the scripts are inlined, so marker text inside the JS
        // is not rewritten. The CSS is inlined earlier, so markers inside it would be.
        html = html.replace("<!--__TABS__-->", buildTabsHtml(data));
        html = html.replace("<!--__CONTENT__-->", buildContentHtml(data));

        html = html.replace("<script src=\"js/data-driven-generator.js\" defer></script>",
                "<script>\n" + generatorJs + "\n</script>");
        // The data script sits ahead of main.js so the global exists when main.js runs.
        html = html.replace("<script src=\"js/main.js\" defer></script>",
                buildInitialDataScript(data) + "\n<script>\n" + mainJs + "\n</script>");
        return html;
    }

    /**
     * Serialises the already-loaded data set into a {@code window.__INITIAL_PAGE_DATA__} global,
     * placed just before main.js so that it can read it. Escaping of {@code <} prevents breaking the
     * surrounding &lt;script&gt; tag.
     */
    private String buildInitialDataScript(Object data) {
        try {
            // Non-list or empty data gives a null global rather than an empty array.
            if (!(data instanceof List) || ((List<?>) data).isEmpty()) {
                return "<script>window.__INITIAL_PAGE_DATA__ = null;</script>";
            }
            String json = CreatingItemConstants.objMapper.writeValueAsString(data);
            json = json.replace("<", "\\u003c");
            return "<script>window.__INITIAL_PAGE_DATA__ = " + json + ";</script>";
        } catch (Throwable e) {
            ExceptionHandler.process(e);
            return "<script>window.__INITIAL_PAGE_DATA__ = null;</script>";
        }
    }

    /**
     * Builds the server-rendered tab buttons for all groups, marking the default one (the one
     * marked {@code showGroup} or the first one) as active.
     */
    private String buildTabsHtml(Object data) {
        StringBuilder sb = new StringBuilder();
        // Non-list data yields no tabs at all.
        if (!(data instanceof List)) {
            return sb.toString();
        }
        // Tabs are matched to the default group by identity. With groups [Recommended, Files] from
        // loadData, Recommended (showGroup true) is active; without recommended items, the first
        // group is.
        Map<?, ?> active = pickDefaultGroup((List<?>) data);
        for (Object g : (List<?>) data) {
            // Non-map entries are skipped, as pickDefaultGroup also ignores them.
            if (!(g instanceof Map)) {
                continue;
            }
            Map<?, ?> group = (Map<?, ?>) g;
            // str turns a missing name into '', which toTabId maps to 'unknown' while the label
            // and data-group stay empty.
            String name = str(group.get("group"));
            sb.append("<button class=\"tab")
                    .append(group == active ? " active" : "")
                    .append("\"")
                    .append(" data-tab-id=\"").append(escapeHtml(toTabId(name))).append("\"")
                    .append(" data-group=\"").append(escapeHtml(name)).append("\">")
                    .append(escapeHtml(name))
            .append("</button>");
        }
        return sb.toString();
    }

    /**
     * Builds the server-rendered cards for the default tab.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private String buildContentHtml(Object data) {
        if (!(data instanceof List) || ((List) data).isEmpty()) {
            return "<div class=\"card-empty\" style=\"padding:24px;color:var(--muted);font-size:13px;\">" //$NON-NLS-1$
                    + "No items available for this group." //$NON-NLS-1$
                    + "</div>"; //$NON-NLS-1$
        }
        // If the list contains no maps, pickDefaultGroup returns an empty map, items is null, and
        // the empty-state block is returned.
        Map<?, ?> active = pickDefaultGroup((List<?>) data);
        // Only a group whose showGroup is Boolean.TRUE shows the group pill on its cards; in
        // loadData's output that is the Recommended group.
        boolean showGroupLabel = Boolean.TRUE.equals(active.get("showGroup"));
        Object items = active.get("items");
        StringBuilder sb = new StringBuilder();
        if (items instanceof List) {
            for (Object it : (List<?>) items) {
                if (it instanceof Map) {
                    sb.append(buildCardHtml((Map<?, ?>) it, showGroupLabel));
                }
            }
        }
        return sb.length() > 0 ? sb.toString() : "<div class=\"card-empty\" style=\"padding:24px;color:var(--muted);font-size:13px;\">" //$NON-NLS-1$
                + "No items available for this group." //$NON-NLS-1$
                + "</div>"; //$NON-NLS-1$
    }

    private String buildCardHtml(Map<?, ?> item, boolean showGroupLabel) {
        String id = str(item.get("id"));
        String label = str(item.get("label"));
        String description = str(item.get("description"));
        String group = str(item.get("group"));
        String icon = str(item.get("iconPath"));
        // A description made only of whitespace counts as absent: the card gets the no-description
        // class and no card-text block.
        boolean hasDescription = description != null && !description.trim().isEmpty();

        StringBuilder sb = new StringBuilder();
        // Every data value is HTML-escaped, but the handler constants are appended raw; they
        // contain no double quotes, so the double-quoted attributes stay intact.
        sb.append("<div class=\"card").append(hasDescription ? "" : " no-description").append("\"")
                .append(" data-item-id=\"").append(escapeHtml(id)).append("\"")
                .append(" data-group=\"").append(escapeHtml(group)).append("\"")
                .append(" data-label=\"").append(escapeHtml(label)).append("\"")
                .append(" onclick=\"").append(CARD_ONCLICK).append("\"")
                .append(" ondblclick=\"").append(CARD_ONDBLCLICK).append("\">");

        sb.append("<div class=\"thumb\">");
        // icon is usually a data URI from toEmbeddedImageUri. It is a plain file path when
        // embedding did not happen, and '' when no icon could be prepared.
        if (icon != null && !icon.isEmpty()) {
            sb.append("<img src=\"").append(escapeHtml(icon)).append("\" alt=\"")
                    .append(escapeHtml(label))
                    .append("\" style=\"width:auto;height:52px;max-width:calc(100% - 16px);object-fit:contain;\">");
        } else {
            sb.append(FALLBACK_ICON_SVG);
        }
        sb.append("</div>");

        sb.append("<div class=\"card-body\"><div class=\"card-title\">")
                .append(escapeHtml(label)).append("</div>");
        if (hasDescription) {
            sb.append("<div class=\"card-text\">").append(escapeHtml(description)).append("</div>");
        }
        sb.append("</div>");

        // The pill is always emitted, hidden by inline style unless showGroupLabel is true.
        sb.append("<button class=\"pill\"")
                .append(showGroupLabel ? "" : " style=\"display:none\"").append(">")
                .append(escapeHtml(group)).append("</button>");

        sb.append("</div>");
        return sb.toString();
    }

    /**
     * Returns the first map flagged showGroup, else the first map, else an empty immutable map, so
     * callers never get null. For [Files(false), Recommended(true)] it returns Recommended even
     * though Files comes first.
     */
    private static Map<?, ?> pickDefaultGroup(List<?> groups) {
        Map<?, ?> first = null;
        for (Object g : groups) {
            if (!(g instanceof Map)) {
                continue;
            }
            Map<?, ?> m = (Map<?, ?>) g;
            if (first == null) {
                first = m;
            }
            if (Boolean.TRUE.equals(m.get("showGroup"))) {
                return m;
            }
        }
        return first != null ? first : Collections.emptyMap();
    }

    /**
     * Lower-cases and turns each whitespace run into one dash, so 'Big  Data' becomes 'big-data';
     * null or empty becomes 'unknown'.
     */
    private static String toTabId(String name) {
        String s = name != null && !name.isEmpty() ? name : "unknown";
        return s.toLowerCase().replaceAll("\\s+", "-");
    }

    /**
     * Null becomes '' so missing map values never print as 'null'.
     */
    private static String str(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * Escapes the five characters that matter in HTML text and quoted attributes: 'A&B "x"'
     * becomes 'A&amp;B &quot;x&quot;'. Null and empty give ''.
     */
    private static String escapeHtml(String s) {
        if (s == null || s.isEmpty()) {
            return "";
        }
        StringBuilder out = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * Reads the whole entry as UTF-8; a missing entry is reported with the bundle's symbolic name
     * and the path.
     */
    private String readBundleResourceAsText(Bundle bundle, String path) throws IOException {
        URL entry = bundle.getEntry(path);
        if (entry == null) {
            throw new IOException("Resource not found in bundle " + bundle.getSymbolicName() + ": " + path);
        }
        try (InputStream in = entry.openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Converts an on-disk image path to an inline {@code data:image/...;base64,...} URI so the
     * image is embedded directly in the generated page.
     * <p>If the path does not point to an existing file, the original path is returned unchanged.
     */
    private static String toEmbeddedImageUri(String absolutePath) {
        if (absolutePath == null || absolutePath.isEmpty()) {
            return absolutePath;
        }
        try {
            File file = new File(absolutePath);
            // A path that is not an existing regular file is passed through as given; that
            // includes the '' from a failed prepareIconFile.
            if (!file.isFile()) {
                return absolutePath;
            }
            // The type is picked from the extension without regard to case: 'a/job.SVG' gives
            // image/svg+xml, and anything neither .svg nor .png is labelled
            // application/octet-stream.
            String lower = absolutePath.toLowerCase();
            String mime;
            if (lower.endsWith(".svg")) { //$NON-NLS-1$
                mime = "image/svg+xml"; //$NON-NLS-1$
            } else if (lower.endsWith(".png")) { //$NON-NLS-1$
                mime = "image/png"; //$NON-NLS-1$
            } else {
                mime = "application/octet-stream"; //$NON-NLS-1$
            }
            byte[] bytes = Files.readAllBytes(file.toPath());
            String base64 = Base64.getEncoder().encodeToString(bytes);
            return "data:" + mime + ";base64," + base64; //$NON-NLS-1$ //$NON-NLS-2$
        } catch (Throwable e) {
            // Any read or encoding failure also returns the original path, so the card then refers
            // to the file itself.
            return absolutePath;
        }
    }

    private String preparePageFolder() {
        // Uses <workspace>/temp/creating_item_page and deletes it first, so files written by an
        // earlier dialog do not remain. A failed delete is logged and the folder is reused.
        File workspace = ResourcesPlugin.getWorkspace().getRoot().getLocation().makeAbsolute().toFile();
        File locationDir = new File(workspace, "temp"); //$NON-NLS-1$
        File pageFolder = new File(locationDir, "creating_item_page"); //$NON-NLS-1$
        if (pageFolder.exists()) {
            try {
                FileUtils.deleteDirectory(pageFolder);
            } catch (IOException e) {
                ExceptionHandler.process(e);
            }
        }
        // mkdirs also creates the temp parent. Its result is not checked, so a failure only shows
        // later, when files are written.
        pageFolder.mkdirs();
        return pageFolder.getAbsolutePath();
    }

    private void registerFunctions() {
        // Called from page script with one argument, a JSON string holding an id. The id replaces
        // the current selection even when it is unchanged, unlike the title path.
        new BrowserFunction(browser, "studio_function_onCardSelect") { //$NON-NLS-1$

            @Override
            public Object function(Object[] arguments) {
                try {
                    // 1. get json string
                    String json = (String) arguments[0];
                    // 2. convert to map
                    Map<String, Object> item = CreatingItemConstants.objMapper.readValue(json, Map.class);
                    // 3. get id
                    lastSelectedItemId = (String) item.get("id"); //$NON-NLS-1$
                    // 4. trigger
                    onCardSelected(creatingItemMap.get(lastSelectedItemId));
                } catch (Throwable e) {
                    // Missing or non-string arguments and malformed JSON end here before the
                    // selection changes. Valid JSON without an id sets the selection to null,
                    // which disables Create.
                    ExceptionHandler.process(e);
                }
                return null;
            }

        };

        // Reached from CARD_ONDBLCLICK. It selects the card as onCardSelect does, then confirms
        // the dialog; with no arguments it confirms the current selection.
        new BrowserFunction(browser, "studio_function_onCardAction") { //$NON-NLS-1$

            @Override
            public Object function(Object[] arguments) {
                try {
                    if (arguments != null && arguments.length > 0) {
                        String json = (String) arguments[0];
                        Map<String, Object> item = CreatingItemConstants.objMapper.readValue(json, Map.class);
                        lastSelectedItemId = (String) item.get("id"); //$NON-NLS-1$
                        onCardSelected(creatingItemMap.get(lastSelectedItemId));
                    }
                    // Treat double-click as "Create": simulate clicking the dialog's default button.
                    if (browser != null && !browser.isDisposed()) {
                        // okPressed is deferred with asyncExec, so the close it starts, which
                        // disposes the browser, runs after this JavaScript call has returned. It
                        // also runs with no selection, and okPressed then only closes the dialog.
                        browser.getDisplay().asyncExec(() -> {
                            Button okBtn = getButton(IDialogConstants.OK_ID);
                            if (okBtn != null && !okBtn.isDisposed()) {
                                okPressed();
                            }
                        });
                    }
                } catch (Throwable e) {
                    ExceptionHandler.process(e);
                }
                return null;
            }

        };
    }

    /**
     * The item argument is not used here. Subclasses can override this method to react to it; it
     * is null for an id missing from creatingItemMap. Create is enabled exactly when a selection
     * id exists.
     */
    protected void onCardSelected(ICreatingItem item) {
        Button okBtn = getButton(IDialogConstants.OK_ID);
        if (okBtn != null && !okBtn.isDisposed()) {
            okBtn.setEnabled(lastSelectedItemId != null);
        }
    }

    /**
     * Pushes the category data into the rendered page via the {@code applyPageData(...)} global
     * the page exposes. Retries on a timer until the page reports the data was applied.
     */
    private void pushDataToBrowser(int attempt) {
        // Stops once the page has set its title to 'dataApplied', or when the browser is gone.
        if (browser == null || browser.isDisposed() || dataRendered) {
            return;
        }
        try {
            // Each attempt reloads the data, which rewrites icon files and refreshes
            // creatingItemMap. Empty data is never sent, but retries are still scheduled.
            Object data = loadData(creatingItemCategory);
            if (data instanceof List && !((List<?>) data).isEmpty()) {
                String json = CreatingItemConstants.objMapper.writeValueAsString(data);
                browser.execute("applyPageData(" + json + ");"); //$NON-NLS-1$ //$NON-NLS-2$
            }
        } catch (Throwable e) {
            ExceptionHandler.process(e);
        }
        // Attempt 0 runs when loading completes, then one retry follows every 500 ms up to attempt
        // 10: at most 11 sends over about five seconds. The completion listener stays registered,
        // so a later page load starts again at attempt 0 unless the data was already applied.
        if (attempt < 10 && !dataRendered) {
            browser.getDisplay().timerExec(500, () -> pushDataToBrowser(attempt + 1));
        }
    }

    @Override
    protected void okPressed() {
        // The base implementation sets the OK return code and closes the dialog. So close has
        // already disposed the browser and deleted the temp folder before the handler runs;
        // afterwards only fields such as creatingItemMap are read.
        super.okPressed();
        if (lastSelectedItemId != null) {

            if (listener != null) {
                listener.eventStart(browser);
            }

            // 1. find creating item
            ICreatingItem creatingItem = creatingItemMap.get(lastSelectedItemId);
            // 2. find action handler
            if (creatingItem != null) {
                String handlerId = creatingItem.getActionHandlerId();
                // 3. use manager to get handler
                CreatingItemProviderManager providerManager = getCreatingItemProviderManager();
                // When the manager returns no handler, the id is logged, nothing runs, and
                // eventStop still fires.
                ICreatingItemActionHandler handler = providerManager.getActionHandlerById(handlerId);
                // 4. call handler to handle action
                if (handler != null) {
                    handler.handleAction();

                    try {
                        // Tracking errors are logged without affecting the action, which has
                        // already run.
                        trackAction(creatingItem, handlerId);
                    } catch (Exception e) {
                        ExceptionHandler.process(e);
                    }

                } else {
                    ExceptionHandler.process(new Exception("No action handler found for id: " + handlerId)); //$NON-NLS-1$
                }
            }

            if (listener != null) {
                listener.eventStop(browser);
            }

        }
    }

    /**
     * Derives a short type name from the handler id and reports it twice: to the landing-page
     * manager and as a dotted action-log entry.
     */
    private void trackAction(ICreatingItem creatingItem, String handlerId) throws Exception {
        PendoLandingPageManager.EAction eaction = PendoLandingPageManager.EAction
                .fromCategoryId(creatingItem.getCategory().getId());

        // Example: 'x.db_connection_connectionActionHandler' gives 'db_connection_connection',
        // then 'db.connection.connection'. With no dot in the id, lastIndexOf returns -1 and the
        // whole id is used.
        String type = handlerId.substring(handlerId.lastIndexOf(".") + 1) //$NON-NLS-1$
                .replace("ActionHandler", "") //$NON-NLS-1$ //$NON-NLS-2$
                .replace("_", ".") //$NON-NLS-1$ //$NON-NLS-2$
                .replace(" ", ""); //$NON-NLS-1$ //$NON-NLS-2$
        int lastDot = type.lastIndexOf(".");//$NON-NLS-1$
        if (lastDot != -1) {
            String lastSegment = type.substring(lastDot + 1);
            String beforeLast = type.substring(0, lastDot);
            // A last segment that repeats the end of the rest is dropped, so
            // 'db.connection.connection' becomes 'db.connection'. This is a suffix test, so
            // 'filedb.db' becomes 'filedb'.
            if (beforeLast.endsWith(lastSegment)) {
                type = beforeLast;
            }
        }

        PendoLandingPageManager.ETriggerFrom etriggerFrom = null;
        // Recommended items are attributed to the recommendation. Other items map their group
        // name, so 'Big Data' becomes BIG_DATA; a name with no matching constant is logged and the
        // trigger stays null.
        if (creatingItem.getRecommendationScore() > 0) {
            etriggerFrom = PendoLandingPageManager.ETriggerFrom.RECOMMENDED;
        } else {
            try {
                etriggerFrom = PendoLandingPageManager.ETriggerFrom.valueOf(
                        creatingItem.getGroup().getDisplayName().replace(" ", "_").toUpperCase()); //$NON-NLS-1$ //$NON-NLS-2$
            } catch (IllegalArgumentException e) {
                ExceptionHandler.process(e);
            }
        }
        PendoLandingPageManager manager = new PendoLandingPageManager(eaction, type, etriggerFrom);
        manager.sendTrackToPendo();

        String track = "welcome."; //$NON-NLS-1$
        String actionStr = eaction.getAction().replace("_", ".").toLowerCase(); //$NON-NLS-1$ //$NON-NLS-2$
        track += actionStr;
        // The type is appended unless the action already ends with it, ignoring case. Action
        // 'create_job' with type 'Job' logs 'welcome.create.job'; type 'db.connection' with action
        // 'create_metadata' logs 'welcome.create.metadata.db.connection'.
        if (type != null && !type.isEmpty() && !actionStr.toLowerCase().endsWith(type.toLowerCase())) {
            track += "." + type; //$NON-NLS-1$
        }
        RepositoryActionLogger.logAction(track);
    }

    protected void createButtonsForButtonBar(Composite parent) {
        // OK carries the localized Create label and is the default button; Cancel uses the
        // standard label.
        createButton(parent, IDialogConstants.OK_ID, Messages.getString("CreatingItemDialog.btnCreate"), true); //$NON-NLS-1$
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
        // Disable OK initially so Enter cannot submit until a card is selected; onCardSelected re-enables it.
        Button okBtn = getButton(IDialogConstants.OK_ID);
        if (okBtn != null) {
            okBtn.setEnabled(false);
        }
    }

    /**
     * Stays readable after the dialog closes, so callers can check which item was confirmed.
     */
    public String getLastSelectedItemId() {
        return this.lastSelectedItemId;
    }

    @Override
    public boolean close() {
        // clear temp pages
        if (pagesDir != null) {
            // Runs for both OK and Cancel. A failed delete is logged, and closing still goes
            // ahead.
            try {
                File pagesDirFile = new File(pagesDir);
                if (pagesDirFile.exists()) {
                    FileUtils.deleteDirectory(pagesDirFile);
                }
            } catch (IOException e) {
                ExceptionHandler.process(e);
            }
        }
        return super.close();
    }

    /**
     * Builds a list of group maps for one category: a Recommended group first when any item has a
     * positive score, then one group per display group. A recommended item appears both in
     * Recommended and in its own group. As a side effect, every listed item is cached in
     * creatingItemMap and its icon is written under pagesDir.
     */
    private Object loadData(CreatingItemCategory targetCategory) {

        // 1. prepare data
        CreatingItemProviderManager providerManager = getCreatingItemProviderManager();
        Collection<ICreatingItem> creationItems = providerManager.getCreationItems();
        // based on category
        Map<CreatingItemCategory, List<ICreatingItem>> recommendedItemsMap = new HashMap<>();
        // based on group and group by category
        Map<CreatingItemCategory, Map<CreatingItemDisplayGroup, List<ICreatingItem>>> categoryMap = new HashMap<>();
        for (ICreatingItem item : creationItems) {
            CreatingItemCategory category = item.getCategory();
            // Category match is by identity.
            if (category != targetCategory) {
                continue;
            }
            // recommended
            if (0 < item.getRecommendationScore()) {
                // Because of the filter above, recommendedItemsMap and categoryMap can only ever
                // hold targetCategory as a key.
                List<ICreatingItem> recommendedItems = recommendedItemsMap.get(category);
                if (recommendedItems == null) {
                    recommendedItems = new LinkedList<>();
                    recommendedItemsMap.put(category, recommendedItems);
                }
                recommendedItems.add(item);
            }
            CreatingItemDisplayGroup group = item.getGroup();
            Map<CreatingItemDisplayGroup, List<ICreatingItem>> itemsInCategory = categoryMap.get(category);
            if (itemsInCategory == null) {
                itemsInCategory = new HashMap<>();
                categoryMap.put(category, itemsInCategory);
            }
            List<ICreatingItem> groupItems = itemsInCategory.get(group);
            if (groupItems == null) {
                groupItems = new LinkedList<>();
                itemsInCategory.put(group, groupItems);
            }
            groupItems.add(item);
        }
        // 2. process data
        List<Object> data = new LinkedList<>();
        // 2.1 process recommended
        List<ICreatingItem> recommendedItems = recommendedItemsMap.get(targetCategory);
        if (recommendedItems != null) {
            // 2.1.1 sort
            recommendedItems.sort((c1, c2) -> {
                // Sorts by descending score using the sign of the difference, so small fractional
                // gaps do not collapse to zero as an int cast would. With scores 0.3 and 0.9 the
                // value is 0.6, which returns 1, so 0.9 sorts first.
                double value = c2.getRecommendationScore() - c1.getRecommendationScore();
                if (value > 0) {
                    return 1;
                }
                if (value < 0) {
                    return -1;
                }
                return 0;
            });
            // 2.1.2 build data
            Map<String, Object> recommendedGroup = new LinkedHashMap<>();
            data.add(recommendedGroup);
            // The Recommended label is fixed, not localized, and this is the only group with
            // showGroup true.
            recommendedGroup.put("group", "Recommended"); //$NON-NLS-1$ //$NON-NLS-2$
            recommendedGroup.put("showGroup", true); // only show group for recommended//$NON-NLS-1$
            List<Object> items = new LinkedList<>();
            recommendedGroup.put("items", items); //$NON-NLS-1$
            for (ICreatingItem item : recommendedItems) {
                creatingItemMap.put(item.getId(), item);
                items.add(convertCreatingItem(item));
            }
        }
        // 2.2 process others
        Map<CreatingItemDisplayGroup, List<ICreatingItem>> itemsInCategory = categoryMap.get(targetCategory);
        if (itemsInCategory != null) {
            // 2.2.1 sort group
            List<CreatingItemDisplayGroup> groups = new LinkedList<>(itemsInCategory.keySet());
            // Groups sort by ascending order weight. Equal weights keep the key set's order, which
            // HashMap leaves unspecified.
            groups.sort((g1, g2) -> {
                double value = g1.getOrderWeight() - g2.getOrderWeight();
                if (value > 0) {
                    return 1;
                }
                if (value < 0) {
                    return -1;
                }
                return 0;
            });
            // 2.2.2 for each group
            for (CreatingItemDisplayGroup group : groups) {
                Map<String, Object> groupMap = new LinkedHashMap<>();
                data.add(groupMap);
                groupMap.put("group", group.getDisplayName()); //$NON-NLS-1$
                groupMap.put("showGroup", false); // do not show for others //$NON-NLS-1$
                List<Object> groupItemsData = new LinkedList<>();
                groupMap.put("items", groupItemsData); //$NON-NLS-1$
                // 2.2.2.1 sort item in a group
                List<ICreatingItem> groupItems = itemsInCategory.get(group);
                // Labels are compared with String.compareTo, so ordering is case-sensitive and
                // 'Zip' sorts before 'file'.
                groupItems.sort((i1, i2) -> i1.getDisplayBean().getLabel().compareTo(i2.getDisplayBean().getLabel()));
                // 2.2.2.2 for each item in a group
                for (ICreatingItem item : groupItems) {
                    creatingItemMap.put(item.getId(), item);
                    groupItemsData.add(convertCreatingItem(item));
                }
            }
            return data;
        }
        return data;
    }

    private Map<String, Object> convertCreatingItem(ICreatingItem item) {
        // Only the outer group maps keep their key order; this card map is a HashMap, so its JSON
        // key order is unspecified.
        Map<String, Object> itemMap = new HashMap<>();
        CreatingItemDisplayBean displayBean = item.getDisplayBean();
        // 1. id
        itemMap.put("id", item.getId()); //$NON-NLS-1$
        // 2. label
        itemMap.put("label", displayBean.getLabel()); //$NON-NLS-1$
        // 3. description
        itemMap.put("description", displayBean.getDescription()); //$NON-NLS-1$
        // 4. group
        itemMap.put("group", item.getGroup().getDisplayName()); //$NON-NLS-1$
        // 5. icon path
        // 5.1 based on URI path
        String iconPath = null;
        // A platform URI takes priority over raw bytes. With neither, iconPath stays null and the
        // card shows the fallback SVG.
        if (displayBean.getIconPlatformUri() != null) {
            iconPath = prepareIconFile(displayBean.getIconPlatformUri());
        }
        // 5.2 based on Image
        else if (displayBean.getIconBytes() != null) {
            try {
                File imagesDir = new File(this.pagesDir, "images");//$NON-NLS-1$
                if (!imagesDir.exists()) {
                    imagesDir.mkdirs();
                }
                File imageFile = null;
                byte[] iconBytes = displayBean.getIconBytes();
                // - svg
                if (displayBean.isSvgIcon()) {
                    // Files are named after the item id, so the same id rewrites the same file on
                    // every loadData call.
                    imageFile = new File(imagesDir, item.getId() + ".svg"); //$NON-NLS-1$
                    // When SVG images are disabled, the bytes are rendered to an 80x80 PNG at the
                    // .svg name with .png in its place; the .svg file itself is not written in
                    // this branch.
                    if (TalendHtmlModelUtil.disableSVGImage()) {
                        // Each get() wraps the same byte array in a fresh stream, so the
                        // descriptor can read it more than once.
                        Supplier<ByteArrayInputStream> supplier = new Supplier<ByteArrayInputStream>() {

                            @Override
                            public ByteArrayInputStream get() {
                                InputStream inputStream = null;
                                try {
                                    return new ByteArrayInputStream(iconBytes);
                                } catch (Throwable e) {
                                    ExceptionHandler.process(e);
                                } finally {
                                    if (inputStream != null) {
                                        try {
                                            inputStream.close();
                                        } catch (Throwable e) {
                                            ExceptionHandler.process(e);
                                        }
                                    }
                                }
                                return null;
                            }
                        };
                        StudioImageDescriptor studioImageDescriptor = StudioImageDescriptor
                                .loadSvgDescriptor(new SvgImageDataProvider.SvgByteArrayInputStream(item.getId(), supplier));
                        iconPath = saveSVGToPNG(studioImageDescriptor, imageFile.getAbsolutePath());
                    } else {
                        iconPath = imageFile.getAbsolutePath();
                        Files.write(imageFile.toPath(), iconBytes);
                    }

                }
                // - png or others
                else {
                    // Every non-SVG byte icon is written with a .png name, whatever its actual
                    // format, and is embedded as image/png.
                    imageFile = new File(imagesDir, item.getId() + ".png"); //$NON-NLS-1$
                    iconPath = imageFile.getAbsolutePath();
                    Files.write(imageFile.toPath(), iconBytes);
                }
            } catch (IOException e) {
                // A write failure is logged; toEmbeddedImageUri then finds no file and returns the
                // path unchanged.
                ExceptionHandler.process(e);
            }
        }
        // Embedding means the page needs no file access for icons; when embedding fails, the path
        // or null is stored instead.
        itemMap.put("iconPath", toEmbeddedImageUri(iconPath)); //$NON-NLS-1$
        return itemMap;
    }

    private String prepareIconFile(String iconPlatformUri) {
        if (iconPlatformUri == null) {
            return null;
        }
        Image image = null;
        try {
            // Resolves the platform URI through FileLocator and copies its bytes into
            // pagesDir/images under the URI's file name, so '.../icons/job.svg' becomes
            // images/job.svg.
            URL url = new URL(iconPlatformUri);
            URL fileUrl = FileLocator.find(url);
            byte[] svgImageData;
            try (InputStream in = FileLocator.resolve(fileUrl).openStream()) {
                svgImageData = in.readAllBytes();
            }
            File imagesDir = new File(this.pagesDir, "images");//$NON-NLS-1$
            if (!imagesDir.exists()) {
                imagesDir.mkdirs();
            }
            File imageFile = new File(imagesDir, new File(url.getPath()).getName());
            Files.write(imageFile.toPath(), svgImageData);
            // Only when SVG images are disabled and the URI ends in .svg is the copy rendered to
            // PNG, returning images/job.png; otherwise the copied file's path is returned.
            if (TalendHtmlModelUtil.disableSVGImage() && iconPlatformUri.toLowerCase().endsWith(".svg")) {//$NON-NLS-1$
                StudioImageDescriptor studioImageDescriptor = StudioImageDescriptor.loadSvgDescriptor(url);
                return saveSVGToPNG(studioImageDescriptor, imageFile.getAbsolutePath());
            }
            return imageFile.getAbsolutePath();
        } catch (Throwable e) {
            // Any failure, such as an unresolvable URI, is logged and '' is returned, which
            // buildCardHtml treats as no icon.
            ExceptionHandler.process(e);
        } finally {
            if (image != null) {
                image.dispose();
            }
        }
        return "";
    }

    private String saveSVGToPNG(StudioImageDescriptor studioImageDescriptor, String svgImagePath) {
        Image image = null;
        try {
            // The size must be set before createImage so the SVG is rasterised at 80x80.
            studioImageDescriptor.setCustomSize(IMAGE_SIZE, IMAGE_SIZE);
            image = studioImageDescriptor.createImage();
            ImageLoader loader = new ImageLoader();
            loader.data = new ImageData[] { image.getImageData() };
            // The PNG path comes from replacing '.svg' with '.png' in the given path, so
            // images/job.svg gives images/job.png.
            String pngImagePath = svgImagePath.replace(".svg", ".png"); //$NON-NLS-1$ //$NON-NLS-2$
            loader.save(pngImagePath, SWT.IMAGE_PNG);
            return pngImagePath;
        } catch (Throwable e) {
            ExceptionHandler.process(e);
        } finally {
            if (image != null) {
                // The SWT image holds native resources, so it is disposed whether or not saving
                // succeeded.
                image.dispose();
            }
        }
        // On failure toEmbeddedImageUri passes this null through, and the card shows the fallback
        // icon.
        return null;
    }

    /**
     * loadData and okPressed both go through this method, so an override supplies items and
     * handlers from a single source.
     */
    protected CreatingItemProviderManager getCreatingItemProviderManager() {
        // so when handle action will use the proper one
        return CreatingItemProviderManager.getInstance();
    }

    /**
     * Returns null before loadData has run, or for an unknown id.
     */
    protected ICreatingItem getLoadedCreatingItem(String id) {
        return this.creatingItemMap.get(id);
    }

}
