/*
 * Stand-in for the customer backend: the login, the customer API (markers, spots, systems) and the
 * content API, which the app reaches through the settings bellavo.api.url and
 * bellavo.content.api.url. It serves JSON:API documents from a data file (stubs/backend-data.json),
 * issues session tokens, filters, measures distances, pages lists and keeps marker updates in
 * memory for its life. Not part of the app; for tests and local runs only.
 *
 * Run: java -cp <gson.jar>:<classes> backendstub.BackendServer [port] [data file]
 */
package backendstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

public class BackendServer {
  /** Record fields that are relationships (to the type of the same name + "s"), per type. */
  private static final Map<String, String> RELATIONSHIPS = Map.of("users", "system", "markers", "spot");
  /** Record fields never shown. */
  private static final Set<String> HIDDEN = Set.of("id", "password");
  private static final Set<String> MARKER_ATTRIBUTES = Set.of("qr", "nfc", "eddystone-url",
      "ibeacon-region-uid", "ibeacon-major", "ibeacon-minor", "is-produced");
  private static final int DEFAULT_PAGE_SIZE = 100;
  private static final double EARTH_RADIUS_M = 6371000;

  private final HttpServer server;
  /** Collections of flat records by type ("users", "systems", "spots", "markers", "contents"). */
  private final JsonObject data;
  /** Session token -> user id. */
  private final Map<String, String> tokens = new HashMap<>();

  private BackendServer(int port, JsonObject data) throws IOException {
    this.data = data;
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/", this::handle);
  }

  /** Loads the data file and starts serving on 127.0.0.1 at the port (0 = a free one). */
  public static BackendServer start(int port, String dataFile) throws IOException {
    JsonObject data;
    try (Reader reader = Files.newBufferedReader(Paths.get(dataFile), StandardCharsets.UTF_8)) {
      data = JsonParser.parseReader(reader).getAsJsonObject();
    }
    BackendServer backend = new BackendServer(port, data);
    backend.server.start();
    return backend;
  }

  public int getPort() {
    return server.getAddress().getPort();
  }

  public String getUrl() {
    return "http://127.0.0.1:" + getPort() + "/";
  }

  public void stop() {
    server.stop(0);
  }

  public static void main(String[] args) throws IOException {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
    BackendServer backend = start(port, args.length > 1 ? args[1] : "stubs/backend-data.json");
    System.out.println("Backend stand-in listening on " + backend.getUrl());
  }

  /** Thrown to answer a JSON:API error document. */
  private static class ApiError extends RuntimeException {
    final int status;
    final String title;

    ApiError(int status, String title, String detail) {
      super(detail);
      this.status = status;
      this.title = title;
    }
  }

  //region routing

  private void handle(HttpExchange exchange) throws IOException {
    int status = 200;
    JsonObject document;
    try {
      document = route(exchange);
    } catch (RuntimeException e) {
      ApiError error = e instanceof ApiError ? (ApiError) e : new ApiError(400, "Bad Request", e.toString());
      status = error.status;
      document = errorDocument(error);
    }
    byte[] body = document.toString().getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/vnd.api+json");
    exchange.sendResponseHeaders(status, body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }

  private JsonObject route(HttpExchange exchange) throws IOException {
    String method = exchange.getRequestMethod();
    String[] path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
    Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
    String route = method + " " + path[0] + "/*".repeat(path.length - 1);

    if (route.equals("POST login")) {
      return login(readBody(exchange));
    }
    if (route.equals("GET contents")) {
      return contents(query);
    }
    String authorization = exchange.getRequestHeaders().getFirst("Authorization");
    if (authorization == null || !tokens.containsKey(authorization.replaceFirst("^Bearer ", ""))) {
      throw new ApiError(401, "Unauthorized", "A valid session token is needed.");
    }
    switch (route) {
      case "GET markers/*":
        return markerDocument(find("markers", path[1]));
      case "GET markers":
        return markers(query);
      case "PATCH markers/*":
        return updateMarker(path[1], readBody(exchange));
      case "GET spots":
        return spots(query);
      case "GET systems/*":
        return document(resource("systems", find("systems", path[1])), null, null);
      default:
        throw new ApiError(404, "Not Found", "No resource at " + method + " " + exchange.getRequestURI());
    }
  }

  //endregion

  //region handlers

  private JsonObject login(JsonObject body) {
    JsonObject attributes = body.getAsJsonObject("data").getAsJsonObject("attributes");
    for (JsonObject user : records("users")) {
      if (user.get("name").getAsString().equals(string(attributes, "username"))
          && user.get("password").getAsString().equals(string(attributes, "password"))) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, user.get("id").getAsString());
        JsonObject meta = new JsonObject();
        meta.addProperty("token", token);
        JsonArray included = new JsonArray();
        included.add(resource("systems", find("systems", user.get("system").getAsString())));
        return document(resource("users", user), included, meta);
      }
    }
    throw new ApiError(401, "Unauthorized", "Wrong user name or password.");
  }

  private JsonObject markers(Map<String, String> query) {
    String hasSpot = query.get("filter[has-spot]");
    String spot = query.get("filter[spot]");
    return page("markers", query, select("markers", marker -> {
      String spotId = string(marker, "spot");
      return (hasSpot == null || Boolean.parseBoolean(hasSpot) == (spotId != null))
          && (spot == null || spot.equals(spotId));
    }));
  }

  private JsonObject updateMarker(String id, JsonObject body) {
    JsonObject marker = find("markers", id);
    JsonObject resource = body.getAsJsonObject("data");
    if (resource.has("attributes")) {
      for (Map.Entry<String, JsonElement> attribute : resource.getAsJsonObject("attributes").entrySet()) {
        if (MARKER_ATTRIBUTES.contains(attribute.getKey())) {
          marker.add(attribute.getKey(), attribute.getValue());
        }
      }
    }
    JsonObject relationships = resource.getAsJsonObject("relationships");
    if (relationships != null && relationships.has("spot")) {
      JsonElement spot = relationships.getAsJsonObject("spot").get("data");
      if (spot == null || spot.isJsonNull()) {
        marker.add("spot", JsonNull.INSTANCE);
      } else {
        String spotId = spot.getAsJsonObject().get("id").getAsString();
        if (select("spots", s -> s.get("id").getAsString().equals(spotId)).isEmpty()) {
          throw new ApiError(422, "Unprocessable Entity", "There is no spot " + spotId + ".");
        }
        marker.addProperty("spot", spotId);
      }
    }
    return markerDocument(marker);
  }

  private JsonObject spots(Map<String, String> query) {
    String name = query.get("filter[name]");
    List<JsonObject> spots;
    if (query.containsKey("filter[lat]")) {
      double lat = Double.parseDouble(query.get("filter[lat]"));
      double lon = Double.parseDouble(query.get("filter[lon]"));
      double radius = Double.parseDouble(query.getOrDefault("filter[radius]", "" + Double.MAX_VALUE));
      spots = select("spots", spot -> distance(spot, lat, lon) <= radius);
      if ("distance".equals(query.get("sort"))) {
        spots.sort(Comparator.comparingDouble(spot -> distance(spot, lat, lon)));
      }
    } else {
      spots = select("spots", spot -> name == null || spot.get("name").getAsString()
          .toLowerCase(Locale.ROOT).contains(name.toLowerCase(Locale.ROOT)));
    }
    return page("spots", query, spots);
  }

  private JsonObject contents(Map<String, String> query) {
    Set<String> tags = new HashSet<>(Arrays.asList(query.getOrDefault("filter[tags]", "").split(",")));
    return page("contents", query, select("contents", content -> {
      for (JsonElement tag : content.getAsJsonArray("tags")) {
        if (tags.contains(tag.getAsString())) {
          return true;
        }
      }
      return false;
    }));
  }

  //endregion

  //region documents

  /** One page of the records from page[cursor] (an offset), with the next cursor in the meta. */
  private JsonObject page(String type, Map<String, String> query, List<JsonObject> records) {
    int size = Integer.parseInt(query.getOrDefault("page[size]", "" + DEFAULT_PAGE_SIZE));
    int from = Math.min(Integer.parseInt(query.getOrDefault("page[cursor]", "0")), records.size());
    int to = Math.min(from + size, records.size());
    JsonArray resources = new JsonArray();
    JsonArray included = new JsonArray();
    for (JsonObject record : records.subList(from, to)) {
      resources.add(resource(type, record));
      String spot = type.equals("markers") ? string(record, "spot") : null;
      JsonObject spotResource = spot == null ? null : resource("spots", find("spots", spot));
      if (spotResource != null && !included.contains(spotResource)) {
        included.add(spotResource);
      }
    }
    JsonObject meta = new JsonObject();
    meta.addProperty("cursor", to < records.size() ? String.valueOf(to) : null);
    meta.addProperty("has-more", to < records.size());
    return document(resources, included, meta);
  }

  private JsonObject markerDocument(JsonObject marker) {
    String spot = string(marker, "spot");
    JsonArray included = new JsonArray();
    if (spot != null) {
      included.add(resource("spots", find("spots", spot)));
    }
    return document(resource("markers", marker), included, null);
  }

  private static JsonObject document(JsonElement data, JsonArray included, JsonObject meta) {
    JsonObject document = new JsonObject();
    document.add("data", data);
    if (included != null && included.size() > 0) {
      document.add("included", included);
    }
    if (meta != null) {
      document.add("meta", meta);
    }
    return document;
  }

  /** A flat record as a JSON:API resource: its relationship field as a relationship, the rest as attributes. */
  private static JsonObject resource(String type, JsonObject record) {
    String relationship = RELATIONSHIPS.get(type);
    JsonObject attributes = new JsonObject();
    for (Map.Entry<String, JsonElement> field : record.entrySet()) {
      if (!HIDDEN.contains(field.getKey()) && !field.getKey().equals(relationship)) {
        attributes.add(field.getKey(), field.getValue());
      }
    }
    JsonObject resource = new JsonObject();
    resource.addProperty("type", type);
    resource.addProperty("id", record.get("id").getAsString());
    resource.add("attributes", attributes);
    if (relationship != null) {
      String id = string(record, relationship);
      JsonObject link = null;
      if (id != null) {
        link = new JsonObject();
        link.addProperty("type", relationship + "s");
        link.addProperty("id", id);
      }
      JsonObject related = new JsonObject();
      related.add("data", link == null ? JsonNull.INSTANCE : link);
      JsonObject relationships = new JsonObject();
      relationships.add(relationship, related);
      resource.add("relationships", relationships);
    }
    return resource;
  }

  private static JsonObject errorDocument(ApiError apiError) {
    JsonObject error = new JsonObject();
    error.addProperty("status", String.valueOf(apiError.status));
    error.addProperty("title", apiError.title);
    error.addProperty("detail", apiError.getMessage());
    JsonArray errors = new JsonArray();
    errors.add(error);
    JsonObject document = new JsonObject();
    document.add("errors", errors);
    return document;
  }

  //endregion

  //region data

  private List<JsonObject> records(String type) {
    List<JsonObject> records = new ArrayList<>();
    for (JsonElement record : data.getAsJsonArray(type)) {
      records.add(record.getAsJsonObject());
    }
    return records;
  }

  private List<JsonObject> select(String type, Predicate<JsonObject> filter) {
    List<JsonObject> records = records(type);
    records.removeIf(filter.negate());
    return records;
  }

  /** The record with that id (for markers also that QR code), else a 404. */
  private JsonObject find(String type, String code) {
    for (JsonObject record : records(type)) {
      if (record.get("id").getAsString().equals(code)
          || (type.equals("markers") && code.equals(string(record, "qr")))) {
        return record;
      }
    }
    throw new ApiError(404, "Not Found", "There is no " + type.replaceAll("s$", "") + " " + code + ".");
  }

  /** Haversine distance in metres between a record's location and the given point. */
  private static double distance(JsonObject record, double lat, double lon) {
    JsonObject location = record.getAsJsonObject("location");
    double lat1 = Math.toRadians(location.get("lat").getAsDouble());
    double lat2 = Math.toRadians(lat);
    double dLat = lat2 - lat1;
    double dLon = Math.toRadians(lon - location.get("lon").getAsDouble());
    double a = Math.pow(Math.sin(dLat / 2), 2)
        + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
    return 2 * EARTH_RADIUS_M * Math.asin(Math.sqrt(a));
  }

  private static String string(JsonObject object, String key) {
    JsonElement value = object.get(key);
    return value == null || value.isJsonNull() ? null : value.getAsString();
  }

  private static JsonObject readBody(HttpExchange exchange) throws IOException {
    try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
      return JsonParser.parseReader(reader).getAsJsonObject();
    }
  }

  private static Map<String, String> parseQuery(String rawQuery) {
    Map<String, String> query = new HashMap<>();
    if (rawQuery != null) {
      for (String pair : rawQuery.split("&")) {
        String[] parts = pair.split("=", 2);
        query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
            parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
      }
    }
    return query;
  }

  //endregion
}
