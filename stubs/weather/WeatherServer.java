/*
 * Stands in for the outside weather service that ActivityWeather asks for its forecast: the real
 * one is on the internet and needs an account, so runs and tests start this one on 127.0.0.1.
 * GET /forecast?lat=..&lon=..&units=metric|imperial answers
 * {"list":[{"dt":s,"main":{"temp","temp_min","humidity"},"weather":[{"main","description","icon"}],
 * "wind":{"speed"}}, ...]}: COUNT entries 3 hours apart from the current hour, each computed from
 * the position, the entry's time and the unit (metric: °C and m/s, imperial: °F and mph).
 */
package weather;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class WeatherServer {

    static final int COUNT = 16;
    static final String[][] CONDITIONS = {{"Clear", "clear sky", "01"}, {"Clouds", "few clouds", "02"},
            {"Clouds", "scattered clouds", "03"}, {"Clouds", "overcast clouds", "04"},
            {"Rain", "light rain", "10"}, {"Snow", "light snow", "13"}};

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/forecast", exchange -> {
            Map<String, String> query = new HashMap<>();
            // Parameters other than lat, lon and units, such as an account key, are read but never
            // used.
            for (String pair : exchange.getRequestURI().getQuery().split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv[1]);
            }
            byte[] body = forecast(Double.parseDouble(query.get("lat")), Double.parseDouble(query.get("lon")),
                    "imperial".equals(query.get("units")), System.currentTimeMillis() / 1000).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    static String forecast(double lat, double lon, boolean imperial, long now) {
        StringBuilder json = new StringBuilder("{\"list\":[");
        for (int i = 0; i < COUNT; i++) {
            long dt = now / 3600 * 3600 + i * 3 * 3600;
            // Local solar hour: 15 degrees of longitude per hour from UTC.
            double hour = ((dt % 86400) / 3600.0 + lon / 15 + 48) % 24;
            // Warmer towards the equator, warmest at 15h and coolest at 3h.
            double temp = 28 - 0.5 * Math.abs(lat) + 5 * Math.sin((hour - 9) * Math.PI / 12);
            // Most humid at dawn.
            int humidity = (int) Math.round(60 + 20 * Math.cos((hour - 4) * Math.PI / 12) + 10 * Math.sin(Math.toRadians(lat + lon) * 10));
            double wind = 2 + 3 * (1 + Math.sin(Math.toRadians(lat * 7 + lon * 3) + dt / 21600.0));
            int c = Math.min(4, Math.max(0, (humidity - 45) / 10));
            if (c == 4 && temp < 0) c = 5;
            if (imperial) {
                temp = temp * 9 / 5 + 32;
                wind *= 2.23694;
            }
            json.append(i > 0 ? "," : "").append(String.format(Locale.ROOT,
                    "{\"dt\":%d,\"main\":{\"temp\":%.2f,\"temp_min\":%.2f,\"humidity\":%d},"
                            + "\"weather\":[{\"main\":\"%s\",\"description\":\"%s\",\"icon\":\"%s%s\"}],\"wind\":{\"speed\":%.2f}}",
                    dt, temp, temp - (imperial ? 2.7 : 1.5), humidity, CONDITIONS[c][0], CONDITIONS[c][1], CONDITIONS[c][2],
                    hour >= 6 && hour < 18 ? "d" : "n", wind));
        }
        return json.append("]}").toString();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        start(port);
        System.out.println("Weather service stand-in on http://127.0.0.1:" + port + "/forecast");
    }
}
