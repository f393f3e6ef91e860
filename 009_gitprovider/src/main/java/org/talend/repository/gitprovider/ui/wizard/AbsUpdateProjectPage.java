/*
 * Provides a base wizard page that either uses the wizard dialog's standard message area or builds
 * its own rounded, colour-coded message panel at the top of the page. createControl lays out an
 * outer form panel, optionally builds that panel above a content composite, then passes the
 * content composite to the subclass's createPageControl. setMessage and showMoreInfoLink go to the
 * custom panel when isHideWizardMessageArea is true, and to the inherited dialog or the container
 * otherwise. In custom mode both finish in layoutMoreInfoLink, which measures widths to decide
 * where the more-info link sits. The page also builds documentation links whose language and
 * version come from the platform locale and the internal product version.
 */
package org.talend.repository.gitprovider.ui.wizard;

import java.util.Arrays;
import java.util.Collection;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.osgi.framework.Version;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.ui.runtime.ColorConstants;
import org.talend.commons.ui.swt.dialogs.ITalendWizard;
import org.talend.commons.ui.swt.dialogs.ITalendWizardContainer;
import org.talend.commons.utils.VersionUtils;
import org.talend.repository.gitprovider.ui.GitImages;
import org.talend.repository.ui.login.LoginHelper;

public abstract class AbsUpdateProjectPage extends WizardPage {

    private Color backgroundColor;

    private Color foregroundColor;

    private Composite panel;

    private Canvas messagePanel;

    /**
     * Fill colour of the message panel, read by the paint listener and by the child widgets'
     * backgrounds; setMessage replaces it by message type before asking for a redraw, so the
     * rounded background repaints in the new colour.
     */
    private Color messagePanelColor = ColorConstants.INFO_COLOR;

    private Label messageIcon;

    private StyledText messageTxt;

    private Label moreInfoImg;

    private Hyperlink moreInfoLink;

    /**
     * Target of the more-info hyperlink, stored by showMoreInfoLink and passed to the system
     * handler on click.
     */
    private String moreInfoUrl;

    /**
     * Created lazily by getLabelFont and owned by this page, so dispose must release it.
     */
    private Font labelFont;

    /**
     * Chooses between the cloud and on-premise documentation links; it stays false if detecting
     * the connection throws in init.
     */
    private boolean isCloud;

    private static final String DEFAULT_LOCATION = "en"; //$NON-NLS-1$

    /**
     * Languages the on-premise documentation offers; any other locale language falls back to
     * DEFAULT_LOCATION.
     */
    private static final Collection<String> supportedOnPremLocation = Arrays.asList("en", "fr", "ja", "zh");

    /**
     * Languages the cloud documentation offers, which differ from the on-premise list, so for
     * example "de" is kept only for cloud.
     */
    private static final Collection<String> supportedCloudLocation = Arrays.asList("en", "fr", "ja", "de");

    /**
     * Returns the size of Horizontal Padding.
     */
    protected int getHorizonPadding() {
        // Uses the wizard's own spacing only when it implements ITalendWizard; otherwise it falls
        // back to 5 pixels, as the other spacing getters fall back to their fixed defaults.
        IWizard wizard = getWizard();
        if (wizard instanceof ITalendWizard) {
            return ((ITalendWizard) wizard).getHorizonPadding();
        }
        return 5;
    }

    /**
     * Returns the size of Horizontal Margin.
     */
    protected int getHorizonMargin() {
        IWizard wizard = getWizard();
        if (wizard instanceof ITalendWizard) {
            return ((ITalendWizard) wizard).getHorizonMargin();
        }
        return 10;
    }

    /**
     * Returns the size of Vertical Padding.
     * 
     * @return the wizard's vertical padding, or 5 by default
     */
    protected int getVerticalPadding() {
        IWizard wizard = getWizard();
        if (wizard instanceof ITalendWizard) {
            return ((ITalendWizard) wizard).getVerticalPadding();
        }
        return 5;
    }

    /**
     * 
     * Returns the size of Vertical Margin.
     * 
     * @return the wizard's vertical margin, or 10 by default
     */
    protected int getVerticalMargin() {
        IWizard wizard = getWizard();
        if (wizard instanceof ITalendWizard) {
            return ((ITalendWizard) wizard).getVerticalMargin();
        }
        return 10;
    }

    /**
     * 
     * Returns the size of Margin for the message.
     * 
     * @return 10
     */
    protected int getMessageVerticalMargin() {
        return 10;
    }

    /**
     * Selects the message mode: true means this page draws its own message panel and intercepts
     * setMessage and showMoreInfoLink, false leaves both to the standard dialog area or container.
     */
    protected boolean isHideWizardMessageArea() {
        IWizard wizard = getWizard();
        if (wizard instanceof ITalendWizard) {
            return ((ITalendWizard) wizard).hideDefaultMessageArea();
        }
        return false;
    }

    @Override
    public void createControl(Composite parent) {

        panel = new Composite(parent, SWT.NONE);
        // Colours may be null when the wizard does not supply them, in which case SWT uses the
        // platform default colours.
        panel.setBackground(getBackgroundColor());
        panel.setForeground(getForegroundColor());
        panel.setLayoutData(new GridData(GridData.FILL_BOTH));
        FormLayout formLayout = new FormLayout();
        formLayout.marginTop = getVerticalMargin();

        formLayout.marginWidth = getHorizonMargin();
        panel.setLayout(formLayout);

        Composite pagePanel = panel;
        // In custom-message mode the content composite is pinned below the message area's bottom
        // edge and stretched to the other three sides; otherwise subclass content goes straight
        // into the outer panel.
        if (isHideWizardMessageArea()) {
            Composite msgArea = createMessageArea(panel);
            pagePanel = new Composite(panel, SWT.NONE);
            pagePanel.setBackground(getBackgroundColor());
            pagePanel.setForeground(getForegroundColor());
            pagePanel.setLayout(new FormLayout());
            FormData fd = new FormData();
            fd.top = new FormAttachment(msgArea, 0, SWT.BOTTOM);
            fd.left = new FormAttachment(0);
            fd.right = new FormAttachment(100);
            fd.bottom = new FormAttachment(100);
            pagePanel.setLayoutData(fd);
        }
        // The subclass fills pagePanel; its return value is not used here.
        createPageControl(pagePanel);
        // Packing and laying out first gives the message panel and text real sizes and positions,
        // which canFitMoreInfoLink reads; measuring before this step would compare against zero
        // widths.
        panel.pack();
        panel.layout();
        layoutMoreInfoLink();
        setControl(panel);
    }

    /**
     * Configure the top part of the panel used by this wizard, containing the message panel (icon, message text and
     * more info hyperlink) and the title label.
     * 
     * @param parentPanel the parent panel
     * @return the message area created
     */
    protected Composite createMessageArea(Composite parentPanel) {
        // Builds the custom message area: a rounded canvas holding the icon, message text and
        // more-info link, with a bold title label below it, all sized from measured font heights.
        int horizonPadding = getHorizonPadding();
        int verticalPadding = getVerticalPadding();
        int messageVerticalMargin = getMessageVerticalMargin();

        Composite msgArea = new Composite(parentPanel, SWT.NONE);
        msgArea.setBackground(getBackgroundColor());
        msgArea.setForeground(getForegroundColor());

        msgArea.setLayout(new FormLayout());
        FormData fd = new FormData();

        // Create a temporary label to compute the message area size
        Label tmpLabel = new Label(msgArea, SWT.NONE);
        tmpLabel.setFont(JFaceResources.getBannerFont());
        tmpLabel.setText("Test");//$NON-NLS-1$
        tmpLabel.pack();
        Point size = tmpLabel.getSize();
        tmpLabel.setFont(null);
        tmpLabel.setText("Test"); //$NON-NLS-1$
        tmpLabel.pack();
        Point errSize = tmpLabel.getSize();
        tmpLabel.dispose();

        // Position the area at the top of the panel
        fd.top = new FormAttachment(0);
        fd.left = new FormAttachment(0);
        fd.right = new FormAttachment(100);
        // Reserves room for the title line, the gap below the panel and the panel itself; for
        // example banner height 20, padding 5, margin 10 and text height 15 give 20+5+10+15+10 =
        // 60 pixels.
        fd.height = size.y + verticalPadding + messageVerticalMargin + errSize.y + messageVerticalMargin;
        msgArea.setLayoutData(fd);

        // Double buffering avoids flicker when the rounded background is repainted after each
        // message change.
        messagePanel = new Canvas(msgArea, SWT.DOUBLE_BUFFERED);
        messagePanel.addPaintListener(new PaintListener() {

            @Override
            public void paintControl(PaintEvent e) {
                drawMessageBackground(e, messagePanel);
            }
        });

        // The canvas keeps the page background, so only the rounded rectangle painted by
        // drawMessageBackground shows the message colour and the corners blend into the page.
        messagePanel.setBackground(backgroundColor);
        messagePanel.setForeground(foregroundColor);

        fd = new FormData();
        fd.top = new FormAttachment(0);
        fd.left = new FormAttachment(0);
        fd.right = new FormAttachment(100);
        // One text line plus the margin above and below, for example 10+15+10 = 35 pixels.
        fd.height = messageVerticalMargin + errSize.y + messageVerticalMargin;
        messagePanel.setLayoutData(fd);

        messagePanel.setLayout(new FormLayout());
        messageIcon = new Label(messagePanel, SWT.NONE);
        messageIcon.setBackground(messagePanelColor);
        messageIcon.setForeground(foregroundColor);

        fd = new FormData();
        fd.top = new FormAttachment(0, messageVerticalMargin);
        fd.left = new FormAttachment(0, horizonPadding);
        messageIcon.setLayoutData(fd);

        moreInfoImg = new Label(messagePanel, SWT.NONE);
        moreInfoImg.setBackground(messagePanelColor);
        moreInfoImg.setImage(GitImages.getMoreInfoImage());

        // Starts with empty text so layoutMoreInfoLink treats the link as absent until
        // showMoreInfoLink supplies a name.
        moreInfoLink = new Hyperlink(messagePanel, SWT.NONE);
        moreInfoLink.setText(""); //$NON-NLS-1$
        moreInfoLink.setBackground(messagePanelColor);
        moreInfoLink.setUnderlined(true);
        moreInfoLink.addHyperlinkListener(new HyperlinkAdapter() {

            @Override
            public void linkActivated(HyperlinkEvent e) {
                onMoreInfoLinkClicked(e);
            }
        });

        messageTxt = new StyledText(messagePanel, SWT.NONE);

        messageTxt.setBackground(getBackgroundColor());
        messageTxt.setForeground(getForegroundColor());
        messageTxt.setEditable(false);
        fd = new FormData();
        // The image sits at the right edge, inset by the message margin, and the link sits to its
        // left; both are centred vertically on the message text, and layoutMoreInfoLink may later
        // rewrite these attachments.
        fd.top = new FormAttachment(messageTxt, 0, SWT.CENTER);
        fd.right = new FormAttachment(100, -messageVerticalMargin);
        moreInfoImg.setLayoutData(fd);
        fd = new FormData();
        fd.top = new FormAttachment(messageTxt, 0, SWT.CENTER);
        fd.right = new FormAttachment(moreInfoImg, -horizonPadding, SWT.LEFT);
        moreInfoLink.setLayoutData(fd);
        fd = new FormData();
        fd.top = new FormAttachment(0, messageVerticalMargin);
        // The text starts just right of the icon and is held between the top and bottom margins;
        // its right side is set by layoutMoreInfoLink.
        fd.left = new FormAttachment(messageIcon, horizonPadding, SWT.RIGHT);
        fd.bottom = new FormAttachment(100, -messageVerticalMargin);

        messageTxt.setLayoutData(fd);
        // END Message

        Label title = new Label(msgArea, SWT.NONE);
        title.setBackground(getBackgroundColor());
        title.setForeground(getForegroundColor());

        title.setText(getTitle());

        title.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DIALOG_FONT));

        fd = new FormData();
        fd.top = new FormAttachment(messagePanel, verticalPadding, 1024);
        fd.left = new FormAttachment(0);
        fd.right = new FormAttachment(100);
        fd.bottom = new FormAttachment(100);
        title.setLayoutData(fd);

        return msgArea;
    }

    private void onMoreInfoLinkClicked(HyperlinkEvent e) {
        // Opens the stored link with the operating system's default handler.
        Program.launch(moreInfoUrl);
    }

    private void drawMessageBackground(PaintEvent e, Control ctrl) {
        e.gc.setBackground(messagePanelColor);
        e.gc.setAntialias(SWT.ON);
        e.gc.setInterpolation(SWT.HIGH);
        Point size = ctrl.getSize();
        // Fills the whole canvas with a rounded rectangle whose corner arcs are 15 pixels wide and
        // high, in the current message colour.
        e.gc.fillRoundRectangle(0, 0, size.x, size.y, 15, 15);
    }

    /**
     * Shows the more info link in the message panel, or hides it when the name is blank.
     * 
     * @param name
     * @param link
     */
    protected void showMoreInfoLink(String name, String link) {
        // In custom mode the link state lives in this page's widgets; in the other mode it is
        // forwarded only to an ITalendWizardContainer, and any other container ignores the call.
        if (isHideWizardMessageArea()) {
            moreInfoUrl = link;
            // A blank name hides both link and image, but the URL is still stored.
            if (StringUtils.isBlank(name)) {
                moreInfoLink.setText(""); //$NON-NLS-1$
                moreInfoLink.setVisible(false);
                moreInfoImg.setVisible(false);
            } else {
                moreInfoLink.setText(name);
                moreInfoLink.setVisible(true);
                moreInfoImg.setVisible(true);
            }
            layoutMoreInfoLink();
            // The panel colour may have changed since the widgets were created, so the link
            // backgrounds are reset to match it.
            moreInfoImg.setBackground(messagePanelColor);
            moreInfoLink.setBackground(messagePanelColor);
            messagePanel.layout();
        } else {
            IWizardContainer container = getContainer();
            if (container instanceof ITalendWizardContainer) {
                ((ITalendWizardContainer) container).showMoreInfoLink(this, name, link);
            }
        }
    }

    private void layoutMoreInfoLink() {
        // the message area only exists when the wizard hides its default message area
        if (messageTxt == null) {
            return;
        }
        FormData msgTxtFd = (FormData) messageTxt.getLayoutData();
        if (StringUtils.isNotBlank(moreInfoLink.getText())) {
            FormData infoLinkFd = (FormData) moreInfoLink.getLayoutData();
            FormData infoLinkImgFd = (FormData) moreInfoImg.getLayoutData();
            // If everything fits, the text keeps its natural width and the link and image follow
            // it from the left; if not, link and image are pinned to the right edge and the text's
            // right side is bound to the link, so the text is cut short instead of overlapping.
            if (canFitMoreInfoLink()) {
                msgTxtFd.right = null;
                infoLinkFd.left = new FormAttachment(messageTxt, getHorizonPadding(), SWT.RIGHT);
                infoLinkFd.right = null;
                infoLinkImgFd.left = new FormAttachment(moreInfoLink, getHorizonPadding(), SWT.RIGHT);
                infoLinkImgFd.right = null;
            } else {
                infoLinkImgFd.left = null;
                infoLinkImgFd.right = new FormAttachment(100, -getMessageVerticalMargin());
                infoLinkFd.left = null;
                infoLinkFd.right = new FormAttachment(moreInfoImg, -getHorizonPadding(), SWT.LEFT);
                msgTxtFd.right = new FormAttachment(moreInfoLink, -getHorizonPadding(), SWT.LEFT);
            }

            moreInfoLink.pack();
        } else {
            // With no link to show, the text may extend to the panel's right edge minus the
            // margin.
            msgTxtFd.right = new FormAttachment(100, -getMessageVerticalMargin());
        }
        messageTxt.pack();
        messageTxt.layout();
        messagePanel.layout();

    }

    /**
     * Compares the panel width with the text's position, its natural width and the link block; for
     * example a 400-pixel panel, text at x = 30 with width 250, and link 80 + padding 5 + image 16
     * give 30+250+101 = 381, which is not above 400, so it fits.
     */
    private boolean canFitMoreInfoLink() {
        moreInfoLink.pack();
        Point msgTxtOrigSize = messageTxt.computeSize(-1, -1);
        int moreInfoTotalWidth = moreInfoLink.getSize().x + getHorizonPadding() + moreInfoImg.getSize().x;
        Point msgPanelSize = messagePanel.getSize();
        // The text's location is relative to its parent, so it is mapped into the panel's
        // coordinates before being compared with the panel width.
        Point msgTxtLocation = messageTxt.getDisplay().map(messageTxt.getParent(), messagePanel,
                messageTxt.getLocation());
        if (msgPanelSize.x < msgTxtLocation.x + msgTxtOrigSize.x + moreInfoTotalWidth) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void setMessage(String newMessage, int newType) {
        // In custom mode the message widgets must already exist, so this branch needs
        // createControl to have run first.
        if (isHideWizardMessageArea()) {
            Color fontBC = getMsgPanelBackgroundColor(newType);
            Color fontFC = getMsgPanelForegroundColor(newType);

            messagePanelColor = fontBC;

            String msg = newMessage;
            // A null message is shown as empty text, while the original null still decides that no
            // icon is shown and the panel is hidden.
            if (msg == null) {
                msg = ""; //$NON-NLS-1$
            }
            messageTxt.setForeground(fontFC);
            messageTxt.setBackground(fontBC);
            messageTxt.setText(msg);
            messageTxt.setToolTipText(msg);

            Image newImage = null;
            if (newMessage != null) {
                newImage = getImageFor(newType);
            }

            messageIcon.setForeground(fontFC);
            messageIcon.setBackground(fontBC);
            messageIcon.setImage(newImage);

            // Redrawing makes the paint listener pick up the new messagePanelColor.
            messagePanel.redraw();
            messagePanel.setVisible(newMessage != null);

            // The message length changes the text's natural width, so the link position is decided
            // again.
            layoutMoreInfoLink();
        } else {
            super.setMessage(newMessage, newType);
        }

    }

    /**
     * Maps a message type to the standard dialog image; NONE and unknown types give null, which
     * removes the icon.
     */
    private Image getImageFor(int newType) {
        Image newImage = null;
        switch (newType) {
        case DialogPage.INFORMATION:
            newImage = JFaceResources.getImage(Dialog.DLG_IMG_MESSAGE_INFO);
            break;
        case DialogPage.WARNING:
            newImage = JFaceResources.getImage(Dialog.DLG_IMG_MESSAGE_WARNING);
            break;
        case DialogPage.ERROR:
            newImage = JFaceResources.getImage(Dialog.DLG_IMG_MESSAGE_ERROR);
            break;
        case DialogPage.NONE:
        default:
            break;
        }
        return newImage;
    }

    /**
     * Returns the appropriate message panel background color for the message type
     * <ul>
     * <li>Information: <code>ColorConstants.INFO_COLOR</code></li>
     * <li>Warning: <code>ColorConstants.WARN_COLOR</code></li>
     * <li>Error: <code>ColorConstants.ERR_COLOR</code></li>
     * </ul>
     * 
     * @param type One of the Dialog Message Type constants
     * @return the font background color
     */
    private Color getMsgPanelBackgroundColor(int type) {
        // Unknown types keep the information colour.
        Color color = ColorConstants.INFO_COLOR;
        switch (type) {
        case DialogPage.NONE:
        case DialogPage.INFORMATION:
            color = ColorConstants.INFO_COLOR;
            break;
        case DialogPage.WARNING:
            color = ColorConstants.WARN_COLOR;
            break;
        case DialogPage.ERROR:
            color = ColorConstants.ERR_COLOR;
            break;
        default:
            break;
        }
        return color;
    }

    /**
     * Returns the font color for the message text, which is black for every message type.
     * 
     * @param type One of the Dialog Message Type constants
     * @return the font color
     */
    private Color getMsgPanelForegroundColor(int type) {
        Color color = ColorConstants.WHITE_COLOR;
        switch (type) {
        case DialogPage.INFORMATION:
            color = org.eclipse.draw2d.ColorConstants.black;
            break;
        case DialogPage.WARNING:
            color = org.eclipse.draw2d.ColorConstants.black;
            break;
        case DialogPage.ERROR:
            color = org.eclipse.draw2d.ColorConstants.black;
            break;
        case DialogPage.NONE:
        default:
            color = org.eclipse.draw2d.ColorConstants.black;
            break;
        }
        return color;
    }

    /**
     * Abstract method, which will create the specific page control.
     * 
     * @param parent
     */
    protected abstract Composite createPageControl(Composite parent);

    /**
     * Getter for backgroundColor.
     * 
     * @return the backgroundColor
     */
    protected Color getBackgroundColor() {
        return this.backgroundColor;
    }

    /**
     * Getter for foregroundColor.
     * 
     * @return the foregroundColor
     */
    protected Color getForegroundColor() {
        return this.foregroundColor;
    }

    /**
     * Reads the wizard's colours and the connection type once, at construction.
     */
    public AbsUpdateProjectPage(String pageName, String title, ImageDescriptor titleImage) {
        super(pageName, title, titleImage);
        init();
    }

    private void init() {
        IWizard wizard = getWizard();
        // If the wizard is not an ITalendWizard, both colours stay null.
        if (wizard instanceof ITalendWizard) {
            this.foregroundColor = ((ITalendWizard) wizard).getForegroundColor();
            this.backgroundColor = ((ITalendWizard) wizard).getBackgroundColor();
        }
        try {
            // Any failure in detecting the connection is reported through ExceptionHandler and
            // leaves isCloud false, so the on-premise link is used.
            this.isCloud = LoginHelper.isCloudConnection(LoginHelper.getInstance().getCurrentSelectedConnBean());
        } catch (Exception e) {
            ExceptionHandler.process(e);
        }
    }

    protected Font getLabelFont() {
        // Derives a bold dialog font two points smaller and caches it; the registry's bold font is
        // shared and must not be changed, so the changes go into its copied FontData before a new
        // Font is made.
        if (labelFont == null) {
            final Font boldFont = JFaceResources.getFontRegistry().getBold(JFaceResources.DIALOG_FONT);
            FontData[] fontData = boldFont.getFontData();
            for (FontData fd : fontData) {
                fd.setHeight(fd.getHeight() - 2);
            }
            this.labelFont = new Font(Display.getDefault(), fontData);
        }
        return labelFont;
    }

    /**
     * The link depends on isCloud, which is fixed when the page is built.
     */
    protected String getDocUrl() {
        if (this.isCloud) {
            return getDocUrlForCloud();
        } else {
            return getDocUrlForOnPrem();
        }
    }

    private String getDocUrlForOnPrem() {
        String location = Platform.getNL();
        // Keeps only the language part of the locale, for example "fr_FR" becomes "fr"; "de_DE"
        // becomes "de", which is not on the on-premise list, so "en" is used.
        location = StringUtils.substringBefore(location, "_");
        if (!supportedOnPremLocation.contains(location)) {
            location = DEFAULT_LOCATION;
        }
        Version studioVer = new Version(VersionUtils.getInternalVersion());
        // Concatenates major and minor without a separator, for example internal version 8.0.1
        // gives "80".
        String ver = String.valueOf(studioVer.getMajor()) + String.valueOf(studioVer.getMinor());
        String url = String.format(
                "https://docs.example/ts_mg_test_apply_studio_update?version=%s&lang=%s&env=prd", ver,
                location);
        return url;
    }

    private String getDocUrlForCloud() {
        String location = Platform.getNL();
        location = StringUtils.substringBefore(location, "_");
        if (!supportedCloudLocation.contains(location)) {
            location = DEFAULT_LOCATION;
        }
        // The cloud link has a fixed version value, so only the language varies.
        String url = String.format(
                "https://docs.example/tc_ig_apply_test_studio_patch?version=cl&lang=%s&env=prd", location);
        return url;
    }

    @Override
    public void dispose() {
        super.dispose();
        // Only the page-owned label font is released here; fonts taken from the JFace registry
        // belong to the registry.
        if (labelFont != null) {
            labelFont.dispose();
        }
    }

}
