/*
 * Wires the profiler into the Fabric client lifecycle: runtime state is loaded first, then client
 * commands are registered, the end of each tick finishes any capture past its deadline and drains
 * chat, and client stop flushes the active capture and the report writer.
 */
package com.cydevik.packetprofiler;

import com.cydevik.packetprofiler.command.PacketProfilerCommands;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

public final class PacketProfilerClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        PacketProfilerRuntime.initialize();
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) ->
                PacketProfilerCommands.register(dispatcher));
        ClientTickEvents.END_CLIENT_TICK.register(client -> PacketProfilerRuntime.tick());
        ClientLifecycleEvents.CLIENT_STOPPING.register(client -> PacketProfilerRuntime.shutdown());
    }
}
