/*
 * Stand-in for the shop backend's login, which can't be had here: a plain JDK program. It reads its accounts from
 * stubs/login-server/accounts.txt (per line: account, the password as EncryptUtils.encrypt gives it, id, name;
 * tab-separated) and answers LoginApiImpl's form post to /login.
 * Start: java stubs/login-server/loginserver/LoginServer.java [port] [accounts file]
 */
package loginserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class LoginServer {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path accounts = Paths.get(args.length > 1 ? args[1] : "stubs/login-server/accounts.txt");
        HttpServer server = start(port, accounts);
        System.out.println("login stand-in on http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** Starts the server on 127.0.0.1; port 0 takes a free one. */
    public static HttpServer start(int port, Path accountsFile) throws IOException {
        final List<String> accounts = Files.readAllLines(accountsFile, StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/login", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(),
                        StandardCharsets.UTF_8));
                String answer = "{\"status\":{\"code\":\"1\",\"message\":\"用户名或密码错误\"}}";
                for (String line : accounts) {
                    String[] account = line.split("\t");
                    if (account.length == 4 && account[0].equals(form.get("name"))
                            && account[1].equals(form.get("pass"))) {
                        answer = "{\"status\":{\"code\":\"0\",\"message\":\"登录成功\"},\"result\":{\"id\":"
                                + quote(account[2]) + ",\"account\":" + quote(account[0]) + ",\"name\":"
                                + quote(account[3]) + ",\"authToken\":" + quote(UUID.randomUUID().toString()) + "}}";
                    }
                }
                byte[] body = answer.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        return server;
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String quote(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
