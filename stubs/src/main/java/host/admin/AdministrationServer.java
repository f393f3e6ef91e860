// Stand-in for the administration server of the remote projects: a small HTTP server on this machine that speaks
// its REST protocol under <url>/remoteService/ and keeps its state (users, projects, authorizations, sessions,
// locks, settings) in the file admin-state.json of its own data folder. Branches and tags are made in the git
// repository of the project with JGit. Its licence endpoint always refuses: there is no licence here.
package host.admin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;
import org.eclipse.jgit.api.Git;
import org.json.JSONArray;
import org.json.JSONObject;
import org.talend.model.tac.admin.AdminFactory;
import org.talend.model.tac.admin.Configuration;
import org.talend.model.tac.admin.Project;
import org.talend.model.tac.admin.ProjectReference;
import org.talend.model.tac.admin.User;
import org.talend.model.tac.admin.UserProjectAuthorization;
import org.talend.model.tac.admin.UserProjectAuthorizationType;
import org.talend.utils.security.StudioEncryption;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class AdministrationServer {

    /** The file of the state, in the data folder. */
    public static final String STATE_FILE = "admin-state.json"; //$NON-NLS-1$

    private static final String SERVICE = "/remoteService/"; //$NON-NLS-1$

    private final File dataFolder;

    private final String webapp;

    private HttpServer server;

    private final AtomicLong nextSession = new AtomicLong(System.currentTimeMillis() % 100000);

    /**
     * @param dataFolder where admin-state.json is read and written (an empty state when it is missing)
     * @param webapp the first path segment of the url, e.g. "tac"
     */
    public AdministrationServer(File dataFolder, String webapp) {
        this.dataFolder = dataFolder;
        this.webapp = webapp;
    }

    /**
     * Starts listening on 127.0.0.1 at the port (0 takes a free one); returns the url to give at the login.
     */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0); //$NON-NLS-1$
        server.createContext("/" + webapp + "/", this::handle); //$NON-NLS-1$ //$NON-NLS-2$
        server.start();
        return getUrl();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + webapp; //$NON-NLS-1$ //$NON-NLS-2$
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Arguments: the data folder, the port (the setting adminserver.port, 0 by default) and the web application name.
     */
    public static void main(String[] args) throws IOException {
        File folder = new File(args.length > 0 ? args[0] : "admin-data"); //$NON-NLS-1$
        int port = args.length > 1 ? Integer.parseInt(args[1]) : Integer.getInteger("adminserver.port", 0); //$NON-NLS-1$
        String url = new AdministrationServer(folder, args.length > 2 ? args[2] : "tac").start(port); //$NON-NLS-1$
        System.out.println("Administration server at " + url); //$NON-NLS-1$
    }

    // ---------------------------------------------------------------- state

    private synchronized JSONObject load() throws IOException {
        File file = new File(dataFolder, STATE_FILE);
        JSONObject state = file.exists() ? new JSONObject(Files.readString(file.toPath())) : new JSONObject();
        for (String key : new String[] { "users", "projects", "sessions", "locks", "warnings" }) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
            if (!state.has(key)) {
                state.put(key, new JSONArray());
            }
        }
        for (String key : new String[] { "configuration", "repositories" }) { //$NON-NLS-1$ //$NON-NLS-2$
            if (!state.has(key)) {
                state.put(key, new JSONObject());
            }
        }
        return state;
    }

    private synchronized void save(JSONObject state) throws IOException {
        dataFolder.mkdirs();
        Files.writeString(new File(dataFolder, STATE_FILE).toPath(), state.toString(2));
    }

    private static JSONObject find(JSONArray array, String key, Object value) {
        for (int i = 0; i < array.length(); i++) {
            JSONObject one = array.getJSONObject(i);
            if (value != null && value.toString().equals(one.opt(key) == null ? null : one.opt(key).toString())) {
                return one;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- HTTP

    /** An answer other than 200, with the business error of the protocol. */
    private static class Refusal extends Exception {

        private static final long serialVersionUID = 1L;

        final int status;

        final String code;

        Refusal(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String answer;
        try {
            String path = exchange.getRequestURI().getPath();
            int start = path.indexOf(SERVICE);
            if (start < 0) {
                throw new Refusal(404, null, "Not found"); //$NON-NLS-1$
            }
            String body;
            try (InputStream in = exchange.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            synchronized (this) {
                answer = serve(exchange.getRequestMethod(), path.substring(start + SERVICE.length()),
                        exchange.getRequestURI(), exchange.getRequestHeaders().getFirst("Authorization"), body); //$NON-NLS-1$
            }
        } catch (Refusal e) {
            status = e.status;
            JSONObject error = new JSONObject();
            if (e.code != null) {
                error.put("errorCode", e.code); //$NON-NLS-1$
            }
            error.put("errorMessage", e.getMessage()); //$NON-NLS-1$
            answer = error.toString();
        } catch (Exception e) {
            status = 500;
            answer = new JSONObject().put("errorCode", "1").put("errorMessage", String.valueOf(e)).toString(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String serve(String method, String resource, URI uri, String authorization, String body) throws Exception {
        JSONObject state = load();
        String[] parts = resource.split("/"); //$NON-NLS-1$
        String answer;
        if ("GET".equals(method) && "type".equals(resource)) { //$NON-NLS-1$ //$NON-NLS-2$
            answer = "TAC"; //$NON-NLS-1$
        } else if ("project/sandbox".equals(resource)) { //$NON-NLS-1$
            answer = "GET".equals(method) ? String.valueOf(state.optBoolean("sandboxEnabled")) //$NON-NLS-1$ //$NON-NLS-2$
                    : createSandboxProject(state, new JSONObject(body));
        } else if (parts.length == 3 && "project".equals(parts[0]) && "lock".equals(parts[2])) { //$NON-NLS-1$ //$NON-NLS-2$
            answer = lock(state, parts[1], new JSONArray(body)).toString();
        } else if (parts.length == 4 && "project".equals(parts[0]) && "lock".equals(parts[2])) { //$NON-NLS-1$ //$NON-NLS-2$
            if ("remove".equals(parts[3])) { //$NON-NLS-1$
                answer = unlock(state, parts[1], new JSONArray(body));
            } else {
                answer = listLocks(state, parts[1], query(uri, "branchName")).toString(); //$NON-NLS-1$
            }
        } else {
            JSONObject user = authenticate(state, authorization);
            answer = serveAuthenticated(state, user, method, parts, uri, body);
        }
        save(state);
        return answer;
    }

    private String serveAuthenticated(JSONObject state, JSONObject user, String method, String[] parts, URI uri, String body)
            throws Exception {
        String resource = String.join("/", parts); //$NON-NLS-1$
        JSONObject request = body.isEmpty() || body.startsWith("[") ? new JSONObject() : new JSONObject(body); //$NON-NLS-1$
        switch (method + " " + (parts[0].equals("login") && parts.length == 3 ? "login/session/{id}" : resource)) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        case "GET license/warnings": //$NON-NLS-1$
            return serialize(state.getJSONArray("warnings")); //$NON-NLS-1$
        case "POST login/session": //$NON-NLS-1$
            return openSession(state, user, request);
        case "PUT login/session/{id}": //$NON-NLS-1$
            return continueSession(state, user, parts[2]);
        case "DELETE login/session/{id}": //$NON-NLS-1$
            return closeSession(state, parts[2]);
        case "POST login": //$NON-NLS-1$
            return xmi(state, user, authorizedProject(state, user, request.optString("name")), false); //$NON-NLS-1$
        case "POST project/list": //$NON-NLS-1$
            return xmi(state, user, null, true);
        case "POST project": //$NON-NLS-1$
            return createProject(state, user, request.getString("name"), request.optString("label"), null); //$NON-NLS-1$ //$NON-NLS-2$
        case "GET repository/library": //$NON-NLS-1$
        case "GET repository/artifact": //$NON-NLS-1$
        case "GET repository/update": //$NON-NLS-1$
            return repository(state, parts[1]).toString();
        case "POST studio-update": //$NON-NLS-1$
            return studioUpdate(state, request).toString();
        default:
        }
        if (parts.length >= 3 && "project".equals(parts[0])) { //$NON-NLS-1$
            JSONObject project = authorizedProject(state, user, parts[1]);
            if ("POST".equals(method) && ("branch".equals(parts[2]) || "tag".equals(parts[2]))) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                return createBranch(project, request.getString("source"), request.getString("target")).toString(); //$NON-NLS-1$ //$NON-NLS-2$
            }
            if ("DELETE".equals(method) && "reference".equals(parts[2])) { //$NON-NLS-1$ //$NON-NLS-2$
                return deleteReferences(project, query(uri, "branchName")); //$NON-NLS-1$
            }
        }
        if (parts.length >= 2 && "license".equals(parts[0]) && "project".equals(parts[1])) { //$NON-NLS-1$ //$NON-NLS-2$
            throw new Refusal(400, "4", "No licence is installed on this server"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        throw new Refusal(404, null, "Not found: " + method + " " + resource); //$NON-NLS-1$ //$NON-NLS-2$
    }

    private static String query(URI uri, String name) {
        String query = uri.getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) { //$NON-NLS-1$
                if (pair.startsWith(name + "=")) { //$NON-NLS-1$
                    return java.net.URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- users and projects

    private JSONObject authenticate(JSONObject state, String authorization) throws Refusal {
        if (authorization == null || !authorization.startsWith("Basic ")) { //$NON-NLS-1$
            throw new Refusal(401, "3", "Authentication required"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        String pair = new String(Base64.getMimeDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8);
        int colon = pair.indexOf(':');
        JSONObject user = colon < 0 ? null : find(state.getJSONArray("users"), "login", pair.substring(0, colon)); //$NON-NLS-1$ //$NON-NLS-2$
        if (user == null || !user.optString("password").equals(pair.substring(colon + 1))) { //$NON-NLS-1$
            throw new Refusal(401, "3", "Wrong login or password"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return user;
    }

    private static String authorization(JSONObject project, JSONObject user) {
        JSONObject rights = project.optJSONObject("authorizations"); //$NON-NLS-1$
        return rights == null ? null : rights.optString(user.getString("login"), null); //$NON-NLS-1$
    }

    private JSONObject authorizedProject(JSONObject state, JSONObject user, String label) throws Refusal {
        JSONObject project = find(state.getJSONArray("projects"), "label", label); //$NON-NLS-1$ //$NON-NLS-2$
        if (project == null) {
            throw new Refusal(400, "5", "Unknown project " + label); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (authorization(project, user) == null) {
            throw new Refusal(403, "7", "User " + user.getString("login") + " has no right on project " + label); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        }
        return project;
    }

    private String createProject(JSONObject state, JSONObject author, String name, String label, String description) {
        JSONArray projects = state.getJSONArray("projects"); //$NON-NLS-1$
        int id = 1;
        for (int i = 0; i < projects.length(); i++) {
            id = Math.max(id, projects.getJSONObject(i).getInt("id") + 1); //$NON-NLS-1$
        }
        JSONObject project = new JSONObject().put("id", id).put("label", name) //$NON-NLS-1$ //$NON-NLS-2$
                .put("technicalLabel", label == null || label.isEmpty() ? name.toUpperCase() : label) //$NON-NLS-1$
                .put("description", description).put("language", "java").put("type", "DI") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
                .put("author", author.getString("login")) //$NON-NLS-1$ //$NON-NLS-2$
                .put("authorizations", new JSONObject().put(author.getString("login"), "ReadWrite")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        projects.put(project);
        return String.valueOf(id);
    }

    private String createSandboxProject(JSONObject state, JSONObject request) throws Refusal {
        if (!state.optBoolean("sandboxEnabled")) { //$NON-NLS-1$
            throw new Refusal(403, "7", "Sandbox projects are not enabled"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        JSONArray users = state.getJSONArray("users"); //$NON-NLS-1$
        JSONObject user = find(users, "login", request.getString("userLogin")); //$NON-NLS-1$ //$NON-NLS-2$
        if (user == null) {
            user = new JSONObject().put("login", request.getString("userLogin")) //$NON-NLS-1$ //$NON-NLS-2$
                    .put("password", request.optString("userPassword")).put("firstName", request.optString("userFirstName")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                    .put("lastName", request.optString("userLastName")); //$NON-NLS-1$ //$NON-NLS-2$
            users.put(user);
        }
        return createProject(state, user, request.getString("projectName"), null, request.optString("projectDescription")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * The XMI answer: one project (the main one first, then the projects it refers to) or every project of the user,
     * with their authors, authorizations and the technical users; the list adds the configuration.
     */
    private String xmi(JSONObject state, JSONObject user, JSONObject main, boolean list) throws IOException {
        XMIResourceImpl resource = new XMIResourceImpl() {

            @Override
            protected boolean useUUIDs() {
                return true;
            }
        };
        Map<String, User> users = new HashMap<>();
        Map<String, Project> projects = new HashMap<>();
        JSONArray all = state.getJSONArray("projects"); //$NON-NLS-1$
        List<JSONObject> wanted = new ArrayList<>();
        if (main != null) {
            wanted.add(main);
        } else {
            for (int i = 0; i < all.length(); i++) {
                if (authorization(all.getJSONObject(i), user) != null) {
                    wanted.add(all.getJSONObject(i));
                }
            }
        }
        for (JSONObject project : wanted) {
            project(state, project, resource, users, projects, all);
        }
        for (JSONObject project : wanted) {
            JSONObject rights = project.optJSONObject("authorizations"); //$NON-NLS-1$
            for (String login : rights == null ? Collections.<String> emptySet() : rights.keySet()) {
                UserProjectAuthorization authorization = AdminFactory.eINSTANCE.createUserProjectAuthorization();
                authorization.setProject(projects.get(project.getString("label"))); //$NON-NLS-1$
                authorization.setUser(user(state, login, resource, users));
                authorization.setType("ReadOnly".equals(rights.getString(login)) ? UserProjectAuthorizationType.READ_ONLY //$NON-NLS-1$
                        : UserProjectAuthorizationType.READ_WRITE);
                resource.getContents().add(authorization);
            }
        }
        JSONArray allUsers = state.getJSONArray("users"); //$NON-NLS-1$
        for (int i = 0; i < allUsers.length(); i++) {
            if (allUsers.getJSONObject(i).optBoolean("technical")) { //$NON-NLS-1$
                user(state, allUsers.getJSONObject(i).getString("login"), resource, users); //$NON-NLS-1$
            }
        }
        if (list) {
            JSONObject configuration = state.getJSONObject("configuration"); //$NON-NLS-1$
            for (String key : configuration.keySet()) {
                Configuration entry = AdminFactory.eINSTANCE.createConfiguration();
                entry.setKey(key);
                entry.setValue(configuration.getString(key));
                resource.getContents().add(entry);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        resource.save(out, null);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    private Project project(JSONObject state, JSONObject json, XMIResourceImpl resource, Map<String, User> users,
            Map<String, Project> projects, JSONArray all) {
        Project project = projects.get(json.getString("label")); //$NON-NLS-1$
        if (project != null) {
            return project;
        }
        project = AdminFactory.eINSTANCE.createProject();
        projects.put(json.getString("label"), project); //$NON-NLS-1$
        resource.getContents().add(project);
        project.setId(json.getInt("id")); //$NON-NLS-1$
        project.setLabel(json.getString("label")); //$NON-NLS-1$
        project.setTechnicalLabel(json.optString("technicalLabel", json.getString("label").toUpperCase())); //$NON-NLS-1$ //$NON-NLS-2$
        project.setDescription(json.optString("description", null)); //$NON-NLS-1$
        project.setLanguage(json.optString("language", "java")); //$NON-NLS-1$ //$NON-NLS-2$
        project.setType(json.optString("type", "DI")); //$NON-NLS-1$ //$NON-NLS-2$
        project.setUrl(json.has("url") ? json.get("url").toString() : null); //$NON-NLS-1$ //$NON-NLS-2$
        project.setReference(json.optBoolean("reference")); //$NON-NLS-1$
        project.setBigData(json.optBoolean("bigData")); //$NON-NLS-1$
        project.setCreationDate(new Date(json.optLong("creationDate"))); //$NON-NLS-1$
        project.setAuthor(user(state, json.optString("author"), resource, users)); //$NON-NLS-1$
        JSONArray references = json.optJSONArray("references"); //$NON-NLS-1$
        for (int i = 0; references != null && i < references.length(); i++) {
            JSONObject reference = references.getJSONObject(i);
            JSONObject referenced = find(all, "label", reference.getString("project")); //$NON-NLS-1$ //$NON-NLS-2$
            if (referenced != null) {
                ProjectReference projectReference = AdminFactory.eINSTANCE.createProjectReference();
                projectReference.setBranch(reference.optString("branch", null)); //$NON-NLS-1$
                projectReference.setReferencedBranch(reference.optString("referencedBranch", null)); //$NON-NLS-1$
                project.getReferencedProjects().add(projectReference);
                projectReference.setReferencedProject(project(state, referenced, resource, users, projects, all));
            }
        }
        return project;
    }

    private User user(JSONObject state, String login, XMIResourceImpl resource, Map<String, User> users) {
        User user = users.get(login);
        JSONObject json = find(state.getJSONArray("users"), "login", login); //$NON-NLS-1$ //$NON-NLS-2$
        if (user == null && json != null) {
            user = AdminFactory.eINSTANCE.createUser();
            user.setLogin(login);
            user.setPassword(json.optString("password").getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$
            user.setFirstName(json.optString("firstName", null)); //$NON-NLS-1$
            user.setLastName(json.optString("lastName", null)); //$NON-NLS-1$
            user.setType(json.optString("type", null)); //$NON-NLS-1$
            user.setTechnical(json.optBoolean("technical")); //$NON-NLS-1$
            user.setGitAuthenticationInfo(json.optString("gitAuthenticationInfo", null)); //$NON-NLS-1$
            user.setLdapLogin(json.optString("ldapLogin", null)); //$NON-NLS-1$
            users.put(login, user);
            resource.getContents().add(user);
        }
        return user;
    }

    // ---------------------------------------------------------------- sessions

    /**
     * A new session of a user ends the session he had: that one is kicked.
     */
    private String openSession(JSONObject state, JSONObject user, JSONObject request) throws Refusal {
        authorizedProject(state, user, request.optString("name")); //$NON-NLS-1$
        JSONArray sessions = state.getJSONArray("sessions"); //$NON-NLS-1$
        for (int i = sessions.length() - 1; i >= 0; i--) {
            if (sessions.getJSONObject(i).getString("login").equals(user.getString("login"))) { //$NON-NLS-1$ //$NON-NLS-2$
                sessions.remove(i);
            }
        }
        String id = String.valueOf(nextSession.incrementAndGet());
        sessions.put(new JSONObject().put("id", id).put("login", user.getString("login")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                .put("project", request.optString("name")).put("branch", request.optString("branch")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                .put("seen", System.currentTimeMillis())); //$NON-NLS-1$
        return id;
    }

    private String continueSession(JSONObject state, JSONObject user, String id) throws Refusal {
        JSONObject session = find(state.getJSONArray("sessions"), "id", id); //$NON-NLS-1$ //$NON-NLS-2$
        if (session == null || !session.getString("login").equals(user.getString("login"))) { //$NON-NLS-1$ //$NON-NLS-2$
            throw new Refusal(400, "8", "User " + user.getString("login") + " was logged off: the session " + id //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                    + " was opened elsewhere or closed"); //$NON-NLS-1$
        }
        session.put("seen", System.currentTimeMillis()); //$NON-NLS-1$
        return id;
    }

    private String closeSession(JSONObject state, String id) {
        JSONArray sessions = state.getJSONArray("sessions"); //$NON-NLS-1$
        for (int i = sessions.length() - 1; i >= 0; i--) {
            if (sessions.getJSONObject(i).getString("id").equals(id)) { //$NON-NLS-1$
                sessions.remove(i);
            }
        }
        return id;
    }

    // ---------------------------------------------------------------- locks

    private static JSONObject lockAnswer(JSONObject lock) {
        return new JSONObject().put("appName", lock.getString("appName")) //$NON-NLS-1$ //$NON-NLS-2$
                .put("locker", new JSONObject().put("login", lock.getString("login"))) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                .put("itemId", lock.getString("itemId")).put("itemLabel", lock.optString("itemLabel")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                .put("lockDate", String.valueOf(lock.getLong("date"))); //$NON-NLS-1$ //$NON-NLS-2$
    }

    private static JSONObject findLock(JSONArray locks, String project, String branch, String itemId) {
        for (int i = 0; i < locks.length(); i++) {
            JSONObject lock = locks.getJSONObject(i);
            if (lock.getString("project").equals(project) && lock.optString("branch").equals(String.valueOf(branch)) //$NON-NLS-1$ //$NON-NLS-2$
                    && lock.getString("itemId").equals(itemId)) { //$NON-NLS-1$
                return lock;
            }
        }
        return null;
    }

    /**
     * Locks each item not locked yet; answers the lock each item has after that, whoever holds it.
     */
    private JSONArray lock(JSONObject state, String project, JSONArray items) {
        JSONArray locks = state.getJSONArray("locks"); //$NON-NLS-1$
        JSONArray answer = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            String branch = item.optString("branchName"); //$NON-NLS-1$
            JSONObject lock = findLock(locks, project, branch, item.getString("itemId")); //$NON-NLS-1$
            if (lock == null) {
                lock = new JSONObject().put("project", project).put("branch", branch) //$NON-NLS-1$ //$NON-NLS-2$
                        .put("itemId", item.getString("itemId")).put("itemLabel", item.optString("itemLabel")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                        .put("itemType", item.optString("itemType")).put("appName", item.optString("appName", "studio")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
                        .put("login", item.getString("authUser")).put("date", System.currentTimeMillis()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                locks.put(lock);
            }
            answer.put(lockAnswer(lock));
        }
        return answer;
    }

    /**
     * Removes the locks that the user holds on the items; the locks of others stay.
     */
    private String unlock(JSONObject state, String project, JSONArray items) {
        JSONArray locks = state.getJSONArray("locks"); //$NON-NLS-1$
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            JSONObject lock = findLock(locks, project, item.optString("branchName"), item.getString("itemId")); //$NON-NLS-1$ //$NON-NLS-2$
            if (lock != null && lock.getString("login").equals(item.optString("authUser"))) { //$NON-NLS-1$ //$NON-NLS-2$
                for (int j = locks.length() - 1; j >= 0; j--) {
                    if (locks.getJSONObject(j) == lock) {
                        locks.remove(j);
                    }
                }
            }
        }
        return "true"; //$NON-NLS-1$
    }

    private JSONArray listLocks(JSONObject state, String project, String branch) {
        JSONArray locks = state.getJSONArray("locks"); //$NON-NLS-1$
        JSONArray answer = new JSONArray();
        for (int i = 0; i < locks.length(); i++) {
            JSONObject lock = locks.getJSONObject(i);
            if (lock.getString("project").equals(project) && lock.optString("branch").equals(String.valueOf(branch))) { //$NON-NLS-1$ //$NON-NLS-2$
                answer.put(lockAnswer(lock));
            }
        }
        return answer;
    }

    // ---------------------------------------------------------------- settings, branches, warnings

    /**
     * The settings of a repository ("library", "artifact" or "update"), the password and bearer token encrypted as
     * the studio reads them.
     */
    private JSONObject repository(JSONObject state, String name) throws Refusal {
        JSONObject repository = state.getJSONObject("repositories").optJSONObject(name); //$NON-NLS-1$
        if (repository == null) {
            throw new Refusal(400, "42", "The " + name + " repository is not set"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
        JSONObject answer = new JSONObject(repository.toString());
        for (String secret : new String[] { "password", "bearerToken" }) { //$NON-NLS-1$ //$NON-NLS-2$
            if (answer.has(secret)) {
                answer.put(secret, StudioEncryption.getStudioEncryption(StudioEncryption.EncryptionKeyName.SYSTEM)
                        .encrypt(answer.getString(secret)));
            }
        }
        return answer;
    }

    private JSONObject studioUpdate(JSONObject state, JSONObject request) {
        JSONObject updates = state.optJSONObject("studioUpdates"); //$NON-NLS-1$
        JSONObject update = updates == null ? null : updates.optJSONObject(request.optString("projectId")); //$NON-NLS-1$
        JSONObject answer = new JSONObject().put("enabled", update != null); //$NON-NLS-1$
        if (update != null) {
            answer.put("update", update); //$NON-NLS-1$
        }
        return answer;
    }

    private static File gitFolder(JSONObject project) throws Refusal {
        JSONObject url = project.optJSONObject("url"); //$NON-NLS-1$
        if (url == null || !"git".equalsIgnoreCase(url.optString("storage"))) { //$NON-NLS-1$ //$NON-NLS-2$
            throw new Refusal(400, "11", "Git is not configured for project " + project.getString("label")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
        String location = url.getString("location"); //$NON-NLS-1$
        return location.startsWith("file:") ? new File(URI.create(location)) : new File(location); //$NON-NLS-1$
    }

    /**
     * Makes the branch target from source in the git repository of the project; a target "tags/name" makes the tag
     * name.
     */
    private JSONObject createBranch(JSONObject project, String source, String target) throws Refusal {
        boolean tag = target.startsWith("tags/"); //$NON-NLS-1$
        try (Git git = Git.open(gitFolder(project))) {
            if (tag) {
                git.tag().setName(target.substring(5)).setObjectId(
                        new org.eclipse.jgit.revwalk.RevWalk(git.getRepository()).parseCommit(git.getRepository().resolve(source)))
                        .call();
            } else {
                git.branchCreate().setName(target).setStartPoint(source).call();
            }
        } catch (Refusal e) {
            throw e;
        } catch (Exception e) {
            throw new Refusal(400, tag ? "151" : "150", String.valueOf(e.getMessage())); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return new JSONObject().put("source", source).put("target", target); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Forgets the projects the project refers to from the branch.
     */
    private String deleteReferences(JSONObject project, String branch) {
        JSONArray references = project.optJSONArray("references"); //$NON-NLS-1$
        for (int i = references == null ? -1 : references.length() - 1; i >= 0; i--) {
            if (references.getJSONObject(i).optString("branch").equals(String.valueOf(branch))) { //$NON-NLS-1$
                references.remove(i);
            }
        }
        return ""; //$NON-NLS-1$
    }

    private static String serialize(JSONArray warnings) throws IOException {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < warnings.length(); i++) {
            list.add(warnings.getString(i));
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(list);
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }
}
