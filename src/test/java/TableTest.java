/*
 * Tests Table's deal animation and its slot layout, using the game's own screen and card sizes.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TableTest {
    // The game's table: a 160x192 background centred in 176x208, cards 16x22.
    private final Table table = new Table(8, 8, 168, 200, 16, 22);

    @Test
    public void stepDealsTheRowsInPairsThenTheSideCardsOneByOne() {
        int steps = 0;
        while (table.running) {
            int cursor = table.cursor;
            table.step();
            // A step either keeps the cursor or advances it by two while the 20 row cards are
            // dealt, then by one for the 4 side cards.
            assertTrue(table.cursor == cursor || table.cursor == cursor + (cursor < 20 ? 2 : 1));
            assertTrue(++steps < 1000);
        }
        assertEquals(24, table.cursor);
        for (int i = 0; i < 24; i++) {
            assertFalse(table.slotAt(i).isMoving());
            assertEquals(table.slotAt(i).targetX, table.slotAt(i).currentX);
            assertEquals(table.slotAt(i).targetY, table.slotAt(i).currentY);
        }
    }

    @Test
    public void rowsAreSpreadBetweenTheMargins() {
        // The rows keep a 36-pixel margin on each side, and the top row sits 66 pixels below the
        // top.
        assertEquals(8 + 36, table.topSlot(0).targetX);
        assertEquals(168 - 36 - 16, table.topSlot(9).targetX);
        assertEquals(8 + 66, table.topSlot(5).targetY);
        int column = 1 + (160 - 74) / 7;
        assertEquals(8 + 36 + 5 * column, table.bottomSlot(5).targetX);
        assertEquals(200 - 20 - 44, table.bottomSlot(5).targetY);
        assertEquals(8 + 36, table.bottomSlot(6).targetX);
        assertEquals(200 - 20 - 22, table.bottomSlot(6).targetY);
        // A one-card top row still starts at the left margin rather than being centred.
        table.topRow.setSize(1);
        table.placeTopRow(8, 168, 8, 200);
        assertEquals(8 + 36, table.topSlot(0).targetX);
    }
}
