/*
 * Stand-in for the app's backend (MAIN_URL + "TAkaPay/..."), a server that can't be had here.
 * A small working replacement on the JDK alone: countries and accounts are seeded from stubs/seed.tsv
 * and changed by the calls; add-money requests, withdrawals and notifications are recorded.
 * The push service behind Firebase/firebase.php is not rebuilt: the notification is only recorded.
 * Run it by itself from the project's root with `java stubs/BackendStub.java`: it serves on MAIN_URL's port.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendStub {
    static final Path DIR = Path.of("stubs");

    public final List<Map<String, String>> countries = new ArrayList<>();
    public final Map<String, Map<String, String>> accounts = new LinkedHashMap<>();
    public final List<Map<String, String>> addMoneyRequests = new ArrayList<>();
    public final List<Map<String, String>> withdrawals = new ArrayList<>();
    public final List<Map<String, String>> notifications = new ArrayList<>();
    private final HttpServer server;

    public BackendStub(int port) throws IOException {
        for (String line : Files.readAllLines(DIR.resolve("seed.tsv"))) {
            String[] f = line.split("\t");
            if (f[0].equals("country")) {
                countries.add(row("id", f[1], "img", f[2], "counName", f[3], "exRate", f[4], "exhar", f[5], "currName", f[6]));
            } else if (f[0].equals("account")) {
                accounts.put(f[1], row("mobNum", f[1], "name", f[2], "balance", f[3]));
            }
        }
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/TAkaPay/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/TAkaPay/".length());
        Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        switch (path) {
            case "ExchangeRate/getExchange.php":
                reply(exchange, 200, json(countries));
                return;
            case "accountlist/getUserDetails.php": {
                Map<String, String> account = accounts.get(form(Objects.toString(exchange.getRequestURI().getRawQuery(), "")).get("mobNum"));
                reply(exchange, 200, json(account == null ? List.of() : List.of(row("mobNum", account.get("mobNum"), "balance", account.get("balance")))));
                return;
            }
            case "accountlist/userDetails.php": {
                if (form.getOrDefault("mobNum", "").isEmpty()) {
                    reply(exchange, 200, status("error", "Mobile number is required"));
                    return;
                }
                Map<String, String> account = accounts.computeIfAbsent(form.get("mobNum"), mobNum -> row("balance", "0"));
                String balance = account.get("balance");
                account.putAll(form);
                account.put("balance", balance);
                reply(exchange, 200, status("success", "Account saved"));
                return;
            }
            case "Calculation/withdraw.php": {
                Map<String, String> account = accounts.get(form.get("user_id"));
                BigDecimal amount = new BigDecimal(form.get("amount"));
                BigDecimal balance = account == null ? null : new BigDecimal(account.get("balance"));
                if (balance == null || balance.compareTo(amount) < 0) {
                    reply(exchange, 200, "Withdraw failed");
                    return;
                }
                account.put("balance", balance.subtract(amount).toPlainString());
                reply(exchange, 200, "Withdraw successful!");
                return;
            }
            case "Withdraw/insertData.php":
                withdrawals.add(form);
                reply(exchange, 200, "Data inserted");
                return;
            case "AddMoney/reqMbaddmon.php":
                form.put("status", "pending");
                addMoneyRequests.add(form);
                reply(exchange, 200, "Request received");
                return;
            case "Firebase/firebase.php":
                notifications.add(form);
                reply(exchange, 200, status("success", "Notification sent"));
                return;
        }
        for (Map<String, String> country : countries) {
            if (path.equals("ExchangeRate/" + country.get("img"))) {
                reply(exchange, 200, Files.readAllBytes(DIR.resolve(country.get("img"))));
                return;
            }
        }
        reply(exchange, 404, "Not found");
    }

    static Map<String, String> row(String... keysAndValues) {
        Map<String, String> row = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            row.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return row;
    }

    static Map<String, String> form(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (!pair.isEmpty()) {
                String[] keyValue = pair.split("=", 2);
                form.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                        keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return form;
    }

    static String json(Collection<Map<String, String>> rows) {
        StringJoiner array = new StringJoiner(",", "[", "]");
        for (Map<String, String> row : rows) {
            StringJoiner object = new StringJoiner(",", "{", "}");
            row.forEach((key, value) -> object.add(quote(key) + ":" + quote(value)));
            array.add(object.toString());
        }
        return array.toString();
    }

    static String status(String status, String message) {
        return "{\"status\":" + quote(status) + ",\"message\":" + quote(message) + "}";
    }

    static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r") + "\"";
    }

    static void reply(HttpExchange exchange, int code, String text) throws IOException {
        reply(exchange, code, text.getBytes(StandardCharsets.UTF_8));
    }

    static void reply(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        Matcher url = Pattern.compile("name=\"MAIN_URL\">http://localhost:(\\d+)/").matcher(
                Files.readString(Path.of("src/main/res/values/strings.xml")));
        url.find();
        new BackendStub(Integer.parseInt(url.group(1)));
        System.out.println("Backend stand-in serving on port " + url.group(1));
    }
}
