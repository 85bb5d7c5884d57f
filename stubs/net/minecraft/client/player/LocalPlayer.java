// Stand-in for Minecraft's LocalPlayer (not served by any registry here): its chat is standard output,
// one line a message.
package net.minecraft.client.player;

import net.minecraft.network.chat.Component;

public class LocalPlayer {
    public void sendSystemMessage(Component message) {
        System.out.println(message.getString());
    }
}
