/*
 * Creates and caches one client per server URL. getInstance lazily builds the single factory,
 * which reads a forced client type from a system property, and rechecks the proxy on each call.
 * getClient looks up the cached client by URL. On a miss it takes the server type, forced or
 * probed with the user's credentials, builds the matching client and caches it. Each returned TIC
 * client has its authorization type refreshed from the current repository context, and clean
 * closes and forgets every cached client.
 */
package org.talend.repository.remoteprovider.client;

import java.util.HashMap;
import java.util.Map;

import org.talend.commons.exception.ClientException;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.utils.network.TalendProxySelector;
import org.talend.core.CorePlugin;
import org.talend.core.context.Context;
import org.talend.core.context.RepositoryContext;
import org.talend.core.runtime.CoreRuntimePlugin;
import org.talend.repository.remoteprovider.AdministratorClient;
import org.talend.repository.remoteprovider.AdministratorClientServlet;
import org.talend.repository.remoteprovider.rest.RestException;
import org.talend.repository.remoteprovider.rest.request.AbsCommonRestApi;
import org.talend.repository.remoteprovider.rest.request.ICommonRestApi;
import org.talend.repository.remoteprovider.rest.request.IServerCheckRestApi;
import org.talend.repository.remoteprovider.rest.request.ServerCheckRestApi;
import org.talend.repository.remoteprovider.rest.request.TicRestApi;

public class ClientFactory {
    
    public static final String TYPE_TAC_SVLT = "tacServlet";

    /**
     * Null means no forced type, so getClient probes the server.
     */
    private IServerCheckRestApi.EServerType customizedClientType;

    private static ClientFactory instance;

    /**
     * Keyed only by URL: a later call with the same URL but other credentials gets the cached
     * client.
     */
    private Map<String, IClient> clientMap = new HashMap<String, IClient>();
    
    private boolean storeCredentials;
    
    private ClientFactory(){
        checkClientType();
    }
    
    /**
     * Reads the customized client type from the system property.
     */
    void checkClientType() {
        // Accepted values, ignoring case, are "tacServlet", "TIC" and "TAC"; for example "tic"
        // selects TIC. An unknown value is logged and leaves the field null.
        String clientType = System.getProperty("internal.studio.client.type");
        customizedClientType = null;
        if (clientType != null && !clientType.isEmpty()) {
            if (TYPE_TAC_SVLT.equalsIgnoreCase(clientType)) {
                customizedClientType = IServerCheckRestApi.EServerType.TAC_SVLT;
            } else if (IServerCheckRestApi.EServerType.TIC.name().equalsIgnoreCase(clientType)) {
                customizedClientType = IServerCheckRestApi.EServerType.TIC;
            } else if (IServerCheckRestApi.EServerType.TAC.name().equalsIgnoreCase(clientType)) {
                customizedClientType = IServerCheckRestApi.EServerType.TAC;
            } else {
                ExceptionHandler.process(new Exception("Don't support the customized client type: " + clientType));
            }
        }
    }
    
    public static ClientFactory getInstance(){
        if (instance == null) {
            instance = new ClientFactory();
        }
        // The proxy check runs on every call, not just at creation.
        TalendProxySelector.checkProxy();
        return instance;
    }
    
    public IClient getClient() throws ClientException{
    	Context ctx = CorePlugin.getContext();
        RepositoryContext repositoryContext = (RepositoryContext) ctx
                .getProperty("repositoryContext");
        // Uses the "url" field of the repository context as the server address, then the context
        // user's login and clear password.
        String adminUrl = (String) repositoryContext.getFields().get("url");
        return getClient(adminUrl);
    }
    
    public IClient getClient(String url) throws ClientException{
        RepositoryContext repCtx = getRepositoryContext();
        
        return getClient(url, repCtx.getUser().getLogin(), repCtx.getClearPassword());
    }
    
    public IClient getClient(String url, String user, String password) throws ClientException{
        try{
            IClient client = clientMap.get(url);
            if(client!=null){
                updateClient(client);
                return client;
            }

            IServerCheckRestApi.EServerType serverType = null;
            
            // The credentials are used only when probing; with a forced type they are ignored.
            if (customizedClientType == null) {
                getRepositoryContext();
                serverType = getServerType(url, user, password);
            } else {
                serverType = customizedClientType;
            }
            
            switch (serverType) {
                case TAC_SVLT:
                    client = createTacServletClient(url);
                    break;
                case TAC:
                    client = createTacClient(url);
                    break;
                case TIC:
                    client = createTicClient(url);
                    break;
                default:
                    throw new RestException("Unsupport server type: " + serverType.toString());
            }
            
            // The client is cached before the update, so a later call returns it even if updating
            // throws.
            clientMap.put(url, client);
            
            updateClient(client);
            
            return client;
        }
        catch(RestException e){
            // REST failures, including the unsupported-type case, become a ClientException
            // carrying the HTTP code.
            throw new ClientException(e.getHttpCode(), e);
        }
    }
    
    /**
     * Probes the server with a fresh ServerCheckRestApi on each call; no result is cached here.
     */
    public IServerCheckRestApi.EServerType getServerType(String url, String user, String password) throws ClientException{
        try {
            ServerCheckRestApi checkApi = new ServerCheckRestApi();
            return checkApi.getServerType(url, user, password);
        } catch (RestException e) {
            throw new ClientException(e.getHttpCode(), e);
        }
    }
    
    /**
     * Updates the authorization type of the TIC REST API.
     */
    private void updateClient(IClient client) throws ClientException {
        // Non-TIC clients, and TIC clients without a TicRestApi, are left unchanged; token mode in
        // the context selects token, otherwise user and password.
        if (client != null && client instanceof TicClient) {
            TicClient ticClient = (TicClient) client;
            ICommonRestApi restApi = ticClient.getRestApi();
            if (restApi != null && restApi instanceof TicRestApi) {
                TicRestApi ticRestApi = (TicRestApi) restApi;
                RepositoryContext repCtx = getRepositoryContext();
                ticRestApi.setAuthorizationType(repCtx.isToken()? AbsCommonRestApi.AuthorizationType.token : AbsCommonRestApi.AuthorizationType.userPassword);
            }
        }
    }

    private ITacClient createTacClient(String url) throws ClientException {
        return new AdministratorClient(url);
    }

    @Deprecated
    private ITacClient createTacServletClient(String url) throws ClientException {
        return new AdministratorClientServlet(url);
    }

    private ITicClient createTicClient(String url) throws ClientException {
        return new TicClient(url);
    }
    
    public void clean() {
        // A failing close is logged and the loop goes on, so every client is tried before the map
        // is cleared.
        for (IClient client : clientMap.values()) {
            try {
                client.close();
            } catch (Exception e) {
                ExceptionHandler.process(e);
            }
        }
        clientMap.clear();
    }

    public RepositoryContext getRepositoryContext() {
        Context ctx = CoreRuntimePlugin.getInstance().getContext();
        RepositoryContext repCtx = (RepositoryContext) ctx
                .getProperty("repositoryContext");
        return repCtx;
    }
    
    /**
     * Returns the flag last set by setStoreCredentials, which is false until then; the factory
     * only holds it.
     */
    public boolean storeCredentialInStudio() {
        return storeCredentials;
    }
    
    public void setStoreCredentials(boolean storeCredentials) {
      this.storeCredentials = storeCredentials;
  }
    

}
