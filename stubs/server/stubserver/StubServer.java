/*
 * Stand-in for the Norrinex backend (/api/v1/), the PrilaLix API (/prilalix/v1/{storeId}/), the
 * store's web pages (/store/{storeId}/) and the social feeds the Enterprise home shows: Twitter
 * (/twitter/1.1/statuses/user_timeline.json), Instagram
 * (/instagram/v1/users/{name}/media/recent, /instagram/v1/tags/{tag}/media/recent) and the YouTube
 * Data API (/youtube/v3/playlistItems, /youtube/v3/videos); plus generated PNGs for the image
 * addresses it hands out (/images/{name}.png). A loopback HTTP server on a free port that serves one
 * data set of stubs/data ({name}.json) and computes every answer from the request and that data; the
 * placeholder "{server}" in the data becomes this server's base address.
 *
 * Data set layout: {"credentials": {client_id, client_secret},
 *                   "app": the backend's Data object (its CustomSettings name the PrilaLix store and token),
 *                   "prilalix": {"categories": [{id, name, parent}],
 *                                "products": [{id, name, description, categories[ids], images[urls],
 *                                              variants[{id, price, promotional_price, stock_management,
 *                                                        stock, values[strings]}]}]},
 *                   optional, for a store with social networks (app.SocialNetworks names their users,
 *                   hashtag and playlist; the token and key are the app's string resources):
 *                   "twitter": {bearer_token, users[{screen_name, name, profile_image_url}],
 *                               tweets[{user (screen_name), created_at (ISO instant), text,
 *                                       urls[{url (as written in the text), expanded_url}]}]},
 *                   "instagram": {access_token, users[{username, profile_picture}],
 *                                 media[{user (username), type "image"|"video", image (url), video (url,
 *                                        videos only; a {server}media/ address is not served), likes,
 *                                        caption (text or null), created_time (ISO)}]},
 *                   "youtube": {api_key, playlists[{id, title, videos[video ids in playlist order]}],
 *                               videos[{id, title, channelTitle, description, thumbnail (url),
 *                                       duration (ISO 8601, e.g. PT4M13S), viewCount (number)}]}}
 * Twitter answers newest first (at most count, default 20) and computes each url's indices from where
 * it stands in the text; a tag's Instagram media are those whose caption holds #tag (any case).
 * Wrong token: Twitter and Instagram 401, YouTube 403, each with its service's JSON error body.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {

    private static final String JSON = "application/json; charset=utf-8";
    private static final String HTML = "text/html; charset=utf-8";

    private final HttpServer server;
    private final ExecutorService executor;
    private final String baseUrl;

    private final JSONObject credentials;
    private final JSONObject app;
    private final JSONArray categories;
    private final JSONArray products;
    private final String storeId;
    private final String storeToken;
    private final JSONObject twitter;
    private final JSONObject instagram;
    private final JSONObject youtube;

    private final SecureRandom random = new SecureRandom();
    private final Set<String> accessTokens = ConcurrentHashMap.newKeySet();

    private record Reply(int status, String contentType, byte[] body) {
    }

    public StubServer(String dataSetName) throws IOException {
        Path file = Paths.get(System.getProperty("user.dir"), "stubs", "data", dataSetName + ".json");
        String raw = Files.readString(file, StandardCharsets.UTF_8);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        try {
            JSONObject data = new JSONObject(raw.replace("{server}", baseUrl));
            credentials = data.getJSONObject("credentials");
            app = data.getJSONObject("app");
            categories = data.getJSONObject("prilalix").getJSONArray("categories");
            products = data.getJSONObject("prilalix").getJSONArray("products");
            JSONObject settings = app.getJSONObject("CustomSettings");
            storeId = settings.getString("PrilaLixStoreId");
            storeToken = settings.getString("PrilaLixToken");
            twitter = data.optJSONObject("twitter") != null ? data.getJSONObject("twitter") : new JSONObject();
            instagram = data.optJSONObject("instagram") != null ? data.getJSONObject("instagram") : new JSONObject();
            youtube = data.optJSONObject("youtube") != null ? data.getJSONObject("youtube") : new JSONObject();
        } catch (JSONException e) {
            server.stop(0);
            throw new IOException("Data set " + file + " is not usable: " + e.getMessage(), e);
        }
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stub-server");
            thread.setDaemon(true);
            return thread;
        });
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void pointAppHere() {
        System.setProperty("api.url", baseUrl + "api/v1/");
        System.setProperty("twitter.api.url", baseUrl + "twitter/1.1/");
        System.setProperty("instagram.api.url", baseUrl + "instagram/v1/");
        System.setProperty("youtube.api.url", baseUrl + "youtube/v3/");
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
            if (path.startsWith("/api/v1/")) {
                reply = backend(exchange, trimSlashes(path.substring("/api/v1/".length())));
            } else if (path.startsWith("/prilalix/v1/")) {
                reply = prilaLix(exchange, trimSlashes(path.substring("/prilalix/v1/".length())), query);
            } else if (path.startsWith("/store/")) {
                reply = storeWeb(exchange, trimSlashes(path.substring("/store/".length())), query);
            } else if (path.startsWith("/twitter/")) {
                reply = twitter(exchange, trimSlashes(path.substring("/twitter/".length())), query);
            } else if (path.startsWith("/instagram/v1/")) {
                reply = instagram(exchange, trimSlashes(path.substring("/instagram/v1/".length())), query);
            } else if (path.startsWith("/youtube/v3/")) {
                reply = youtube(exchange, trimSlashes(path.substring("/youtube/v3/".length())), query);
            } else if (path.startsWith("/images/")) {
                reply = image(exchange, path.substring("/images/".length()));
            } else {
                reply = jsonError(404, "Not Found", "No such address: " + path);
            }
        } catch (Exception e) {
            reply = jsonError(500, "Internal Server Error", String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType());
        exchange.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body());
        }
    }

    // ---------------------------------------------------------------- Norrinex backend

    private Reply backend(HttpExchange exchange, String path) throws Exception {
        String[] parts = path.split("/");
        String method = exchange.getRequestMethod();
        if (path.equals("oauth/token")) {
            if (!method.equals("POST")) {
                return backendError(405, "Use POST.");
            }
            Map<String, String> form = readForm(exchange);
            if (!"client_credentials".equals(form.get("grant_type"))
                    || !credentials.getString("client_id").equals(form.get("client_id"))
                    || !credentials.getString("client_secret").equals(form.get("client_secret"))) {
                return json(401, new JSONObject().put("error", "invalid_client"));
            }
            String token = newToken();
            accessTokens.add(token);
            return json(200, new JSONObject().put("access_token", token));
        }
        if (parts.length >= 2 && parts[0].equals("apps") && (parts.length == 2 || (parts.length == 3 && parts[2].equals("device_tokens")))) {
            String bearer = bearer(exchange.getRequestHeaders().getFirst("Authorization"));
            if (bearer == null || !accessTokens.contains(bearer)) {
                return backendError(401, "Authorization has been denied for this request.");
            }
            if (!app.getString("Id").equals(parts[1])) {
                return backendError(404, "App " + parts[1] + " not found.");
            }
            if (parts.length == 2) {
                if (!method.equals("GET")) {
                    return backendError(405, "Use GET.");
                }
                return json(200, new JSONObject().put("Data", app));
            }
            if (!method.equals("POST")) {
                return backendError(405, "Use POST.");
            }
            Map<String, String> form = readForm(exchange);
            String deviceToken = form.get("DeviceToken");
            if (deviceToken == null || deviceToken.trim().isEmpty()) {
                return backendError(400, "DeviceToken is required.");
            }
            String platform = form.getOrDefault("PlatformName", "Android");
            return json(200, new JSONObject().put("Data",
                    new JSONObject().put("PlatformName", platform).put("DeviceToken", deviceToken)));
        }
        return backendError(404, "No such resource: " + path);
    }

    private Reply backendError(int status, String message) throws JSONException {
        return json(status, new JSONObject().put("Message", message));
    }

    private String newToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        return token.toString();
    }

    private static String bearer(String header) {
        if (header == null || !header.regionMatches(true, 0, "bearer ", 0, 7)) {
            return null;
        }
        return header.substring(7).trim();
    }

    // ---------------------------------------------------------------- PrilaLix API

    private Reply prilaLix(HttpExchange exchange, String path, Map<String, String> query) throws Exception {
        String[] parts = path.split("/");
        if (!parts[0].equals(storeId)) {
            return jsonError(404, "Not Found", "Store " + parts[0] + " not found");
        }
        if (!storeToken.equals(bearer(exchange.getRequestHeaders().getFirst("Authentication")))) {
            return jsonError(401, "Unauthorized", "Invalid access token");
        }
        if (!exchange.getRequestMethod().equals("GET")) {
            return jsonError(405, "Method Not Allowed", "Only GET is served");
        }
        if (parts.length == 2 && parts[1].equals("categories")) {
            JSONArray answer = new JSONArray();
            for (int i = 0; i < categories.length(); i++) {
                answer.put(categoryJson(categories.getJSONObject(i)));
            }
            return json(200, answer);
        }
        if (parts.length == 2 && parts[1].equals("products")) {
            return productPage(query);
        }
        if (parts.length == 3 && parts[1].equals("products")) {
            JSONObject product = findProduct(parts[2]);
            if (product == null) {
                return jsonError(404, "Not Found", "Product " + parts[2] + " not found");
            }
            return json(200, productJson(product));
        }
        return jsonError(404, "Not Found", "No such resource: " + path);
    }

    private JSONObject categoryJson(JSONObject category) throws JSONException {
        int id = category.getInt("id");
        JSONArray children = new JSONArray();
        for (int i = 0; i < categories.length(); i++) {
            JSONObject other = categories.getJSONObject(i);
            if (other.optInt("parent", 0) == id) {
                children.put(other.getInt("id"));
            }
        }
        return new JSONObject()
                .put("id", id)
                .put("name", new JSONObject().put("pt", category.getString("name")))
                .put("parent", category.optInt("parent", 0))
                .put("subcategories", children);
    }

    private Reply productPage(Map<String, String> query) throws Exception {
        int page;
        int perPage;
        try {
            page = Integer.parseInt(query.getOrDefault("page", "1"));
            perPage = Integer.parseInt(query.getOrDefault("per_page", "30"));
        } catch (NumberFormatException e) {
            return jsonError(400, "Bad Request", "page and per_page must be numbers");
        }
        if (page < 1 || perPage < 1 || perPage > 200) {
            return jsonError(400, "Bad Request", "page must be 1 or more and per_page between 1 and 200");
        }
        String category = query.get("category_id");
        String text = query.get("q");
        List<JSONObject> matching = new ArrayList<>();
        for (int i = 0; i < products.length(); i++) {
            JSONObject product = products.getJSONObject(i);
            if (category != null && !inCategory(product, category)) {
                continue;
            }
            if (text != null && !product.getString("name").toLowerCase(Locale.ROOT)
                    .contains(text.trim().toLowerCase(Locale.ROOT))) {
                continue;
            }
            matching.add(product);
        }
        int lastPage = Math.max(1, (matching.size() + perPage - 1) / perPage);
        if (page > lastPage) {
            return jsonError(404, "Not Found", "Last page is " + lastPage);
        }
        JSONArray answer = new JSONArray();
        for (int i = (page - 1) * perPage; i < Math.min(matching.size(), page * perPage); i++) {
            answer.put(productJson(matching.get(i)));
        }
        return json(200, answer);
    }

    private static boolean inCategory(JSONObject product, String category) throws JSONException {
        JSONArray list = product.optJSONArray("categories");
        for (int i = 0; list != null && i < list.length(); i++) {
            if (String.valueOf(list.getInt(i)).equals(category.trim())) {
                return true;
            }
        }
        return false;
    }

    private JSONObject findProduct(String id) throws JSONException {
        for (int i = 0; i < products.length(); i++) {
            if (String.valueOf(products.getJSONObject(i).getInt("id")).equals(id)) {
                return products.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject productJson(JSONObject product) throws JSONException {
        int id = product.getInt("id");
        JSONArray images = new JSONArray();
        JSONArray sources = product.optJSONArray("images");
        for (int i = 0; sources != null && i < sources.length(); i++) {
            images.put(new JSONObject().put("id", id * 100 + i + 1).put("position", i + 1).put("src", sources.getString(i)));
        }
        JSONArray variants = new JSONArray();
        JSONArray dataVariants = product.getJSONArray("variants");
        for (int i = 0; i < dataVariants.length(); i++) {
            JSONObject variant = dataVariants.getJSONObject(i);
            JSONArray values = new JSONArray();
            JSONArray dataValues = variant.optJSONArray("values");
            for (int j = 0; dataValues != null && j < dataValues.length(); j++) {
                values.put(new JSONObject().put("pt", dataValues.getString(j)));
            }
            variants.put(new JSONObject()
                    .put("id", variant.getInt("id"))
                    .put("product_id", id)
                    .put("price", variant.getString("price"))
                    .put("promotional_price", variant.isNull("promotional_price") ? JSONObject.NULL : variant.getString("promotional_price"))
                    .put("stock_management", variant.optBoolean("stock_management", false))
                    .put("stock", variant.isNull("stock") ? JSONObject.NULL : variant.getInt("stock"))
                    .put("values", values));
        }
        return new JSONObject()
                .put("id", id)
                .put("name", new JSONObject().put("pt", product.getString("name")))
                .put("description", new JSONObject().put("pt", product.optString("description", "")))
                .put("images", images)
                .put("variants", variants)
                .put("canonical_url", baseUrl + "store/" + storeId + "/produtos/" + id + "/");
    }

    // ---------------------------------------------------------------- store web pages

    private Reply storeWeb(HttpExchange exchange, String path, Map<String, String> query) throws Exception {
        String[] parts = path.split("/", 2);
        String page = parts.length > 1 ? parts[1] : "";
        if (!parts[0].equals(storeId)) {
            return html(404, "Loja não encontrada", "<p>Esta loja não existe.</p>");
        }
        if (!exchange.getRequestMethod().equals("GET")) {
            return html(405, "Método não permitido", "<p>Use GET.</p>");
        }
        String title = app.getString("Title");
        switch (page) {
            case "checkout":
                return checkout(query.get("items"), title);
            case "checkout/success":
                return html(200, "Pedido concluído", "<h1>Pedido concluído</h1><p>Obrigado por comprar na "
                        + escape(title) + ". Você receberá a confirmação por e-mail.</p>");
            case "account/login":
                return html(200, "Entrar - " + title, "<h1>" + escape(title) + "</h1><h2>Entrar na sua conta</h2>"
                        + "<form><p><label>E-mail <input type=\"email\" name=\"email\"></label></p>"
                        + "<p><label>Senha <input type=\"password\" name=\"senha\"></label></p>"
                        + "<p><button type=\"submit\">Entrar</button></p></form>");
            default:
                return html(404, "Página não encontrada", "<p>Página não encontrada.</p>");
        }
    }

    private Reply checkout(String items, String title) throws JSONException {
        if (items == null || items.trim().isEmpty()) {
            return html(404, "Carrinho inválido", "<p>Nenhum item informado.</p>");
        }
        StringBuilder rows = new StringBuilder();
        BigDecimal total = BigDecimal.ZERO;
        for (String item : items.split(",")) {
            String[] pair = item.trim().split(":");
            int id;
            int quantity;
            try {
                if (pair.length != 2) {
                    throw new NumberFormatException(item);
                }
                id = Integer.parseInt(pair[0].trim());
                quantity = Integer.parseInt(pair[1].trim());
                if (quantity < 1) {
                    throw new NumberFormatException(item);
                }
            } catch (NumberFormatException e) {
                return html(404, "Carrinho inválido", "<p>Item mal formado: " + escape(item) + "</p>");
            }
            JSONObject[] found = findVariant(id);
            if (found == null) {
                return html(404, "Carrinho inválido", "<p>Item não encontrado: " + escape(item) + "</p>");
            }
            JSONObject product = found[0];
            JSONObject variant = found[1];
            String name = product.getString("name");
            JSONArray values = variant.optJSONArray("values");
            if (values != null && values.length() > 0) {
                List<String> texts = new ArrayList<>();
                for (int i = 0; i < values.length(); i++) {
                    texts.add(values.getString(i));
                }
                name += " (" + String.join(" - ", texts) + ")";
            }
            BigDecimal unit = new BigDecimal(variant.isNull("promotional_price")
                    ? variant.getString("price") : variant.getString("promotional_price"));
            BigDecimal line = unit.multiply(BigDecimal.valueOf(quantity));
            total = total.add(line);
            rows.append("<tr class=\"item\" data-id=\"").append(variant.getInt("id")).append("\"><td>")
                    .append(escape(name)).append("</td><td>").append(quantity).append("</td><td>")
                    .append(money(unit)).append("</td><td>").append(money(line)).append("</td></tr>");
        }
        String successLink = app.getJSONObject("CustomSettings").getString("CheckoutSuccessLink");
        return html(200, "Finalizar compra - " + title, "<h1>" + escape(title) + "</h1><h2>Finalizar compra</h2>"
                + "<table><tr><th>Produto</th><th>Quantidade</th><th>Preço</th><th>Subtotal</th></tr>" + rows
                + "<tr class=\"total\"><td colspan=\"3\">Total</td><td>" + money(total) + "</td></tr></table>"
                + "<p><a href=\"" + escape(successLink) + "\">Confirmar pedido</a></p>");
    }

    /** The product and variant for a variant id, or for a product id its first variant; null if neither. */
    private JSONObject[] findVariant(int id) throws JSONException {
        for (int i = 0; i < products.length(); i++) {
            JSONObject product = products.getJSONObject(i);
            JSONArray variants = product.getJSONArray("variants");
            for (int j = 0; j < variants.length(); j++) {
                if (variants.getJSONObject(j).getInt("id") == id) {
                    return new JSONObject[]{product, variants.getJSONObject(j)};
                }
            }
        }
        JSONObject product = findProduct(String.valueOf(id));
        if (product != null && product.getJSONArray("variants").length() > 0) {
            return new JSONObject[]{product, product.getJSONArray("variants").getJSONObject(0)};
        }
        return null;
    }

    private static String money(BigDecimal value) {
        return "R$ " + value.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString().replace('.', ',');
    }

    // ---------------------------------------------------------------- Twitter

    private Reply twitter(HttpExchange exchange, String path, Map<String, String> query) throws Exception {
        String token = bearer(exchange.getRequestHeaders().getFirst("Authorization"));
        if (token == null || !token.equals(twitter.optString("bearer_token", null))) {
            return twitterError(401, 89, "Invalid or expired token.");
        }
        if (!path.equals("1.1/statuses/user_timeline.json")) {
            return twitterError(404, 34, "Sorry, that page does not exist.");
        }
        if (!exchange.getRequestMethod().equals("GET")) {
            return twitterError(405, 34, "Use GET.");
        }
        // Only count and screen_name are read here; since_id, max_id and the other paging
        // parameters of Twitter's user_timeline are ignored, so every call starts from the newest
        // tweet.
        int count;
        try {
            count = Math.min(200, Integer.parseInt(query.getOrDefault("count", "20")));
        } catch (NumberFormatException e) {
            return twitterError(400, 44, "count parameter is invalid.");
        }
        JSONObject user = findBy(twitter.optJSONArray("users"), "screen_name", query.getOrDefault("screen_name", ""));
        if (user == null) {
            return twitterError(404, 34, "Sorry, that page does not exist.");
        }
        List<JSONObject> tweets = newestFirst(twitter.optJSONArray("tweets"), "user", user.getString("screen_name"), "created_at");
        DateTimeFormatter format = DateTimeFormatter.ofPattern("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH).withZone(ZoneOffset.UTC);
        JSONArray answer = new JSONArray();
        for (JSONObject tweet : tweets.subList(0, Math.max(0, Math.min(count, tweets.size())))) {
            String text = tweet.getString("text");
            JSONArray urls = new JSONArray();
            JSONArray dataUrls = tweet.optJSONArray("urls");
            for (int i = 0; dataUrls != null && i < dataUrls.length(); i++) {
                JSONObject url = dataUrls.getJSONObject(i);
                int at = text.indexOf(url.getString("url"));
                if (at < 0) {
                    throw new IllegalStateException("Tweet url " + url.getString("url") + " is not in its text");
                }
                int start = text.codePointCount(0, at);
                urls.put(new JSONObject()
                        .put("url", url.getString("url"))
                        .put("expanded_url", url.optString("expanded_url", url.getString("url")))
                        .put("indices", new JSONArray().put(start).put(start + url.getString("url").codePointCount(0, url.getString("url").length()))));
            }
            // Each tweet carries only created_at, text, user (name, screen_name,
            // profile_image_url) and entities.urls in this stub, unlike Twitter, whose tweets also
            // carry an id, id_str and other entity kinds such as hashtags and user_mentions.
            answer.put(new JSONObject()
                    .put("created_at", format.format(Instant.parse(tweet.getString("created_at"))))
                    .put("text", text)
                    .put("user", new JSONObject()
                            .put("name", user.getString("name"))
                            .put("screen_name", user.getString("screen_name"))
                            .put("profile_image_url", user.getString("profile_image_url")))
                    .put("entities", new JSONObject().put("urls", urls)));
        }
        return json(200, answer);
    }

    private static Reply twitterError(int status, int code, String message) throws JSONException {
        return json(status, new JSONObject().put("errors", new JSONArray().put(new JSONObject().put("code", code).put("message", message))));
    }

    // ---------------------------------------------------------------- Instagram

    private Reply instagram(HttpExchange exchange, String path, Map<String, String> query) throws Exception {
        String[] parts = path.split("/");
        if (!instagram.has("access_token") || !instagram.getString("access_token").equals(query.get("access_token"))) {
            return instagramError(401, "OAuthAccessTokenException", "The access_token provided is invalid.");
        }
        if (parts.length != 4 || !parts[2].equals("media") || !parts[3].equals("recent")
                || !(parts[0].equals("users") || parts[0].equals("tags"))) {
            return instagramError(404, "APINotFoundError", "No such resource: " + path);
        }
        if (!exchange.getRequestMethod().equals("GET")) {
            return instagramError(405, "APIMethodNotAllowedError", "Use GET.");
        }
        List<JSONObject> media;
        if (parts[0].equals("users")) {
            // The user is looked up by username here, while Instagram's
            // /users/{user-id}/media/recent takes a numeric user id or "self".
            if (findBy(instagram.optJSONArray("users"), "username", parts[1]) == null) {
                return instagramError(404, "APINotFoundError", "this user does not exist");
            }
            media = newestFirst(instagram.optJSONArray("media"), "user", parts[1], "created_time");
        } else {
            Pattern tag = Pattern.compile("#" + Pattern.quote(parts[1]) + "(?![\\p{L}\\p{N}_])",
                    Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
            media = new ArrayList<>();
            for (JSONObject item : newestFirst(instagram.optJSONArray("media"), null, null, "created_time")) {
                if (!item.isNull("caption") && tag.matcher(item.getString("caption")).find()) {
                    media.add(item);
                }
            }
        }
        // Every matching media item is returned at once, with no count, max_id or min_id paging
        // and no pagination object, unlike Instagram's recent-media endpoints.
        JSONArray answer = new JSONArray();
        for (JSONObject item : media) {
            JSONObject owner = findBy(instagram.optJSONArray("users"), "username", item.getString("user"));
            JSONObject entry = new JSONObject()
                    .put("type", item.getString("type"))
                    .put("created_time", String.valueOf(Instant.parse(item.getString("created_time")).getEpochSecond()))
                    .put("images", new JSONObject().put("standard_resolution", new JSONObject().put("url", item.getString("image"))))
                    .put("likes", new JSONObject().put("count", item.optInt("likes", 0)))
                    .put("caption", item.isNull("caption") ? JSONObject.NULL : new JSONObject().put("text", item.getString("caption")))
                    .put("user", new JSONObject()
                            .put("username", item.getString("user"))
                            .put("profile_picture", owner == null ? "" : owner.getString("profile_picture")));
            if (item.getString("type").equals("video")) {
                entry.put("videos", new JSONObject().put("standard_resolution", new JSONObject().put("url", item.getString("video"))));
            }
            answer.put(entry);
        }
        return json(200, new JSONObject().put("meta", new JSONObject().put("code", 200)).put("data", answer));
    }

    private static Reply instagramError(int status, String type, String message) throws JSONException {
        return json(status, new JSONObject().put("meta", new JSONObject()
                .put("code", status).put("error_type", type).put("error_message", message)));
    }

    // ---------------------------------------------------------------- YouTube Data API

    private Reply youtube(HttpExchange exchange, String path, Map<String, String> query) throws Exception {
        if (!youtube.has("api_key") || !youtube.getString("api_key").equals(query.get("key"))) {
            return youtubeError(403, "forbidden", "The request is missing a valid API key.");
        }
        if (!exchange.getRequestMethod().equals("GET")) {
            return youtubeError(405, "methodNotAllowed", "Use GET.");
        }
        List<String> parts = List.of(query.getOrDefault("part", "").split(","));
        if (!parts.contains("snippet") && !parts.contains("contentDetails") && !parts.contains("statistics")) {
            return youtubeError(400, "invalidPart", "The part parameter names no resource part served here.");
        }
        if (path.equals("playlistItems")) {
            JSONObject playlist = findBy(youtube.optJSONArray("playlists"), "id", query.getOrDefault("playlistId", ""));
            if (playlist == null) {
                return youtubeError(404, "playlistNotFound", "The playlist identified with the request's playlistId parameter cannot be found.");
            }
            int max;
            try {
                max = Math.min(50, Integer.parseInt(query.getOrDefault("maxResults", "5")));
            } catch (NumberFormatException e) {
                return youtubeError(400, "invalidParameter", "maxResults must be a number.");
            }
            JSONArray ids = playlist.getJSONArray("videos");
            JSONArray items = new JSONArray();
            for (int i = 0; i < Math.min(max, ids.length()); i++) {
                JSONObject video = findBy(youtube.optJSONArray("videos"), "id", ids.getString(i));
                // A playlist item always gets a snippet here, whatever part asks for, unlike
                // YouTube, which returns only the parts named.
                items.put(new JSONObject().put("kind", "youtube#playlistItem").put("snippet", new JSONObject()
                        .put("playlistId", playlist.getString("id"))
                        .put("position", i)
                        .put("title", video == null ? "Private video" : video.getString("title"))
                        .put("resourceId", new JSONObject().put("kind", "youtube#video").put("videoId", ids.getString(i)))));
            }
            // No nextPageToken is given and pageToken is not read, so only the first maxResults
            // videos of a playlist can be fetched, unlike YouTube's paged playlistItems.
            return json(200, new JSONObject().put("kind", "youtube#playlistItemListResponse")
                    .put("pageInfo", new JSONObject().put("totalResults", ids.length()).put("resultsPerPage", max))
                    .put("items", items));
        }
        if (path.equals("videos")) {
            String ids = query.getOrDefault("id", "");
            if (ids.trim().isEmpty()) {
                return youtubeError(400, "missingRequiredParameter", "No filter selected. Expected one of: id.");
            }
            JSONArray items = new JSONArray();
            for (String id : ids.split(",")) {
                JSONObject video = findBy(youtube.optJSONArray("videos"), "id", id.trim());
                if (video == null) {
                    continue;
                }
                JSONObject item = new JSONObject().put("kind", "youtube#video").put("id", video.getString("id"));
                if (parts.contains("snippet")) {
                    item.put("snippet", new JSONObject()
                            .put("title", video.getString("title"))
                            .put("channelTitle", video.getString("channelTitle"))
                            .put("description", video.optString("description", ""))
                            .put("thumbnails", new JSONObject().put("high", new JSONObject()
                                    .put("url", video.getString("thumbnail")).put("width", 480).put("height", 360))));
                }
                if (parts.contains("contentDetails")) {
                    item.put("contentDetails", new JSONObject().put("duration", video.getString("duration")));
                }
                if (parts.contains("statistics")) {
                    item.put("statistics", new JSONObject().put("viewCount", String.valueOf(video.getLong("viewCount"))));
                }
                items.put(item);
            }
            return json(200, new JSONObject().put("kind", "youtube#videoListResponse")
                    .put("pageInfo", new JSONObject().put("totalResults", items.length()).put("resultsPerPage", items.length()))
                    .put("items", items));
        }
        return youtubeError(404, "notFound", "No such resource: " + path);
    }

    private static Reply youtubeError(int status, String reason, String message) throws JSONException {
        return json(status, new JSONObject().put("error", new JSONObject()
                .put("code", status)
                .put("message", message)
                .put("errors", new JSONArray().put(new JSONObject().put("reason", reason).put("message", message)))));
    }

    /** The entry of the list whose field equals the value (any case), or null. */
    private static JSONObject findBy(JSONArray list, String field, String value) throws JSONException {
        for (int i = 0; list != null && i < list.length(); i++) {
            if (list.getJSONObject(i).getString(field).equalsIgnoreCase(value)) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    /** The entries (those whose owner field equals the owner, any case, when one is given), newest first by their ISO instant. */
    private static List<JSONObject> newestFirst(JSONArray list, String ownerField, String owner, String timeField) throws JSONException {
        List<JSONObject> result = new ArrayList<>();
        for (int i = 0; list != null && i < list.length(); i++) {
            if (owner == null || list.getJSONObject(i).getString(ownerField).equalsIgnoreCase(owner)) {
                result.add(list.getJSONObject(i));
            }
        }
        result.sort(Comparator.comparing((JSONObject item) -> Instant.parse(item.optString(timeField))).reversed());
        return result;
    }

    // ---------------------------------------------------------------- images

    /** A small PNG whose colour comes from the requested name (the store's colour for its logo). */
    private Reply image(HttpExchange exchange, String name) throws Exception {
        if (!name.endsWith(".png") || name.contains("/") || !exchange.getRequestMethod().equals("GET")) {
            return jsonError(404, "Not Found", "No such image: " + name);
        }
        Color color = name.startsWith("logo")
                ? new Color(Integer.parseInt(app.getString("Color"), 16))
                : Color.getHSBColor((name.hashCode() & 0xffff) / 65536f, 0.45f, 0.85f);
        int width = name.startsWith("banner") ? 96 : 48;
        BufferedImage picture = new BufferedImage(width, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < 48; y++) {
                picture.setRGB(x, y, (x + y) % 16 < 8 ? color.getRGB() : color.darker().getRGB());
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", png);
        return new Reply(200, "image/png", png.toByteArray());
    }

    // ---------------------------------------------------------------- helpers

    private static Reply json(int status, Object body) {
        return new Reply(status, JSON, body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Reply jsonError(int status, String message, String description) {
        try {
            return json(status, new JSONObject().put("code", status).put("message", message).put("description", description));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Reply html(int status, String title, String body) {
        String page = "<!DOCTYPE html><html lang=\"pt-BR\"><head><meta charset=\"utf-8\"><title>" + escape(title)
                + "</title></head><body>" + body + "</body></html>";
        return new Reply(status, HTML, page.getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String trimSlashes(String path) {
        String result = path;
        while (result.endsWith("/")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        return parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    }

    private static Map<String, String> parseForm(String encoded) {
        Map<String, String> values = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return values;
        }
        for (String pair : encoded.split("&")) {
            int equals = pair.indexOf('=');
            String key = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            values.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return values;
    }
}
