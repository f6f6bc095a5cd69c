package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Replacement for the library maker's two servers, run as its own process on 127.0.0.1:443
 * (https, with the given PKCS12 keystore): it serves the static files of mobile.service.example
 * from the given folder and does the push server's work of message.pushhub.example. Each request
 * body is AES/CBC encrypted JSON whose IV is the "randomtoken" header, as MSHTTP sends it. What
 * it stores lands in FOLDER/push: installations/ID.json for each installation and newsletter.txt,
 * one subscription a line.
 *
 * Usage: java server.MobileServer FOLDER KEYSTORE PASSWORD
 */
public class MobileServer {
    private static final String KEY = "YOUR_AES_KEY_16B";
    private static final Pattern MAIL = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
    private static File folder, push;

    public static void main(String[] args) throws Exception {
        folder = new File(args[0]);
        push = new File(folder, "push/installations");
        push.mkdirs();

        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(new FileInputStream(args[1]), args[2].toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, args[2].toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", MobileServer::handle);
        https.start();
        System.out.println("listening");
    }

    private static void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if (method.equals("GET")) {
                File file = new File(folder, path);
                if (file.isFile() && file.getCanonicalPath().startsWith(folder.getCanonicalPath()))
                    answer(ex, 200, Files.readAllBytes(file.toPath()));
                else
                    answer(ex, 404, "{}".getBytes());
                return;
            }
            String body = decrypt(ex.getRequestBody().readAllBytes(), ex.getRequestHeaders().getFirst("randomtoken"));
            if (method.equals("POST") && path.endsWith("/installation")) {
                String id = Long.toString(System.nanoTime(), 36);
                Files.writeString(new File(push, id + ".json").toPath(), body);
                answer(ex, 200, ("{\"id\":\"" + id + "\"}").getBytes());
            } else if (method.equals("PUT") && path.contains("/installation/")) {
                String id = path.substring(path.lastIndexOf('/') + 1);
                File stored = new File(push, id + ".json");
                if (id.matches("[a-z0-9]+") && stored.isFile()) {
                    Files.writeString(stored.toPath(), body);
                    answer(ex, 200, ("{\"id\":\"" + id + "\"}").getBytes());
                } else {
                    answer(ex, 404, "{\"message\":\"Unknown installation\"}".getBytes());
                }
            } else if (method.equals("POST") && path.endsWith("/newsletter")) {
                Matcher m = Pattern.compile("\"email\":\"([^\"]*)\"").matcher(body);
                if (m.find() && MAIL.matcher(m.group(1)).matches()) {
                    Files.writeString(new File(folder, "push/newsletter.txt").toPath(), body + "\n",
                            StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                    answer(ex, 200, "{\"message\":\"Successful signup\"}".getBytes());
                } else {
                    answer(ex, 400, "{\"message\":\"Invalid email\"}".getBytes());
                }
            } else {
                answer(ex, 404, "{}".getBytes());
            }
        } catch (Exception e) {
            try {
                answer(ex, 400, ("{\"message\":\"" + e.getClass().getSimpleName() + "\"}").getBytes());
            } catch (Exception ignored) {
            }
        }
    }

    private static String decrypt(byte[] body, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.US_ASCII), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.US_ASCII)));
        return new String(cipher.doFinal(body), StandardCharsets.UTF_8);
    }

    private static void answer(HttpExchange ex, int code, byte[] body) throws Exception {
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
