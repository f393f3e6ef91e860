/*
 * Holds a login and password, or an OTP marker with neither, and turns itself into the encoded
 * form built by UserAuthenticationInfoHelper.
 */
package org.talend.repository.remoteprovider;

public class UserAuthenticationInfo {

    private String login;

    private String passwd;

    private boolean otp; // one time password

    /**
     * Shared OTP instance whose login and password are null; it encodes to the plain marker
     * string.
     */
    public static UserAuthenticationInfo OTPUserAuthenticationInfo = new UserAuthenticationInfo(true);

    public UserAuthenticationInfo(String login, String passwd) {
        this(false);
        this.login = login;
        this.passwd = passwd;
    }

    public UserAuthenticationInfo(boolean otp) {
        this.otp = otp;
    }

    public String getLogin() {
        return this.login;
    }

    public String getPasswd() {
        return this.passwd;
    }

    public boolean isOtp() {
        return otp;
    }

    public String toAuthenticationInfo() {
        return UserAuthenticationInfoHelper.toAuthenticationInfo(this);
    }

    /**
     * Returns the encoded authentication string, not a readable description.
     */
    @Override
    public String toString() {
        return toAuthenticationInfo();
    }

}
