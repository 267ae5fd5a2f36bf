package com.beltetia.mycards.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the card service (cardservice.example and cards-api.example, paths under /public/),
 * which this machine can't reach. The JVM reaches it as its HTTP proxy (http.proxyHost/Port, set in
 * pom.xml). Its card types, their images and each type's fields live in stubs/data; it computes
 * every answer from them and keeps the cards it is given in {@link #userCards}.
 */
public class CardService {

    private static final File DATA = new File("stubs/data");

    /** The cards that addusercard took, each its request with data as a JSON array. */
    public static final List<JSONObject> userCards = Collections.synchronizedList(new ArrayList<JSONObject>());

    private static HttpServer server;
    private static JSONArray cards;
    private static JSONObject fields;

    public static synchronized void start() throws IOException, JSONException {
        if (server != null) {
            return;
        }
        cards = new JSONObject(read(new File(DATA, "cards.json"))).getJSONArray("data");
        fields = new JSONObject(read(new File(DATA, "fields.json")));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("http.proxyPort")), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    answer(exchange);
                } catch (JSONException e) {
                    send(exchange, 400, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
        });
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void answer(HttpExchange exchange) throws IOException, JSONException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        String route = path.length > 3 ? path[2] + "/" + path[3] : "";
        if (route.equals("api/synccards")) {
            sendJson(exchange, new JSONObject().put("data", cards));
        } else if (route.equals("uploads/cards") && path.length == 5 && new File(DATA, "images/" + path[4]).isFile()) {
            send(exchange, 200, "image/png", Files.readAllBytes(new File(DATA, "images/" + path[4]).toPath()));
        } else if (route.equals("api/cardcontent") && path.length == 6) {
            sendJson(exchange, new JSONObject().put("data", cardContent(path[4], path[5])));
        } else if (route.equals("api/addusercard") && exchange.getRequestMethod().equals("POST")) {
            sendJson(exchange, addUserCard(new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))));
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static JSONArray cardContent(String language, String cardType) throws JSONException {
        JSONArray answer = new JSONArray();
        JSONArray typeFields = fields.optJSONArray(cardType);
        for (int i = 0; typeFields != null && i < typeFields.length(); i++) {
            JSONObject field = typeFields.getJSONObject(i);
            answer.put(new JSONObject()
                    .put("id", field.getInt("id"))
                    .put("name", field.getString(language.equals("ar") ? "name_ar" : "name_en"))
                    .put("type", field.getString("type")));
        }
        return answer;
    }

    private static JSONObject addUserCard(JSONObject card) throws JSONException {
        JSONArray typeFields = fields.optJSONArray(card.getString("cat"));
        if (typeFields == null) {
            return error("Unknown card type " + card.getString("cat"));
        }
        JSONArray data = new JSONArray(card.getString("data"));
        for (int i = 0; i < data.length(); i++) {
            int id = data.getJSONObject(i).getInt("id");
            if (!hasField(typeFields, id)) {
                return error("Field " + id + " is not a field of this card type");
            }
        }
        synchronized (userCards) {
            for (JSONObject kept : userCards) {
                if (kept.getString("email").equals(card.getString("email"))
                        && kept.getString("cat").equals(card.getString("cat"))
                        && kept.getString("name").equals(card.getString("name"))) {
                    return error("You already have a card named " + card.getString("name"));
                }
            }
            userCards.add(card.put("data", data));
        }
        return new JSONObject().put("error", false).put("success_msg", "Card saved");
    }

    private static boolean hasField(JSONArray typeFields, int id) throws JSONException {
        for (int i = 0; i < typeFields.length(); i++) {
            if (typeFields.getJSONObject(i).getInt("id") == id) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject error(String message) throws JSONException {
        return new JSONObject().put("error", true).put("error_msg", message);
    }

    private static void sendJson(HttpExchange exchange, JSONObject body) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
