/*
 * Runs the mod end to end against the stubbed game. A capture site is started on a free port, and
 * its address goes into the aulas.site property. Main.start then loads the mod and joins a server
 * that knows the capture command. Tests write files into the watched screenshots folder or run
 * /aulas-partager, then poll the shared chat history and the commands the server received. Chat
 * lines pile up across tests, and the refusal test is ordered last because it stops the site.
 */
package fr.lorralin.aulas.captures;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.brigadier.CommandDispatcher;
import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.Callable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;
import site.SiteCaptures;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AulasCapturesTest {

    /**
     * Starts with the same eight bytes as the site's SIGNATURE_PNG, so copies and zero-padded
     * extensions of it pass that check.
     */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n', 1};

    @TempDir
    static Path dossier;

    static Path captures;

    static HttpServer site;

    /**
     * The connection made by Main.start, kept so tests can reconnect to it and read the commands
     * it received.
     */
    static ClientPacketListener serveur;

    @BeforeAll
    static void demarrerLeJeu() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from the server to build the
        // address.
        site = SiteCaptures.demarrer(0, dossier.resolve("site"));
        System.setProperty("aulas.site", "http://127.0.0.1:" + site.getAddress().getPort());
        Main.start(dossier.resolve("jeu"));
        serveur = Minecraft.getInstance().getConnection();
        captures = dossier.resolve("jeu/screenshots");
        attendre(() -> Files.isDirectory(captures));
        // Le temps que la surveillance s'inscrive.
        Thread.sleep(500);
    }

    @Test
    void demarrageEnregistreLaCommande() {
        assertNotNull(Main.COMMANDS.getRoot().getChild("aulas-partager"));
    }

    @Test
    void propositionPourUneNouvelleCaptureSurUnServeurAvecCapture() throws Exception {
        Files.write(captures.resolve("notes.txt"), PNG);
        // A 125-character name (121 x's plus .png) is expected to get no proposal, like the .txt
        // file.
        Files.write(captures.resolve("x".repeat(121) + ".png"), PNG);
        Files.write(captures.resolve("proposition.png"), PNG);
        attendre(() -> lien("proposition.png") != null);
        Style lien = lien("proposition.png");
        assertEquals(ChatFormatting.GREEN, lien.color());
        assertTrue(lien.bold() && lien.hoverEvent() != null);
        assertTrue(fois("📷 Belle capture ! [Partager dans le chat]") > 0);
        assertNull(lien("notes.txt"));
        assertNull(lien("x".repeat(121) + ".png"));

        // An empty dispatcher stands for a server without the capture command; the swap, like the
        // reconnect, is queued on the game thread.
        connecter(new ClientPacketListener(new CommandDispatcher<>()));
        Files.write(captures.resolve("sans-capture.png"), PNG);
        // An absence can't be polled for, so a fixed one-second wait gives the watcher time before
        // reconnecting.
        Thread.sleep(1000);
        connecter(serveur);
        assertNull(lien("sans-capture.png"));
    }

    @Test
    void partageEnvoieLaCaptureAuSiteEtSonIdAuServeur() throws Exception {
        // Zero-padded to 100 bytes so the stored file can be compared byte for byte.
        byte[] image = Arrays.copyOf(PNG, 100);
        Files.write(captures.resolve("ma capture.png"), image);
        // The name holds a space; the greedy argument takes the whole rest of the line.
        Main.runCommand("/aulas-partager ma capture.png");
        attendre(() -> !serveur.sentCommands.isEmpty());
        // The server received "capture <id>"; dropping that prefix leaves the id the site stored
        // the file under.
        String id = serveur.sentCommands.get(0).substring("capture ".length());
        assertArrayEquals(image, Files.readAllBytes(dossier.resolve("site/" + id + ".png")));
        Main.runCommand("/aulas-partager ma capture.png");
        attendre(() -> fois("Cette capture est déjà partagée.") == 1);
    }

    @Test
    @Order(Integer.MAX_VALUE) // arrête le site
    void refusEtEchecsQuiLiberentLeNom() throws Exception {
        Main.runCommand("aulas-partager ../jeu.png");
        Main.runCommand("aulas-partager absente.png");
        // Summing the two counts waits for both replies in one poll.
        attendre(() -> fois("Nom de capture invalide.") + fois("Capture introuvable : absente.png") == 2);

        // Déconnecté quand l'envoi aboutit : l'id se perd, mais le nom se libère.
        Files.write(captures.resolve("deconnexion.png"), PNG);
        // A null connection means no server is joined when the upload returns.
        connecter(null);
        long envois = fois("⏳ Envoi de la capture…");
        // Each poll reruns the share; two new upload notices prove a second upload started for the
        // same name, so the first, finishing without a server, released it.
        attendre(() -> {
            Main.runCommand("aulas-partager deconnexion.png");
            return fois("⏳ Envoi de la capture…") >= envois + 2;
        });
        Files.writeString(captures.resolve("texte.png"), "texte");
        Main.runCommand("aulas-partager texte.png");
        attendre(() -> fois("Envoi impossible (ce fichier n'est pas une image PNG).") == 1);
        // (8 << 20) + 1 is 8,388,609 bytes, one over the site's limit, so it answers 413.
        Files.write(captures.resolve("lourde.png"), Arrays.copyOf(PNG, (8 << 20) + 1));
        Main.runCommand("aulas-partager lourde.png");
        attendre(() -> fois("Envoi impossible (erreur 413).") == 1);
        site.stop(0);
        // Le nom libéré après l'échec, un nouvel essai repart.
        Main.runCommand("aulas-partager lourde.png");
        attendre(() -> fois("Envoi impossible (site injoignable).") == 1);
    }

    private static void connecter(ClientPacketListener connexion) {
        // Queued on the game thread so the swap lands after tasks queued before it.
        Minecraft.getInstance().execute(() -> Minecraft.getInstance().setConnection(connexion));
    }

    private static long fois(String ligne) {
        // Counts chat lines whose whole text, siblings included, equals the given one exactly.
        return Minecraft.getInstance().gui.chatListener().received.stream().filter(l -> l.getString().equals(ligne)).count();
    }

    private static Style lien(String nom) {
        // Style of the first chat part whose click runs /aulas-partager with this exact name, or
        // null.
        return Minecraft.getInstance().gui.chatListener().received.stream()
            .flatMap(ligne -> ligne.getSiblings().stream()).map(Component::getStyle)
            .filter(style -> style.clickEvent() instanceof ClickEvent.RunCommand clic
                && clic.command().equals("/aulas-partager " + nom))
            .findFirst().orElse(null);
    }

    private static void attendre(Callable<Boolean> condition) throws Exception {
        // Polls up to 100 times, 100 ms apart (about ten seconds), then asserts once more so a
        // timeout fails the test.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.call());
    }
}
