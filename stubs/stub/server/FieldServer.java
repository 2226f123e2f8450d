/*
 * Replacement for the application's server (http://<host>/mg.do), which cannot be had: a small
 * HTTP server answering the calls SyncManager makes (a POST body "jsonString=" + URL-encoded JSON)
 * from its data file (users, settings, workflows, events, dynafields, assignments, logo), read
 * afresh at each request. It checks passwords, issues session ids and keeps the events it
 * receives. See README.md.
 *
 *   java stub.server.FieldServer [port [data file]]     (defaults 8765, stubs/server-data.json)
 */
package stub.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class FieldServer implements HttpHandler {
    private final File dataFile;
    private final HttpServer http;
    private final List<JSONObject> events = new ArrayList<JSONObject>();
    /** per user id: the assignments already sent, by asId, as sent */
    private final Map<String, Map<String, String>> sentAssignments = new HashMap<String, Map<String, String>>();
    private int sessions = 0;

    public FieldServer(int port, File dataFile) throws IOException {
        this.dataFile = dataFile;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/mg.do", this);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        File data = new File(args.length > 1 ? args[1] : "stubs/server-data.json");
        new FieldServer(port, data);
        System.out.println("FieldServer: http://127.0.0.1:" + port + "/mg.do, data " + data);
    }

    public void stop() {
        http.stop(0);
    }

    /** The eventSend requests received so far, oldest first. */
    public synchronized List<JSONObject> events() {
        return new ArrayList<JSONObject>(events);
    }

    public void handle(HttpExchange exchange) throws IOException {
        byte[] reply;
        try {
            String body = new String(readAll(exchange.getRequestBody()), "UTF-8");
            JSONObject request = new JSONObject(URLDecoder.decode(
                    body.substring(body.indexOf('=') + 1), "UTF-8"));
            JSONObject answer = answer(request, new JSONObject(new String(
                    Files.readAllBytes(dataFile.toPath()), "UTF-8")));
            System.out.println("FieldServer: " + request.optString("callName") + " -> " + answer);
            reply = answer.toString().getBytes("UTF-8");
        } catch (Exception e) {
            reply = new JSONObject().put("respCode", "failure").put("message", "Error")
                    .toString().getBytes("UTF-8");
        }
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(200, reply.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply);
        out.close();
    }

    private synchronized JSONObject answer(JSONObject request, JSONObject data) {
        String call = request.getString("callName");
        JSONObject reply = new JSONObject().put("respCode", "success").put("message", "")
                .put("cId", request.optString("cId")).put("uId", request.optString("uId"));
        if (call.equals("login")) {
            JSONObject user = user(data, request.optString("cId"), request.optString("ptn"));
            if (user == null || !user.getString("password").equals(request.optString("passwd"))) {
                return reply.put("respCode", "failure").put("message", "Invalid_Login");
            }
            sentAssignments.remove(user.getString("uId"));
            return reply.put("uId", user.getString("uId")).put("localeId", user.getString("localeId"))
                    .put("sessionId", "S" + (++sessions) + "-" + System.currentTimeMillis())
                    .put("callToDo", new JSONArray().put("settingsGet").put("workflowGet").put("eventGet")
                            .put("dynafieldsGet").put("assignmentGet").put("logoGet"));
        } else if (call.equals("settingsGet")) {
            return reply.put("settings", data.getJSONObject("settings"));
        } else if (call.equals("workflowGet")) {
            return reply.put("workflows", data.getJSONArray("workflows"));
        } else if (call.equals("eventGet")) {
            return reply.put("events", data.getJSONArray("events"));
        } else if (call.equals("dynafieldsGet")) {
            return reply.put("dynafields", data.getJSONArray("dynafields"));
        } else if (call.equals("logoGet")) {
            return reply.put("customerLogo", data.getString("logo"));
        } else if (call.equals("assignmentGet")) {
            return reply.put("workflows", newAssignments(data, request.optString("uId")));
        } else if (call.equals("eventSend")) {
            return received(request, data, reply);
        }
        return reply.put("respCode", "failure").put("message", "Data Type Not Found");
    }

    /**
     * The user's assignments not yet sent to it, or changed since (these with status 2).
     */
    private JSONArray newAssignments(JSONObject data, String uId) {
        Map<String, String> sent = sentAssignments.get(uId);
        if (sent == null) {
            sent = new HashMap<String, String>();
            sentAssignments.put(uId, sent);
        }
        JSONArray fresh = new JSONArray();
        JSONArray all = data.getJSONArray("assignments");
        for (int i = 0; i < all.length(); i++) {
            JSONObject assignment = all.getJSONObject(i);
            String asId = assignment.getString("asId");
            if (!assignment.getString("uId").equals(uId) || assignment.toString().equals(sent.get(asId))) {
                continue;
            }
            JSONObject copy = new JSONObject(assignment.toString());
            copy.remove("uId");
            if (sent.containsKey(asId)) {
                copy.put("status", "2");
            }
            sent.put(asId, assignment.toString());
            fresh.put(copy);
        }
        return fresh;
    }

    /**
     * Keeps the event. A form event must name an event of the data; the reply lists what was
     * received. A connection check ("CC") is answered with the server's state.
     */
    private JSONObject received(JSONObject request, JSONObject data, JSONObject reply) {
        JSONObject event = request.getJSONObject("eventData");
        String name = event.optString("eventName", "TR");
        if (name.equals("CC")) {
            return reply.put("respCode", "qbsuccess").put("connection", new JSONObject()
                    .put("Status", "Connected").put("Server time", new Date().toString())
                    .put("Events received", String.valueOf(events.size())));
        }
        if (event.has("eventId") && !name.equals("EX") && !knownEvent(data, event.getString("eventId"))) {
            return reply.put("respCode", "failure").put("message", "Invalid_Event");
        }
        events.add(request);
        if (!event.has("dynafields")) {
            return reply;
        }
        JSONArray lines = new JSONArray()
                .put(new JSONObject().put("name", "Status").put("value", "Received"))
                .put(new JSONObject().put("name", "Event").put("value", name))
                .put(new JSONObject().put("name", "Reference").put("value", event.optString("uniqueId")));
        return reply.put("ivj", lines);
    }

    private static boolean knownEvent(JSONObject data, String eventId) {
        JSONArray known = data.getJSONArray("events");
        for (int i = 0; i < known.length(); i++) {
            if (known.getJSONObject(i).getString("id").equals(eventId)) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject user(JSONObject data, String accountId, String loginId) {
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            if (user.getString("accountId").equals(accountId) && user.getString("loginId").equals(loginId)) {
                return user;
            }
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0;) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }
}
