// Stand-in for the host's cloud sign-on token: the access and refresh tokens read from the JSON answer of the
// token url, and the data center they belong to.
package org.talend.signon.util;

import org.json.JSONObject;

public class TokenMode {

    private String accessToken;

    private String refreshToken;

    private String dataCenter;

    public static TokenMode parseFromJson(String json, String dataCenter) {
        JSONObject object = new JSONObject(json);
        TokenMode token = new TokenMode();
        token.accessToken = object.optString("access_token", null); //$NON-NLS-1$
        token.refreshToken = object.optString("refresh_token", null); //$NON-NLS-1$
        token.dataCenter = dataCenter;
        return token;
    }

    public String getAccessToken() {
        return this.accessToken;
    }

    public String getRefreshToken() {
        return this.refreshToken;
    }

    public String getDataCenter() {
        return this.dataCenter;
    }
}
