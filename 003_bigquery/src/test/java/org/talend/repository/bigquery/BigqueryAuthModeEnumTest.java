/*
 * Checks the BigQuery authentication mode enum and the OAuth authorization exception through their
 * public methods only. The tests cover the lookup rules that a combo relies on: labels follow
 * declaration order, name lookup ignores case, label lookup is exact, null finds nothing, and the
 * OrDefault variants fall back to the given value. The last test checks that the exception keeps
 * its URL and message.
 */
package org.talend.repository.bigquery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class BigqueryAuthModeEnumTest {

    /** The job: a combo shows the labels in declaration order and maps the chosen index back to the mode. */
    @Test
    void comboLabelsMapBackToTheModes() {
        String[] labels = BigqueryAuthModeEnum.getDisplayValues();
        assertEquals("Service account", labels[0]);
        // Index i of the labels must give constant i of values(), so a combo's selected index maps
        // to a mode; reordering the display values breaks this.
        for (int i = 0; i < labels.length; i++) {
            assertSame(BigqueryAuthModeEnum.values()[i], BigqueryAuthModeEnum.getByValue(labels[i]));
        }
        assertSame(BigqueryAuthModeEnum.SERVICEACCOUNT, BigqueryAuthModeEnum.getDefault());
    }

    @Test
    void nameMatchesIgnoringCaseWhileLabelMustMatchExactly() {
        assertSame(BigqueryAuthModeEnum.OAUTH, BigqueryAuthModeEnum.getByName("oauth"));
        // The lowercased label of TOKEN finds nothing, while the previous line found OAUTH by its
        // name in lowercase.
        assertNull(BigqueryAuthModeEnum.getByValue("oauth access token"));
        assertSame(BigqueryAuthModeEnum.TOKEN, BigqueryAuthModeEnum.getByValue("OAuth Access Token"));
        assertNull(BigqueryAuthModeEnum.getByName(null));
        assertNull(BigqueryAuthModeEnum.getByValue(null));
    }

    @Test
    void unknownOrNullFallsBackToTheGivenDefault() {
        // "KERBEROS" names no constant, so the fallback TOKEN comes back; on the next line,
        // "OAuth" matches OAUTH ignoring case and beats the fallback.
        assertSame(BigqueryAuthModeEnum.TOKEN, BigqueryAuthModeEnum.getByNameOrDefault("KERBEROS", BigqueryAuthModeEnum.TOKEN));
        assertSame(BigqueryAuthModeEnum.OAUTH, BigqueryAuthModeEnum.getByNameOrDefault("OAuth", BigqueryAuthModeEnum.TOKEN));
        assertSame(BigqueryAuthModeEnum.SERVICEACCOUNT,
                BigqueryAuthModeEnum.getByValueOrDefault(null, BigqueryAuthModeEnum.getDefault()));
        // A null fallback is returned as it is, so the OrDefault lookups can still yield null.
        assertNull(BigqueryAuthModeEnum.getByValueOrDefault("nothing", null));
    }

    /** The second job: the exception carries the URL the user must open. */
    @Test
    void authorizationRequiredCarriesTheUrlToOpen() {
        Exception e = new BigQueryOAuthAuthorizationRequiredException("https://accounts.example/auth?x=1");
        assertEquals("https://accounts.example/auth?x=1", ((BigQueryOAuthAuthorizationRequiredException) e).getAuthorizeUrl());
        assertEquals("OAuth authorization required for BigQuery", e.getMessage());
    }
}
