/*
 * Tests case-insensitive lookup and near-miss suggestions in the packet name catalog, and that
 * PacketNames output matches the catalog's spelling.
 */
package com.cydevik.packetprofiler.sniff;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Optional;

import net.minecraft.network.protocol.game.ClientboundMoveEntityPacket;
import org.junit.jupiter.api.Test;

class PacketNameCatalogTest {
    @Test
    void matchesInAnyCaseAndSuggestsOnlyCloseNames() {
        PacketNameCatalog catalog = PacketNameCatalog.minecraft26_3();
        assertEquals(Optional.of("ClientboundSetTimePacket"), catalog.exact("clientboundSETTIMEpacket"));
        // exact needs the whole name; one missing letter gives no match.
        assertEquals(Optional.empty(), catalog.exact("ClientboundSetTimePacke"));
        // Nested packet classes are named Outer.Inner, as the catalog spells them.
        String move = PacketNames.displayName(new ClientboundMoveEntityPacket.Pos(1, (short) 0, (short) 0, (short) 0, true));
        assertEquals(Optional.of("ClientboundMoveEntityPacket.Pos"), catalog.exact(move));

        // closest lowercases both sides. One missing letter is distance 1, well within a third of
        // 23.
        assertEquals(Optional.of("ClientboundSetTimePacket"), catalog.closest("clientboundsettimepacke"));
        // Three typed letters allow a distance of at most 1, far less than any catalog name needs.
        assertEquals(Optional.empty(), catalog.closest("zzz"));
        // At most a third of the typed length: 2 edits in 6 letters pass, 3 do not.
        PacketNameCatalog small = new PacketNameCatalog(List.of("Abcdef", "Uvwxyz"));
        // abcdXY is 2 edits from Abcdef, and 2*3 = 6 is not more than 6.
        assertEquals(Optional.of("Abcdef"), small.closest("abcdXY"));
        // abcXYZ is 3 edits from each name, since the case of xyz does not count, and 3*3 = 9
        // exceeds 6.
        assertEquals(Optional.empty(), small.closest("abcXYZ"));
    }
}
