// Stand-in for Minecraft's client (not served by any registry here). It joins a world served by the
// stand-in IntegratedServer, registers client commands, then runs 20 ticks a second: each tick it
// handles the lines typed on standard input ("/..." runs a client command, a line ending in a Tab
// prints the completions of what precedes it), lets the server and the client exchange their packets
// and fires the end-of-tick event. At the end of input it fires client stopping and returns.
package net.minecraft.client;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;

public class Minecraft {
    private static final long TICK_NANOS = TimeUnit.MILLISECONDS.toNanos(50);
    private static Minecraft instance;

    public LocalPlayer player;
    private final CommandDispatcher<FabricClientCommandSource> commands = new CommandDispatcher<>();
    private final FabricClientCommandSource commandSource = new FabricClientCommandSource() {
    };
    private final ConcurrentLinkedQueue<String> typed = new ConcurrentLinkedQueue<>();
    private volatile boolean inputEnded;
    private Connection connection;
    private IntegratedServer server;

    public static Minecraft getInstance() {
        return instance;
    }

    public void run() throws InterruptedException {
        instance = this;
        Thread console = new Thread(this::readInput, "Console");
        console.setDaemon(true);
        console.start();

        connection = new Connection();
        server = new IntegratedServer(connection.channel());
        player = new LocalPlayer();
        ClientCommandRegistrationCallback.EVENT.invoker().register(commands, new CommandBuildContext() {
        });

        long nextTick = System.nanoTime();
        // Lines are queued before the end of input is marked, so none is left behind.
        while (!inputEnded || !typed.isEmpty()) {
            tick();
            nextTick += TICK_NANOS;
            TimeUnit.NANOSECONDS.sleep(nextTick - System.nanoTime());
        }
        ClientLifecycleEvents.CLIENT_STOPPING.invoker().onClientStopping(this);
    }

    private void tick() {
        for (String line; (line = typed.poll()) != null; ) {
            handle(line);
        }
        connection.send(new ServerboundMovePlayerPacket.Pos(0.5, 64.0, 0.5, true));
        server.tick();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    private void handle(String line) {
        if (!line.startsWith("/")) return;
        try {
            if (line.endsWith("\t")) {
                commands.getCompletionSuggestions(line.substring(1, line.length() - 1), commandSource).join().getList()
                        .forEach(suggestion -> player.sendSystemMessage(Component.literal(suggestion)));
            } else {
                commands.execute(line.substring(1), commandSource);
            }
        } catch (CommandSyntaxException failure) {
            player.sendSystemMessage(Component.literal(failure.getMessage()));
        }
    }

    private void readInput() {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                typed.add(line);
            }
        } catch (IOException ignored) {
            // A broken input ends it like its end does.
        }
        inputEnded = true;
    }
}
