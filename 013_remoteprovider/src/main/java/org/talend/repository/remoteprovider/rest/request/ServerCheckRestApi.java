/*
 * Finds out a server's type by sending an authenticated GET to remoteService/type and mapping the
 * returned text to TAC or TIC. A token-mode repository context sends the password as a bearer
 * token; otherwise the user id and password go as basic auth. Any other answer or failure reaches
 * the caller as a RestException.
 */
package org.talend.repository.remoteprovider.rest.request;

import java.util.HashMap;
import java.util.Map;

import org.talend.commons.CommonsPlugin;
import org.talend.core.context.Context;
import org.talend.core.context.RepositoryContext;
import org.talend.core.runtime.CoreRuntimePlugin;
import org.talend.repository.remoteprovider.EncryptionHelper;
import org.talend.repository.remoteprovider.i18n.Messages;
import org.talend.repository.remoteprovider.rest.RestException;
import org.talend.repository.remoteprovider.rest.RestUtil;

public class ServerCheckRestApi implements IServerCheckRestApi {

    public ServerCheckRestApi() {
    }

    @Override
    public EServerType getServerType(String baseServerUrl, String userId, String password) throws RestException {
        // Under JUnit, a null URL returns TAC at once without any request.
        if (baseServerUrl == null && CommonsPlugin.isJUnitTest()) {
            return EServerType.TAC;
        }
        EServerType serverType = null;
        try {
            // 0. Prepare request URL
            String requestBaseUrl = baseServerUrl;
            String resUrl = "remoteService/type";
            String requestUrl = RestUtil.createResourceUrl(requestBaseUrl, resUrl);
            // 1. Auth
            Map<String, Object> requestHeaders = new HashMap<String, Object>();
            RepositoryContext repCtx = getRepositoryContext();
            // Basic auth sends the base64 of userId:password; for example, user a and password b
            // encode a:b, and a null part becomes the text null.
            String up = userId + ":" + password;
            // A null context falls through to basic auth.
            if (repCtx != null && repCtx.isToken()) {
                requestHeaders.put("Authorization", "Bearer " + password);
            } else {
                // basic auth
                requestHeaders.put("Authorization", "Basic " + EncryptionHelper.encode64(up.getBytes()));
            }
            // 2. Prepare request bodys
            // 3. Do request.
            Map<String, Object> requestBodys = null;
            String serverTypeStr = RestUtil.getResponse(requestUrl, requestHeaders, requestBodys, RestUtil.RequestType.GET);
            // Matching is by exact, case-sensitive enum name: a body of TIC gives TIC, while tic,
            // an empty body or TAC_SVLT all go to the error branch.
            if (EServerType.TAC.toString().equals(serverTypeStr)) {
                serverType = EServerType.TAC;
            } else if (EServerType.TIC.toString().equals(serverTypeStr)) {
                serverType = EServerType.TIC;
            } else {
                // The server's text is kept as the cause, so the raised error shows both the
                // check-URL message and what came back.
                Exception ex = new RestException(Messages.getString("ServerCheckRestApi.messageFromServer", serverTypeStr)); //$NON-NLS-1$
                throw new RestException(Messages.getString("ServerCheckRestApi.wrongServerTypeAndCheckUrl") //$NON-NLS-1$
                        , ex);
            }
        } catch (RestException e) {
            // Rethrown unchanged so the server-type error above is not wrapped a second time.
            throw e;
        } catch (Exception e) {
            throw new RestException(e);
        }

        return serverType;
    }

    /**
     * Reads the repositoryContext property of the core runtime context; getServerType treats a
     * null result as basic auth.
     */
    public RepositoryContext getRepositoryContext() {
        CoreRuntimePlugin corePlugin = CoreRuntimePlugin.getInstance();
        Context ctx = corePlugin.getContext();
        RepositoryContext repCtx = (RepositoryContext) ctx.getProperty("repositoryContext"); //$NON-NLS-1$
        return repCtx;
    }
}
