/*
 * Stand-in for the servers the app and its banner library call over plain HTTP on port 80:
 * app.newsfeed.example (news, programs and parade plists, article texts, images),
 * app.archive.example (program archives), adserver.example (banner list), banner-host.example and
 * ads.example (banner images and html5 packages) and stats.example (statistics). stubs/hosts
 * points these names at 127.0.0.1. It is no news feed and no ad service: it serves the files of
 * one data folder and keeps what it is sent.
 *   GET  <path>    <data>/<Host header without port>/<path>, 404 when there is no such file
 *   POST /req.php  req=1: <data>/adserver.example/banners.json (the banner list)
 *                  req=2: json_data appended as one line to <data>/stats.example/received.jsonl,
 *                         answer {"err":0}
 *   anything else  400
 */
package ru.solnonix.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.Instant;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer
{
  private static final Pattern DATE = Pattern.compile("<date>([^<]+)</date>");

  private final File mDataDir;
  private final HttpServer mServer;

  private StubServer(File dataDir, int port) throws IOException
  {
    mDataDir = dataDir;
    mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
    mServer.createContext("/", this::handle);
    mServer.start();
  }

  /** Serves dataDir on 127.0.0.1:80. */
  public static StubServer start(File dataDir) throws IOException
  {
    return start(dataDir, 80);
  }

  public static StubServer start(File dataDir, int port) throws IOException
  {
    return new StubServer(dataDir, port);
  }

  public void stop()
  {
    mServer.stop(0);
  }

  private void handle(HttpExchange ex) throws IOException
  {
    try
    {
      String path = ex.getRequestURI().getPath();
      if ("GET".equals(ex.getRequestMethod()))
      {
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null)
          send(ex, 404, null, null);
        else
          sendFile(ex, new File(new File(mDataDir, host.replaceFirst(":\\d+$", "")), path));
      }
      else if ("POST".equals(ex.getRequestMethod()) && "/req.php".equals(path))
      {
        Map<String, String> form = readForm(ex);
        if ("1".equals(form.get("req")))
          sendFile(ex, new File(mDataDir, "adserver.example/banners.json"));
        else if ("2".equals(form.get("req")) && form.containsKey("json_data"))
        {
          File received = new File(mDataDir, "stats.example/received.jsonl");
          received.getParentFile().mkdirs();
          Files.writeString(received.toPath(), form.get("json_data").replace("\n", " ") + "\n", StandardCharsets.UTF_8,
              StandardOpenOption.CREATE, StandardOpenOption.APPEND);
          send(ex, 200, "application/json", "{\"err\":0}".getBytes(StandardCharsets.UTF_8));
        }
        else
          send(ex, 400, null, null);
      }
      else
        send(ex, 400, null, null);
    }
    finally
    {
      ex.close();
    }
  }

  private static Map<String, String> readForm(HttpExchange ex) throws IOException
  {
    // UrlEncodedFormEntity encodes in ISO-8859-1 unless it is given a charset, and names only a
    // given one in the content type
    String type = ex.getRequestHeaders().getFirst("Content-Type");
    Matcher m = Pattern.compile("charset=([^;\\s]+)").matcher(type == null ? "" : type);
    Charset charset = m.find() ? Charset.forName(m.group(1)) : StandardCharsets.ISO_8859_1;
    String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
    Map<String, String> form = new HashMap<String, String>();
    for (String pair : body.split("&"))
    {
      int eq = pair.indexOf('=');
      if (eq > 0)
        form.put(URLDecoder.decode(pair.substring(0, eq), charset), URLDecoder.decode(pair.substring(eq + 1), charset));
    }
    return form;
  }

  private static void sendFile(HttpExchange ex, File file) throws IOException
  {
    if (file.isFile())
      send(ex, 200, URLConnection.guessContentTypeFromName(file.getName()), Files.readAllBytes(file.toPath()));
    else
      send(ex, 404, null, null);
  }

  private static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException
  {
    if (contentType != null)
      ex.getResponseHeaders().set("Content-Type", contentType);
    ex.sendResponseHeaders(status, body == null ? -1 : body.length);
    if (body != null)
    {
      OutputStream os = ex.getResponseBody();
      os.write(body);
      os.close();
    }
  }

  /**
   * The parade is shown by its dates, and a static file cannot be dated today: this moves every
   * date of <dataDir>/app.newsfeed.example/program.plist (an XML plist) by whole days so that its
   * first day becomes today, keeping the times of day. Run it on a copy of the data folder.
   */
  public static void moveParadeToToday(File dataDir) throws IOException
  {
    File plist = new File(dataDir, "app.newsfeed.example/program.plist");
    String xml = Files.readString(plist.toPath(), StandardCharsets.UTF_8);
    // Plist dates are written in UTC as the channel's wall clock, so the UTC day is the air day
    Matcher m = DATE.matcher(xml);
    LocalDate first = null;
    while (m.find())
    {
      LocalDate day = LocalDate.parse(m.group(1).substring(0, 10));
      if (first == null || day.isBefore(first))
        first = day;
    }
    if (first == null)
      return;
    long days = ChronoUnit.DAYS.between(first, LocalDate.now());
    StringBuffer moved = new StringBuffer();
    m.reset();
    while (m.find())
      m.appendReplacement(moved, "<date>" + Instant.parse(m.group(1)).plus(days, ChronoUnit.DAYS) + "</date>");
    m.appendTail(moved);
    Files.writeString(plist.toPath(), moved.toString(), StandardCharsets.UTF_8);
  }
}
