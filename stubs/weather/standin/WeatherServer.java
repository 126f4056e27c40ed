// Stand-in for the outside weather services that the app asks (the US National Weather Service and the Japanese weather
// service): one small HTTP server on this machine (JDK HttpServer), started by the host side, which points the app at it
// through the settings of weather.config.WeatherServiceConfig. It holds the forecasts that the run gives it, by place,
// finds the place nearest to a requested point (within 50 km) and answers in the JSON that the app's services parse:
//   GET /points/{lat},{lon}                        -> {"properties":{"gridId":..,"gridX":..,"gridY":..}}
//   GET /gridpoints/{gridId}/{x},{y}/forecast      -> {"properties":{"periods":[{"shortForecast":..}]}}
//   GET /city?lat=..&lon=..                        -> {"city":{"id":..}}
//   GET /forecast/daily?city=..                    -> {"daily":[{"weather":{"description":..},"temperature":{"celsius":{"max":..,"min":..}}}]}
// An unknown point or place answers 404. Every request is recorded.
package weather.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class WeatherServer {
  private static final String GRID_ID = "LOC";
  private static final Pattern POINTS = Pattern.compile("/points/(-?[0-9.]+),(-?[0-9.]+)");
  private static final Pattern GRID_FORECAST = Pattern.compile("/gridpoints/([^/]+)/([0-9]+),([0-9]+)/forecast");

  private static final class Forecast {
    final double latitude;
    final double longitude;
    final String weather;
    final long highest;
    final long lowest;

    Forecast(double latitude, double longitude, String weather, long highest, long lowest) {
      this.latitude = latitude;
      this.longitude = longitude;
      this.weather = weather;
      this.highest = highest;
      this.lowest = lowest;
    }
  }

  private final List<Forecast> forecasts = new CopyOnWriteArrayList<>();
  private final List<String> requests = new CopyOnWriteArrayList<>();
  private HttpServer server;

  /** Starts the server on a free port of this machine; returns its base URL. */
  public String start() throws IOException {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/", this::handle);
    server.start();
    return "http://localhost:" + server.getAddress().getPort();
  }

  public void stop() {
    if (server != null) server.stop(0);
    server = null;
  }

  /** Today's forecast at a place (temperatures in degrees Celsius). */
  public void setForecast(double latitude, double longitude, String weather, long highest, long lowest) {
    forecasts.add(new Forecast(latitude, longitude, weather, highest, lowest));
  }

  /** The requests received so far, as "GET /path?query". */
  public List<String> getRequests() {
    return new ArrayList<>(requests);
  }

  private void handle(HttpExchange exchange) throws IOException {
    URI uri = exchange.getRequestURI();
    requests.add(exchange.getRequestMethod() + " " + uri);
    String path = uri.getPath();
    Map<String, String> query = query(uri.getRawQuery());
    String body = null;
    Matcher points = POINTS.matcher(path);
    Matcher grid = GRID_FORECAST.matcher(path);
    if (points.matches()) {
      int index = nearest(Double.parseDouble(points.group(1)), Double.parseDouble(points.group(2)));
      if (index >= 0) {
        body = "{\"properties\":{\"gridId\":\"" + GRID_ID + "\",\"gridX\":" + index + ",\"gridY\":0}}";
      }
    } else if (grid.matches()) {
      Forecast forecast = GRID_ID.equals(grid.group(1)) ? byIndex(grid.group(2)) : null;
      if (forecast != null) {
        body = "{\"properties\":{\"periods\":[{\"number\":1,\"shortForecast\":" + quote(forecast.weather) + "}]}}";
      }
    } else if (path.equals("/city") && query.containsKey("lat") && query.containsKey("lon")) {
      int index = nearest(Double.parseDouble(query.get("lat")), Double.parseDouble(query.get("lon")));
      if (index >= 0) {
        body = "{\"city\":{\"id\":\"" + index + "\"}}";
      }
    } else if (path.equals("/forecast/daily")) {
      Forecast forecast = byIndex(query.get("city"));
      if (forecast != null) {
        body = "{\"daily\":[{\"weather\":{\"description\":" + quote(forecast.weather) + "},\"temperature\":{\"celsius\":{\"max\":"
            + forecast.highest + ",\"min\":" + forecast.lowest + "}}}]}";
      }
    }
    byte[] bytes = (body != null ? body : "{\"status\":404,\"detail\":\"Not Found\"}").getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json");
    exchange.sendResponseHeaders(body != null ? 200 : 404, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  private int nearest(double latitude, double longitude) {
    int best = -1;
    double bestKm = 50.0;
    for (int i = 0; i < forecasts.size(); i++) {
      double km = distanceKm(latitude, longitude, forecasts.get(i).latitude, forecasts.get(i).longitude);
      if (km <= bestKm) {
        best = i;
        bestKm = km;
      }
    }
    return best;
  }

  private Forecast byIndex(String index) {
    try {
      int i = Integer.parseInt(index);
      return i >= 0 && i < forecasts.size() ? forecasts.get(i) : null;
    } catch (NumberFormatException e) {
      return null;
    }
  }

  private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
    double dLat = Math.toRadians(lat2 - lat1);
    double dLon = Math.toRadians(lon2 - lon1);
    double a = Math.pow(Math.sin(dLat / 2), 2)
        + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
    return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
  }

  private static Map<String, String> query(String rawQuery) {
    Map<String, String> values = new HashMap<>();
    if (rawQuery == null) return values;
    for (String pair : rawQuery.split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0) {
        values.put(java.net.URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
            java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
      }
    }
    return values;
  }

  private static String quote(String text) {
    return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
  }
}
