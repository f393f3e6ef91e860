/*
 * Supplies JGit with credentials for a remote URI. Username and password requests are answered
 * from per-key caches, then from the user and password given to the constructor, then from the
 * platform secure store, and finally from a login dialog. Any other credential items are answered
 * from a per-key cache of earlier answers, or else by a dialog run synchronously on the SWT
 * display thread. Cache keys come from GitCredentialProviderFactory for the URI. reset drops one
 * key's entries and its secure-store record and clears the constructor defaults. resetPassword
 * forces the next request to open the login dialog.
 */
package org.talend.repository.gitprovider.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.egit.core.credentials.UserPasswordCredentials;
import org.eclipse.egit.ui.internal.SecureStoreUtils;
import org.eclipse.egit.ui.internal.UIText;
import org.eclipse.egit.ui.internal.credentials.LoginService;
import org.eclipse.egit.ui.internal.dialogs.CustomPromptDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jgit.errors.UnsupportedCredentialItem;
import org.eclipse.jgit.transport.CredentialItem;
import org.eclipse.jgit.transport.CredentialsProvider;
import org.eclipse.jgit.transport.URIish;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.talend.commons.ui.gmf.util.DisplayUtils;

public class EGitCredentialsProvider extends CredentialsProvider {

    /**
     * Fallback user name, used when userMap has no entry for the key; set by the two-argument
     * constructor or resetUserOrigin, and set to null by reset.
     */
    private String userOrigin;

    private String passwordOrigin;

    /**
     * One-shot flag: when true, the next get takes the username/password branch whatever the item
     * types are and always opens the login dialog; the flag is cleared before the dialog opens.
     */
    private boolean resetPassword;

    /**
     * Credential key to the last user name supplied for it; passwordMap keeps passwords the same
     * way.
     */
    private final Map<String, String> userMap;

    private final Map<String, String> passwordMap;

    /**
     * For each credential key, maps an item key from getOtherTypeKey to the answer given for a
     * non-username/password item.
     */
    private final Map<String, Map<String, Object>> othersMap;

    /**
     * URI of the most recent get call; reset falls back to it when called with null.
     */
    private URIish lastUriused;

    public EGitCredentialsProvider() {
        userMap = new HashMap<String, String>();
        passwordMap = new HashMap<String, String>();
        othersMap = new HashMap<String, Map<String, Object>>();
    }

    public EGitCredentialsProvider(String user, String password) {
        this();
        userOrigin = user;
        passwordOrigin = password;
    }

    @Override
    public boolean isInteractive() {
        // always interactive.
        return true;
    }

    /**
     * Username and Password extend the string and char-array kinds, so they pass this check too;
     * an empty array returns true.
     */
    @Override
    public boolean supports(CredentialItem... items) {
        for (CredentialItem item : items) {
            if (item instanceof CredentialItem.StringType || item instanceof CredentialItem.CharArrayType
                    || item instanceof CredentialItem.YesNoType || item instanceof CredentialItem.InformationalMessage) {
                continue;
            } else {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean get(URIish uri, CredentialItem... items) throws UnsupportedCredentialItem {

        // An empty request needs nothing filled and counts as success.
        if (items.length == 0) {
            return true;
        }
        CredentialItem.Username userItem = null;
        CredentialItem.Password passwordItem = null;

        // Set as soon as any item is neither Username nor Password, which sends the whole request
        // to the generic prompt branch unless resetPassword is set.
        boolean isSpecial = false;
        for (CredentialItem item : items) {
            if (item instanceof CredentialItem.Username) {
                userItem = (CredentialItem.Username) item;
            } else if (item instanceof CredentialItem.Password) {
                passwordItem = (CredentialItem.Password) item;
            } else {
                isSpecial = true;
            }
        }
        URIish newUri = uri;
        lastUriused = uri;
        String key = getKey(newUri);

        // && binds before ||, so this reads (no special item and a user or password item) or
        // resetPassword; e.g. a Username plus a YesNo item goes to the special branch unless a
        // reset is pending.
        if (!isSpecial && (userItem != null || passwordItem != null) || resetPassword) {
            UserPasswordCredentials credentials = null;

            String user = userMap.get(key);
            if (user == null) {
                user = userOrigin;
            }
            // set user name for URI
            if (newUri.getUser() == null) {
                // URIish is immutable and setUser returns a new instance, so the secure-store
                // lookup and the login dialog see the chosen user name.
                newUri = newUri.setUser(user);
            }

            String password = passwordMap.get(key);
            if (password == null) {
                password = passwordOrigin;
            }

            // Cached or default values are used only when both are known; a user name alone falls
            // through to the secure store.
            if (user != null && password != null) {
                // retrieve from cache first:
                credentials = new UserPasswordCredentials(user, password);
            }

            if (credentials == null) {
                // get from secure storage
                credentials = getStoredCredentials(newUri);
            }

            // With resetPassword set, the dialog opens even when credentials were already found
            // above.
            if (credentials == null || resetPassword) {
                // no usable credentials or a reset was requested: prompt the user
                resetPassword = false;
                credentials = getCredentials(newUri, user);
                // A null result from the login dialog makes get return false and leaves the caches
                // unchanged.
                if (credentials == null) {
                    return false;
                }
            }

            if (userItem != null) {
                String inputUser = credentials.getUser();
                userItem.setValue(inputUser);
                userMap.put(key, inputUser); // cache User
            } else { // use the predefined usr/pw
                // Even when only a password was asked for, the user name is cached so later
                // requests for this key reuse it.
                userMap.put(key, credentials.getUser());
            }
            if (passwordItem != null) {
                String inputPassword = credentials.getPassword();
                passwordItem.setValue(inputPassword.toCharArray());
                // The password is cached as a String under the same key as the user.
                passwordMap.put(key, inputPassword); // cache Password
            }

            return true;
        } else {
            // user/password not visible -> special prompting
            final List<CredentialItem> itemList = new ArrayList<CredentialItem>();
            // Copied into a mutable list so items answered from the cache can be removed with the
            // iterator.
            itemList.addAll(Arrays.asList(items));

            Iterator<CredentialItem> iter = itemList.iterator();
            Map<String, Object> valueMap = othersMap.get(key);
            if (valueMap != null) { // cached
                while (iter.hasNext()) {
                    CredentialItem ci = iter.next();
                    String otherTypeKey = getOtherTypeKey(ci);
                    Object value = valueMap.get(otherTypeKey);
                    // Items with no cached value stay in the list and are prompted for; an
                    // InformationalMessage was cached with its prompt text, so once shown it is
                    // removed here and not shown again.
                    if (value != null) {
                        // recall the value
                        setValue(ci, value);
                        iter.remove();
                    }
                }
            } else {
                // On the first request for a key, an empty map is registered so answers given
                // below are stored for later calls.
                valueMap = new HashMap<String, Object>();
                othersMap.put(key, valueMap);
            }

            if (itemList.isEmpty()) {
                return true;
            }

            // A one-element array lets the Runnable hand back its result; syncExec blocks until
            // the dialog on the UI thread has closed.
            final boolean[] result = new boolean[1];
            Display.getDefault().syncExec(new Runnable() {

                @Override
                public void run() {
                    Shell shell = DisplayUtils.getDefaultShell();
                    if (itemList.size() == 1) {
                        // Single message or Prompt to user (question or message)
                        result[0] = getSingleSpecial(shell, uri, itemList.get(0));
                    } else {
                        // multiple stuff (e.g. more than question at once or others)
                        result[0] = getMultiSpecial(shell, uri, itemList.toArray(new CredentialItem[itemList.size()]));
                    }

                }
            });

            // Values are cached only when the prompt succeeded, so the same question is not asked
            // again for this key.
            if (result[0]) {
                // Only items that were prompted for are left in the list, so cached answers are
                // not rewritten.
                for (CredentialItem item : itemList) {
                    Object value = getValue(item);
                    String otherKey = getOtherTypeKey(item);
                    valueMap.put(otherKey, value);
                }
            }

            return result[0];
        }

    }

    /**
     * An informational message yields its prompt text, giving it a non-null cache entry; an item
     * of any other kind yields null, so it is never cached.
     */
    private Object getValue(CredentialItem item) throws UnsupportedCredentialItem {
        Object retValue = null;
        if (item instanceof CredentialItem.StringType) {
            retValue = ((CredentialItem.StringType) item).getValue();
        } else if (item instanceof CredentialItem.CharArrayType) {
            retValue = ((CredentialItem.CharArrayType) item).getValue();
        } else if (item instanceof CredentialItem.YesNoType) {
            retValue = ((CredentialItem.YesNoType) item).getValue();
        } else if (item instanceof CredentialItem.InformationalMessage) {
            retValue = item.getPromptText();
        }

        return retValue;
    }

    /**
     * The casts match what getValue stored, because the cache key includes the item's class name.
     */
    private void setValue(CredentialItem item, Object value) {
        if (item instanceof CredentialItem.StringType) {
            ((CredentialItem.StringType) item).setValue((String) value);
        } else if (item instanceof CredentialItem.CharArrayType) {
            ((CredentialItem.CharArrayType) item).setValue((char[]) value);
        } else if (item instanceof CredentialItem.YesNoType) {
            ((CredentialItem.YesNoType) item).setValue((Boolean) value);
        }
    }

    private String getOtherTypeKey(CredentialItem item) {
        // For a plain YesNoType with prompt "Continue?" the key is
        // "org.eclipse.jgit.transport.CredentialItem$YesNoType/Continue?".
        return item.getClass().getName() + "/" + item.getPromptText();
    }

    private String getKey(URIish uri) {
        // A null URI maps to the empty-string key, so all null-URI requests share one cache entry.
        String key = "";
        if (uri != null) {
            key = GitCredentialProviderFactory.getCredentialKey(uri);
        }
        return key;
    }

    @Override
    public void reset(URIish uri) {
        // When both uri and lastUriused are null the caches keep their entries, but the
        // constructor defaults below are still cleared.
        String key = null;
        if (uri != null) {
            clearSecuredCredentials(uri);
            key = getKey(uri);
        } else if (lastUriused != null) {
            clearSecuredCredentials(lastUriused);
            key = getKey(lastUriused);
        }
        if (key != null) {
            userMap.remove(key);
            passwordMap.remove(key);
            othersMap.remove(key);
        }
        // disable using first cached defaults
        userOrigin = null;
        passwordOrigin = null;
    }

    /**
     * The secure store is cleared only when it holds credentials for this URI.
     */
    public void clearSecuredCredentials(URIish uri) {
        // clear secured credentials
        UserPasswordCredentials credentials = SecureStoreUtils.getCredentials(uri);
        if (credentials != null) {
            SecureStoreUtils.clearCredentials(uri);
        }
    }

    /**
     * Unlike reset, this leaves the constructor defaults, the resetPassword flag and the secure
     * store as they are.
     */
    public void clearCache() {
        userMap.clear();
        passwordMap.clear();
        othersMap.clear();
    }

    private boolean getSingleSpecial(Shell shell, URIish uri, CredentialItem item) {
        // return true, if item set.
        if (item instanceof CredentialItem.InformationalMessage) {
            MessageDialog.openInformation(shell, UIText.EGitCredentialsProvider_information, item.getPromptText());
            return true;
        } else if (item instanceof CredentialItem.YesNoType) {
            CredentialItem.YesNoType yesNoItem = (CredentialItem.YesNoType) item;
            // labels and resultIDs are parallel arrays: open returns the pressed button's index,
            // e.g. 1 maps to NO_ID, which sets the item to false and returns true.
            String[] labels = { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL, IDialogConstants.CANCEL_LABEL };
            int[] resultIDs = { IDialogConstants.YES_ID, IDialogConstants.NO_ID, IDialogConstants.CANCEL_ID };

            MessageDialog dialog = new MessageDialog(shell, UIText.EGitCredentialsProvider_question, null,
                    item.getPromptText(), MessageDialog.QUESTION_WITH_CANCEL, labels, 0);
            dialog.setBlockOnOpen(true);
            int r = dialog.open();
            // A negative index, as when the dialog is closed without pressing a button, counts as
            // cancel.
            if (r < 0) {
                return false;
            }
            switch (resultIDs[r]) {
            case IDialogConstants.YES_ID:
                yesNoItem.setValue(true);
                return true;
            case IDialogConstants.NO_ID:
                yesNoItem.setValue(false);
                return true;
            default: // ABORT == cancel
                return false;
            }
        } else {
            // String and char-array items are prompted through the generic dialog.
            return getMultiSpecial(shell, uri, item);
        }
    }

    /**
     * Returns true only when the dialog ends with OK; get then reads the items' values to cache
     * them.
     */
    private boolean getMultiSpecial(Shell shell, URIish uri, CredentialItem... items) {
        CustomPromptDialog dialog = new CustomPromptDialog(shell, uri, UIText.EGitCredentialsProvider_information, items);
        dialog.setBlockOnOpen(true);
        int r = dialog.open();
        if (r == IDialogConstants.OK_ID) {
            return true;
        }
        return false;
    }

    /**
     * The secure store is read on the display thread; the AtomicReference carries the result out
     * of the Runnable.
     */
    private UserPasswordCredentials getStoredCredentials(final URIish uri) {
        final AtomicReference<UserPasswordCredentials> aRef = new AtomicReference<UserPasswordCredentials>(null);
        Display.getDefault().syncExec(new Runnable() {

            @Override
            public void run() {
                aRef.set(SecureStoreUtils.getCredentials(uri));
            }
        });
        return aRef.get();
    }

    /**
     * Opens the LoginService dialog on the UI thread and blocks until it closes; get treats a null
     * result as failure.
     */
    protected UserPasswordCredentials getCredentials(final URIish uri, final String initUser) {
        final AtomicReference<UserPasswordCredentials> aRef = new AtomicReference<UserPasswordCredentials>();
        Display.getDefault().syncExec(new Runnable() {

            @Override
            public void run() {
                Shell shell = DisplayUtils.getDefaultShell();
                aRef.set(LoginService.login(shell, uri));
            }
        });
        return aRef.get();
    }

    public void resetPassword() {
        resetPassword = true;
    }

    /**
     * used to pre fill in the auth dialog
     */
    public void resetUserOrigin(String userName, String password) {
        // These defaults apply only to keys with no cached entry, and reset clears them again.
        this.userOrigin = userName;
        this.passwordOrigin = password;
    }

}
