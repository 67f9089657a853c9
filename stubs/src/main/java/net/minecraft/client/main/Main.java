// Stand-in for the game's and the loader's start: starts the mod, joins a server that has "capture", then
// runs each line of standard input as a chat command.
package net.minecraft.client.main;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.tree.CommandNode;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Scanner;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;

public class Main {
    public static final CommandDispatcher<FabricClientCommandSource> COMMANDS = new CommandDispatcher<>();

    public static void main(String[] args) throws Exception {
        start(Path.of(args[0]));
        Scanner input = new Scanner(System.in, StandardCharsets.UTF_8);
        while (input.hasNextLine()) {
            runCommand(input.nextLine());
        }
        System.exit(0);
    }

    public static void start(Path gameDir) throws Exception {
        FabricLoader.getInstance().setGameDir(gameDir);
        String mod = new String(Main.class.getResourceAsStream("/fabric.mod.json").readAllBytes(), StandardCharsets.UTF_8);
        // Only the first string of the client entrypoint list is read, by regex, whereas Fabric
        // Loader instantiates every listed entrypoint.
        String client = mod.replaceAll("(?s).*\"client\"\\s*:\\s*\\[\\s*\"([^\"]+)\".*", "$1");
        ((ClientModInitializer) Class.forName(client).getConstructor().newInstance()).onInitializeClient();
        CommandDispatcher<Object> server = new CommandDispatcher<>();
        server.register(new CommandNode<>("capture", null));
        Minecraft.getInstance().setConnection(new ClientPacketListener(server));
        // Listeners get null for registryAccess here, where Fabric passes a command build context.
        ClientCommandRegistrationCallback.EVENT.listeners().forEach(listener -> listener.register(COMMANDS, null));
    }

    public static void runCommand(String line) {
        String command = line.replaceFirst("^/", "");
        Minecraft.getInstance().execute(() -> {
            try {
                COMMANDS.execute(command, null);
            } catch (IllegalArgumentException e) {
                System.out.println(e.getMessage());
            }
        });
    }
}
