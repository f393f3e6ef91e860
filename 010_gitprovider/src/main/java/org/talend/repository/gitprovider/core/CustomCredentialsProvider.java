/*
 * Supplies JGit with a username and password for a Git transport, reusing a password kept in a
 * static map for as long as the same user keeps being requested. The constructor compares its user
 * with the static last user: on a match it takes the stored password, otherwise it clears the map.
 * get fills Username and Password items straight from the fields. For a single other item, or for
 * a missing password, it falls back to processCredentialItem, which tries the stored map, then the
 * git.passphrase system property, then a masked input dialog run on the display thread.
 * resetStoredValues and reset clear the map and flag the next get to drop its password field.
 */
package org.talend.repository.gitprovider.core;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jgit.errors.UnsupportedCredentialItem;
import org.eclipse.jgit.transport.CredentialItem;
import org.eclipse.jgit.transport.CredentialsProvider;
import org.eclipse.jgit.transport.URIish;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.talend.commons.CommonsPlugin;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.ui.gmf.util.DisplayUtils;
import org.talend.commons.ui.runtime.CommonUIPlugin;
import org.talend.repository.gitprovider.utils.GITUtil;

public class CustomCredentialsProvider extends CredentialsProvider {

    private String user;

    private String password;

    /**
     * Shared by every instance and keyed by the credential item's class name, so each item class
     * has one entry; it is cleared whenever a provider is built for a different user.
     */
    private static Map<String, String> storedValues = new HashMap<String, String>();

    /**
     * User given to the last constructor call; the next constructor compares against it to choose
     * between reusing and clearing storedValues.
     */
    private static String lastUser;

    /**
     * Static flag set by resetStoredValues when a password had been stored; every constructor
     * clears it, and the next get that runs while cancelledInDialog is unset nulls its password
     * and clears it too.
     */
    private static boolean passwordReset;

    /**
     * Set once a prompt is cancelled; from then on get ignores passwordReset and keeps storing the
     * current password.
     */
    private boolean cancelledInDialog;

    public CustomCredentialsProvider(String user, String password) {
        super();
        this.user = user;
        this.password = password;
        passwordReset = false;
        boolean sameUser = true;
        // Example: building a provider for user "a" twice keeps the map, so the second instance's
        // password is replaced by the one stored earlier; building one for "b" next clears the map
        // and makes "b" the last user.
        if (lastUser != null && lastUser.equals(user)) {
            // reuse the password stored for the same user
            if (storedValues.containsKey(CredentialItem.Password.class.getName())) {
                this.password = storedValues.get(CredentialItem.Password.class.getName());
            }
        } else {
            sameUser = false;
            lastUser = user;
            storedValues.clear();
        }
        // The debug output compares the password argument with the field, which shows whether a
        // stored value replaced it.
        if (CommonsPlugin.isDebugMode()) {
            System.out.printf("\n*** GIT	> %s(...) %s\n", getClass().getSimpleName(), GITUtil.getTimeWithMillisecond());
            System.out.printf("	> 1. Is user equal: %s\n", sameUser);
            System.out.printf("	> 2. Is password equal: %s\n", StringUtils.equals(password, this.password));
            System.out.printf("	> 3. Can get user: %s\n", this.user != null);
            System.out.printf("	> 4. Can get password: %s\n", this.password != null);
        }
    }

    @Override
    public boolean isInteractive() {
        return true;
    }

    /**
     * Clears the stored values and marks the password for reset if one was stored.
     */
    public void resetStoredValues() {
        // Checked before clearing, because the reset flag only matters when a password had been
        // kept; an empty map leaves the flag untouched.
        if (storedValues.containsKey(CredentialItem.Password.class.getName())) {
            passwordReset = true;
        }

        storedValues.clear();
    }

    @Override
    public boolean supports(CredentialItem... items) {
        // Accepts only StringType, Username and Password items, and an empty array returns true;
        // any other kind, such as YesNoType, makes the whole request unsupported.
        for (CredentialItem i : items) {
            if (i instanceof CredentialItem.StringType) {
                continue;
            }
            if (i instanceof CredentialItem.Username) {
                continue;
            }
            if (i instanceof CredentialItem.Password) {
                continue;
            }
            return false;
        }

        return true;
    }

    @Override
    public boolean get(URIish uri, CredentialItem... items) throws UnsupportedCredentialItem {
        // A request for nothing counts as success.
        if (items.length == 0) {
            return true;
        }
        CredentialItem.Username userItem = null;
        CredentialItem.Password passwordItem = null;
        boolean hasOteherItem = false;
        // Only the last Username and the last Password in the array are kept; any other kind sets
        // the flag that routes the request to the single-item path below.
        for (CredentialItem i : items) {
            if (i instanceof CredentialItem.Username) {
                userItem = (CredentialItem.Username) i;
            } else if (i instanceof CredentialItem.Password) {
                passwordItem = (CredentialItem.Password) i;
            } else {
                hasOteherItem = true;
            }
        }

        // A pending reset drops this instance's password so it is looked up or prompted for again;
        // otherwise a non-empty password is remembered for later providers of the same user.
        if (passwordReset && !cancelledInDialog) {
            password = null;
            passwordReset = false;
        } else if (StringUtils.isNotEmpty(password)) {
            storedValues.put(CredentialItem.Password.class.getName(), password);
        }

        if (!hasOteherItem) {
            if (userItem != null || passwordItem != null) {
                // Without a user, plain user/password requests fail at once instead of prompting.
                if (StringUtils.isEmpty(user)) {
                    return false;
                }

                if (userItem != null) {
                    userItem.setValue(user);
                }

                if (passwordItem != null) {
                    if (user != null) {
                        if (password != null && StringUtils.isNotEmpty(password)) {
                            // set stored password directly if have
                            passwordItem.setValue(password.toCharArray());
                        } else {
                            // No usable password: the lookup chain decides, possibly by prompting,
                            // and its result is returned as is.
                            return this.processCredentialItem(uri, passwordItem);
                        }
                    }
                }

                return true;
            }
        }

        boolean result;
        // Reached when a StringType, YesNo or other item was present; only a lone item, such as a
        // single passphrase prompt, is handled, while mixed arrays are logged and refused.
        if (items.length == 1) {
            result = this.processCredentialItem(uri, items[0]);
        } else {
            ExceptionHandler.log("Multiple credential not supported");
            result = false;
        }

        return result;
    }

    /**
     * Synchronized because it reads and writes the password field through the dialog path; YesNo
     * questions are answered yes without asking.
     */
    private synchronized boolean processCredentialItem(final URIish uri, final CredentialItem item) {
        if (item instanceof CredentialItem.YesNoType) {
            ((CredentialItem.YesNoType) item).setValue(true);
            return true;
        }

        final boolean passItem = item instanceof CredentialItem.Password;

        final boolean strItem = item instanceof CredentialItem.StringType;

        // Lookup order for Password and StringType items: the stored map under the item's class
        // name, then the git.passphrase property, then a dialog; every other kind returns false.
        if (passItem || strItem) {
            if (storedValues.containsKey(item.getClass().getName())) {
                if (strItem) {
                    ((CredentialItem.StringType) item).setValue(storedValues.get(item.getClass().getName()));
                } else {
                    ((CredentialItem.Password) item).setValue(storedValues.get(item.getClass().getName()).toCharArray());
                }
                return true;
            }

            // Honor a password in git.passphrase system property, if set.
            String passphrase = System.getProperty("git.passphrase");
            if (passphrase != null) {
                if (strItem) {
                    ((CredentialItem.StringType) item).setValue(passphrase);
                } else {
                    ((CredentialItem.Password) item).setValue(passphrase.toCharArray());
                }
                return true;
            }

            // only prompt when a UI is available
            if (!CommonUIPlugin.isFullyHeadless()) {
                // The one-element array carries the dialog result out of the runnable; syncExec
                // blocks until the UI thread has run it, so the read below sees the value.
                final boolean[] result = new boolean[1];
                DisplayUtils.getDisplay().syncExec(new Runnable() {

                    @Override
                    public void run() {
                        Shell shell = DisplayUtils.getDisplay().getActiveShell();
                        result[0] = getSingleSpecial(shell, uri, item, strItem);
                    }
                });
                return result[0];
            }

        }

        return false;
    }

    /**
     * Pre-fills the dialog with the item's current value, or an empty field if it has none; on OK
     * the entered text becomes the password field, is stored and is set on the item.
     */
    private boolean getSingleSpecial(Shell shell, URIish uri, CredentialItem item, boolean strItem) {
        String value = "";

        if (strItem) {
            if (((CredentialItem.StringType) item).getValue() != null) {
                value = ((CredentialItem.StringType) item).getValue();
            }
        } else {
            if (((CredentialItem.Password) item).getValue() != null) {
                value = new String(((CredentialItem.Password) item).getValue());
            }
        }

        // Cleared first, so the item is set from an empty password rather than an earlier one when
        // the dialog is cancelled.
        password = "";
        PasswordDialog dialog = new PasswordDialog(shell, "Git credentials", item.getPromptText(), value, null);
        dialog.setBlockOnOpen(true);

        int r = dialog.open();
        if (r == Dialog.OK) {
            password = dialog.getValue();

            setPasswordValue(item, strItem);
            return true;
        }
        cancelledInDialog = true;
        setPasswordValue(item, strItem);
        return false;

    }

    /**
     * set item value with the password field and store it.
     *
     * @param item
     * @param strItem
     */
    private void setPasswordValue(CredentialItem item, boolean strItem) {
        // Guards against a null password so that toCharArray below cannot fail.
        if (password == null) {
            password = "";
        }
        // Stored under the item's concrete class name, where processCredentialItem looks first for
        // the next item of the same class.
        storedValues.put(item.getClass().getName(), password);
        if (strItem) {
            ((CredentialItem.StringType) item).setValue(password);
        } else {
            ((CredentialItem.Password) item).setValue(password.toCharArray());
        }
    }

    /**
     * Input dialog whose text field hides the typed characters.
     */
    public class PasswordDialog extends InputDialog {

        public PasswordDialog(Shell parentShell, String dialogTitle, String dialogMessage, String initialValue,
                IInputValidator validator) {
            super(parentShell, dialogTitle, dialogMessage, initialValue, validator);
        }

        /*
         * (non-Javadoc)
         *
         * @see org.eclipse.jface.dialogs.InputDialog#getInputTextStyle()
         */
        @Override
        protected int getInputTextStyle() {
            return super.getInputTextStyle() | SWT.PASSWORD;
        }
    }

    /**
     * Static, so it reports the user of the last construction across all instances.
     */
    public static String getLastUser() {
        return lastUser;
    }

    @Override
    public void reset(URIish uri) {
        super.reset(uri);
        // when change global password, need to reset all value.
        resetStoredValues();
    }
}
