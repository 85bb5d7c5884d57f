// Stand-in for Minecraft's client main (not served by any registry here).
package net.minecraft.client.main;

import net.minecraft.client.Minecraft;

public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws InterruptedException {
        new Minecraft().run();
    }
}
