/*
 * Registers the client-side /packetprofiler command tree with Brigadier and sends each branch to
 * PacketProfilerRuntime, with help and error text going through PacketProfilerChat. The bare
 * command toggles the standard capture. The max and bandwidth branches take an optional one-word
 * duration that DurationParser reads. A value that fails to parse prints an error and returns 0
 * without starting anything, and every other branch returns 1 as its Brigadier result.
 */
package com.cydevik.packetprofiler.command;

import com.cydevik.packetprofiler.PacketProfilerRuntime;
import com.cydevik.packetprofiler.capture.DurationParser;
import com.cydevik.packetprofiler.presentation.PacketProfilerChat;
import com.cydevik.packetprofiler.sniff.PacketNameCatalog;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.time.Duration;
import java.util.Optional;

import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.commands.SharedSuggestionProvider;

public final class PacketProfilerCommands {
    private PacketProfilerCommands() {}

    /**
     * The dispatcher passed in must be the client one for these commands to exist. Every
     * subcommand hangs off the single "packetprofiler" literal.
     */
    public static void register(CommandDispatcher<FabricClientCommandSource> dispatcher) {
        dispatcher.register(ClientCommands.literal("packetprofiler")
                .executes(context -> {
                    PacketProfilerRuntime.toggleStandard();
                    return 1;
                })
                .then(ClientCommands.literal("help")
                        .executes(context -> {
                            PacketProfilerChat.help();
                            return 1;
                        }))
                .then(ClientCommands.literal("packetsniff")
                        .executes(context -> {
                            // With no name given, the runtime receives null rather than an empty
                            // string.
                            PacketProfilerRuntime.packetSniff(null);
                            return 1;
                        })
                        .then(ClientCommands.argument("packetname", StringArgumentType.word())
                                .suggests((context, builder) -> SharedSuggestionProvider.suggest(PacketNameCatalog.minecraft26_3().names(), builder))
                                .executes(context -> {
                                    PacketProfilerRuntime.packetSniff(StringArgumentType.getString(context, "packetname"));
                                    return 1;
                                })))
                .then(ClientCommands.literal("max")
                        .executes(context -> {
                            // Without an argument, max runs for a fixed 10-second window.
                            PacketProfilerRuntime.startMax(Duration.ofSeconds(10));
                            return 1;
                        })
                        .then(ClientCommands.argument("duration", StringArgumentType.word())
                                .executes(context -> startMax(StringArgumentType.getString(context, "duration")))))
                .then(ClientCommands.literal("bandwidth")
                        .executes(context -> {
                            // Without a duration the runtime gets null, so the length of this
                            // capture is decided inside bandwidth, not here.
                            PacketProfilerRuntime.bandwidth(null, false);
                            return 1;
                        })
                        .then(ClientCommands.literal("-verbose")
                                .executes(context -> {
                                    PacketProfilerRuntime.bandwidth(null, true);
                                    return 1;
                                }))
                        .then(ClientCommands.argument("duration", StringArgumentType.word())
                                .executes(context -> startBandwidth(StringArgumentType.getString(context, "duration"), false))
                                .then(ClientCommands.literal("-verbose")
                                        .executes(context -> startBandwidth(StringArgumentType.getString(context, "duration"), true)))))
                .then(ClientCommands.literal("logging")
                        .executes(context -> {
                            PacketProfilerRuntime.toggleLogging();
                            return 1;
                        })));
    }

    /**
     * Returns 0 on a bad duration so the dispatcher reports no success; otherwise it starts the
     * max capture and returns 1. startBandwidth follows the same shape.
     */
    private static int startMax(String rawDuration) {
        Optional<Duration> duration = DurationParser.parse(rawDuration);
        if (duration.isEmpty()) return invalidDuration();

        PacketProfilerRuntime.startMax(duration.get());
        return 1;
    }

    private static int startBandwidth(String rawDuration, boolean verbose) {
        Optional<Duration> duration = DurationParser.parse(rawDuration);
        if (duration.isEmpty()) return invalidDuration();

        PacketProfilerRuntime.bandwidth(duration.get(), verbose);
        return 1;
    }

    /**
     * Reports bad input in chat and yields 0, the failing result that both duration branches hand
     * back to Brigadier.
     */
    private static int invalidDuration() {
        PacketProfilerChat.error("Invalid duration. Use values such as 10, 15s, 2m, or 1h5m.");
        return 0;
    }
}
