/*
 * Builds a notification popup that explains the project's Git storage mode and offers one link.
 * show() decides whether the popup is wanted: it returns true only when the branding check passes
 * and the Git provider service reports a project in Git mode that is not standard mode.
 * createControl picks the message and the link target from whether the Git mode can be switched.
 * Clicking the link opens the Git preference page in the switchable case; otherwise it opens the
 * external browser on the documentation URL and closes the popup.
 */
package org.talend.repository.gitprovider.ui.dialog;

import java.net.URL;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.internal.OpenPreferencesAction;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.ui.nofitication.ArrangedNotificationPopup;
import org.talend.core.services.IGITProviderService;
import org.talend.core.ui.branding.IBrandingService;
import org.talend.core.ui.services.IGitUIProviderService;
import org.talend.repository.gitprovider.settings.GitPreferencePage;
import org.talend.repository.gitprovider.ui.i18n.Messages;

public class GitModeNotificationPopup extends ArrangedNotificationPopup {

    /**
     * 60 * 60 * 1000 = 3,600,000, which is one hour when read as milliseconds; the constructor
     * passes it to setDelayClose.
     */
    private static final long DELAY_CLOSE_DURATION = 60 * 60 * 1000L;

    private static final String LINK_MORE = "";

    private static final String LINK_FIX = "https://document-link.example/ts_ug_git_storage_mode?version=80&lang=en&env=prd";

    public GitModeNotificationPopup() {
        super(PlatformUI.getWorkbench().getDisplay(), SWT.NO_TRIM | SWT.TOOL | SWT.NO_FOCUS);
        super.setDelayClose(DELAY_CLOSE_DURATION);
    }

    @Override
    protected String getPopupShellTitle() {
        return Messages.getString("GitModeNotificationPopup.title1"); //$NON-NLS-1$
    }

    @Override
    protected void createControl(Composite parent) {
        final Link link = new Link(parent, SWT.WRAP);
        link.setBackground(parent.getBackground());
        String info = "";
        String linkUrl = "";

        // The chosen URL is kept in linkUrl so the listener below can tell which branch was taken,
        // and the message text embeds the same URL as its argument.
        if (IGitUIProviderService.get().canSwitchGitMode()) {
            info = Messages.getString("GitModeNotificationPopup.info.no.ref1", LINK_MORE); //$NON-NLS-1$
            linkUrl = LINK_MORE;
        } else {
            info = Messages.getString("GitModeNotificationPopup.info.invalid.ref", LINK_FIX); //$NON-NLS-1$
            linkUrl = LINK_FIX;
        }

        final String linkUrlFinal = linkUrl;
        link.setText(info);
        link.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // Compares the stored target by value rather than asking the service again, so the
                // action always matches the text the link was created with.
                if (StringUtils.equals(linkUrlFinal, LINK_MORE)) {
                    OpenPreferencesAction action = new OpenPreferencesAction() {

                        @Override
                        public void run() {
                            // Opens the preference dialog preselected on GitPreferencePage, with
                            // no page filter and no data; the popup itself is not closed on this
                            // path.
                            PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(getShell(),
                                    GitPreferencePage.class.getName(), null, null);

                            dialog.open();
                        }
                    };
                    action.run();
                } else {
                    try {
                        IWebBrowser browser = PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser();
                        browser.openURL(new URL(linkUrlFinal));
                        // close() runs only after openURL returns; if the URL cannot be built or
                        // the browser fails, the exception goes to ExceptionHandler and the popup
                        // stays open.
                        close();
                    } catch (Exception exception) {
                        ExceptionHandler.process(exception);
                    }
                }

            }

        });
        GridData gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);

        // A fixed 380-pixel width hint, with horizontal grab, lets the SWT.WRAP link break into
        // several lines instead of widening the popup.
        gridData.widthHint = 380;
        link.setLayoutData(gridData);
    }

    public static boolean show() {
        if (!IBrandingService.get().isPoweredbyTalend()) {
            return false;
        }

        // Each condition must hold in turn: a non-null provider service, a project in Git mode,
        // and a mode that is not standard. Any other case falls through to false.
        if (IGITProviderService.get() != null && IGITProviderService.get().isProjectInGitMode()) {
            if (!IGITProviderService.get().isStandardMode()) {
                return true;
            }
        }
        return false;
    }

}
