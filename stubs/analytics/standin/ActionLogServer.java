// Stand-in for the outside server that receives the app's action logs (the analytics upload endpoint): one small HTTP
// server on this machine (JDK HttpServer), started by the host side on the loopback address and port of the upload
// URL that the app's resource R.string.sdp_config_base_url names. It takes every POST the action-log client sends,
// {"logs":[{"actionTypeId":..,"action":{..},"serviceInfo":{..}}, ..]} with the sink key in the X-CSX-APIKEY header,
// answers 200, prints it and keeps it for the run to read.
package analytics.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class ActionLogServer {
  /** One upload as received: its path, sink key and body. */
  public static final class Upload {
    public final String path;
    public final String sinkKey;
    public final String body;

    Upload(String path, String sinkKey, String body) {
      this.path = path;
      this.sinkKey = sinkKey;
      this.body = body;
    }

    @Override
    public String toString() {
      return "POST " + path + " key=" + sinkKey + " " + body;
    }
  }

  private final List<Upload> uploads = new ArrayList<>();
  private HttpServer server;

  /** Starts the server on the loopback address at the given port. */
  public void start(int port) throws IOException {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", this::handle);
    server.start();
  }

  public void stop() {
    if (server != null) server.stop(0);
    server = null;
  }

  /** The uploads received so far. */
  public synchronized List<Upload> getUploads() {
    return new ArrayList<>(uploads);
  }

  /** Waits up to timeoutMs until at least count uploads have arrived; returns those received by then. */
  public synchronized List<Upload> awaitUploads(int count, long timeoutMs) throws InterruptedException {
    long end = System.currentTimeMillis() + timeoutMs;
    while (uploads.size() < count && System.currentTimeMillis() < end) {
      wait(Math.max(1, end - System.currentTimeMillis()));
    }
    return new ArrayList<>(uploads);
  }

  private void handle(HttpExchange exchange) throws IOException {
    int status = 405;
    if ("POST".equals(exchange.getRequestMethod())) {
      String body;
      try (InputStream in = exchange.getRequestBody()) {
        body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
      }
      Upload upload = new Upload(exchange.getRequestURI().getPath(),
          exchange.getRequestHeaders().getFirst("X-CSX-APIKEY"), body);
      System.out.println("[analytics upload] " + upload);
      synchronized (this) {
        uploads.add(upload);
        notifyAll();
      }
      status = 200;
    }
    exchange.sendResponseHeaders(status, -1);
    exchange.close();
  }
}
