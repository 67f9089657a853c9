/*
 * Watches the game's screenshots folder on a background daemon thread and, when a new .png appears
 * while connected to a server exposing a capture command, posts a clickable chat line. Clicking it
 * runs the client command aulas-partager, which validates the name, reserves it in a shared set,
 * uploads the file asynchronously and, on success, sends "capture <id>" to the server. The folder
 * path is set once at startup before the watcher starts. Chat output and server commands are
 * always handed to the game thread through execute.
 */
package fr.lorralin.aulas.captures;

import com.mojang.brigadier.arguments.StringArgumentType;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.time.Duration;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;

/**
 * Client Fabric de partage des captures d'écran :
 * 1. Il surveille le dossier screenshots/.
 * 2. Quand une nouvelle capture apparaît, il propose un lien cliquable dans le
 *    chat du jeu : [Partager dans le chat].
 * 3. Au clic, il envoie l'image au site (requête HTTP POST) puis envoie
 *    l'identifiant au serveur (commande /capture).
 *
 * L'image n'est JAMAIS envoyée sans clic.
 */
public final class AulasCaptures implements ClientModInitializer {

    /** Adresse du site récepteur. */
    private static final String SITE = System.getProperty("aulas.site", "https://captures-site.example");

    /** Une capture du jeu : un simple .png sans chemin. */
    private static final Pattern NOM_VALIDE = Pattern.compile("[\\w.\\- ]{1,120}\\.png");

    /** L'identifiant de capture dans la réponse du site. */
    private static final Pattern ID_REPONSE = Pattern.compile("\"id\"\\s*:\\s*\"([\\w-]{6,40})\"");

    /**
     * Captures the error text the site may return, shown to the player as the reason when an
     * upload fails.
     */
    private static final Pattern ERREUR_REPONSE = Pattern.compile("\"erreur\"\\s*:\\s*\"([^\"]*)\"");

    /**
     * One client is shared by every upload; it caps only connecting at 10 seconds, while each
     * request carries its own 60-second limit.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder()
        .connectTimeout(Duration.ofSeconds(10))
        .build();

    /** Captures déjà partagées (évite un double envoi). */
    private static final Set<String> PARTAGEES = ConcurrentHashMap.newKeySet();

    /**
     * Set once in onInitializeClient before the watcher thread starts, so that thread sees the
     * assigned value.
     */
    private static Path dossier;

    @Override
    public void onInitializeClient() {
        dossier = FabricLoader.getInstance().getGameDir().resolve("screenshots");

        // The greedy argument takes the rest of the line, so names containing spaces reach
        // partager whole.
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) ->
            dispatcher.register(ClientCommands.literal("aulas-partager")
                .then(ClientCommands.argument("fichier", StringArgumentType.greedyString())
                    .executes(ctx -> {
                        // Always reports success to Brigadier; partager reports its own errors in
                        // chat.
                        partager(StringArgumentType.getString(ctx, "fichier"));
                        return 1;
                    }))));

        Thread surveillance = new Thread(AulasCaptures::surveiller, "aulas-captures");
        // Daemon so the endless watch loop never keeps the JVM alive when the game exits.
        surveillance.setDaemon(true);
        surveillance.start();
    }

    /** Vrai si le joueur est connecté à un serveur pourvu de la commande /capture. */
    private static boolean surServeurAulas() {
        ClientPacketListener reseau = Minecraft.getInstance().getConnection();
        // The presence of a capture command in the server's command tree is the only test used to
        // recognise a compatible server.
        return reseau != null && reseau.getCommands().getRoot().getChild("capture") != null;
    }

    /** Affiche un message dans le chat du jeu (thread du jeu). */
    private static void dire(Component message) {
        Minecraft client = Minecraft.getInstance();
        // Queued on the game thread because callers include the watcher thread and HTTP completion
        // threads.
        client.execute(() -> client.gui.chatListener().handleSystemMessage(message, false));
    }

    private static void surveiller() {
        try {
            // Creates the folder if it is absent, since registering a watch on a missing directory
            // throws.
            Files.createDirectories(dossier);
            try (WatchService service = FileSystems.getDefault().newWatchService()) {
                // Only creations are watched, so changes to existing files raise no prompt.
                dossier.register(service, StandardWatchEventKinds.ENTRY_CREATE);
                while (true) {
                    // take blocks until events arrive; an interrupt ends the loop through the
                    // catch below.
                    WatchKey cle = service.take();
                    for (WatchEvent<?> event : cle.pollEvents()) {
                        // The event context is a name relative to the watched folder, not a full
                        // path.
                        if (event.context() instanceof Path nom && nom.getFileName().toString().endsWith(".png")) {
                            nouvelleCapture(nom.getFileName().toString());
                        }
                    }
                    // Without reset, the key is not signalled again and no further events would be
                    // delivered.
                    cle.reset();
                }
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the thread ends with its status intact.
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            // Any other failure stops watching for the rest of the session, leaving only this log
            // line.
            System.err.println("[Aulas Captures] surveillance du dossier screenshots impossible : " + e);
        }
    }

    /** Une capture vient d'apparaître : affiche la proposition de partage. */
    private static void nouvelleCapture(String nom) {
        Minecraft client = Minecraft.getInstance();
        client.execute(() -> {
            // Checked on the game thread when the prompt would be shown; names the pattern
            // rejects, such as ones over 120 characters before .png, get no prompt.
            if (!surServeurAulas() || !NOM_VALIDE.matcher(nom).matches()) {
                return;
            }
            MutableComponent lien = Component.literal("[Partager dans le chat]")
                .withStyle(style -> style
                    .withColor(ChatFormatting.GREEN)
                    .withBold(true)
                    .withClickEvent(new ClickEvent.RunCommand("/aulas-partager " + nom))
                    .withHoverEvent(new HoverEvent.ShowText(Component.literal(
                        "Envoie cette capture à tout le serveur\n(chat du jeu + site mcaulas)"))));
            client.gui.chatListener().handleSystemMessage(
                Component.literal("📷 Belle capture ! ").withStyle(ChatFormatting.GOLD).append(lien),
                false);
        });
    }

    /** Clic sur le lien : envoie l'image au site puis l'identifiant au serveur. */
    private static void partager(String nom) {
        // Checked again because the command can also be typed by hand with any text.
        if (!NOM_VALIDE.matcher(nom).matches()) {
            dire(Component.literal("Nom de capture invalide.").withStyle(ChatFormatting.RED));
            return;
        }
        // Normalizing and then testing startsWith requires the resolved path to stay inside the
        // screenshots folder.
        Path fichier = dossier.resolve(nom).normalize();
        if (!fichier.startsWith(dossier) || !Files.isRegularFile(fichier)) {
            dire(Component.literal("Capture introuvable : " + nom).withStyle(ChatFormatting.RED));
            return;
        }
        // add returns false when the name is already present, so a second click is refused while
        // an upload runs or after it succeeds; every failure path removes the name to allow a
        // retry.
        if (!PARTAGEES.add(nom)) {
            dire(Component.literal("Cette capture est déjà partagée.").withStyle(ChatFormatting.GRAY));
            return;
        }
        dire(Component.literal("⏳ Envoi de la capture…").withStyle(ChatFormatting.GRAY));

        try {
            HttpRequest requete = HttpRequest.newBuilder(URI.create(SITE + "/api/depot"))
                .timeout(Duration.ofSeconds(60))
                .header("Content-Type", "image/png")
                .header("X-Mcaulas", "1")
                .POST(HttpRequest.BodyPublishers.ofFile(fichier))
                .build();

            // The callback may run off the game thread, which is why chat and the command are
            // routed through execute.
            HTTP.sendAsync(requete, HttpResponse.BodyHandlers.ofString()).whenComplete((reponse, erreur) -> {
                Matcher id = reponse == null ? null : ID_REPONSE.matcher(reponse.body());
                // When erreur is set, reponse is null, and the first test short-circuits before id
                // is used.
                if (erreur != null || reponse.statusCode() != 200 || !id.find()) {
                    PARTAGEES.remove(nom);
                    Matcher raison = reponse == null ? null : ERREUR_REPONSE.matcher(reponse.body());
                    // Picks the reason: the site's erreur field if present, otherwise "site
                    // injoignable" for a transport failure, otherwise the status code. For
                    // example, a 413 response with no erreur field shows "erreur 413".
                    String motif = raison != null && raison.find() ? raison.group(1)
                        : erreur != null ? "site injoignable" : "erreur " + reponse.statusCode();
                    dire(Component.literal("Envoi impossible (" + motif + ").").withStyle(ChatFormatting.RED));
                    return;
                }
                String code = id.group(1);
                Minecraft client = Minecraft.getInstance();
                // The command is sent on the game thread; if the player has disconnected in the
                // meantime, the id is dropped and the name released for a retry.
                client.execute(() -> {
                    ClientPacketListener reseau = client.getConnection();
                    if (reseau != null) {
                        reseau.sendCommand("capture " + code);
                    } else {
                        PARTAGEES.remove(nom);
                    }
                });
            });
        } catch (Exception e) {
            // Reached when building the request throws, for example when ofFile cannot open the
            // file; the reservation is released so the player can retry.
            PARTAGEES.remove(nom);
            dire(Component.literal("Envoi impossible : " + e.getMessage()).withStyle(ChatFormatting.RED));
        }
    }
}
