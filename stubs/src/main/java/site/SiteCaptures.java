// Stand-in for the capture site: POST /api/depot checks the image, stores it as <id>.png and answers its id.
package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.UUID;

public final class SiteCaptures {
    private static final byte[] SIGNATURE_PNG = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'};

    public static void main(String[] args) throws IOException {
        demarrer(Integer.parseInt(args[0]), Path.of(args[1]));
    }

    public static HttpServer demarrer(int port, Path dossier) throws IOException {
        Files.createDirectories(dossier);
        HttpServer serveur = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        serveur.createContext("/api/depot", echange -> {
            byte[] image = echange.getRequestBody().readAllBytes();
            if (image.length > 8 << 20) {
                echange.sendResponseHeaders(413, -1);
            } else if (!Arrays.equals(Arrays.copyOf(image, SIGNATURE_PNG.length), SIGNATURE_PNG)) {
                repondre(echange, 400, "{\"erreur\":\"ce fichier n'est pas une image PNG\"}");
            } else {
                String id = UUID.randomUUID().toString();
                Files.write(dossier.resolve(id + ".png"), image);
                repondre(echange, 200, "{\"id\":\"" + id + "\"}");
            }
            echange.close();
        });
        serveur.start();
        return serveur;
    }

    private static void repondre(HttpExchange echange, int statut, String json) throws IOException {
        byte[] corps = json.getBytes(StandardCharsets.UTF_8);
        echange.sendResponseHeaders(statut, corps.length);
        echange.getResponseBody().write(corps);
    }
}
