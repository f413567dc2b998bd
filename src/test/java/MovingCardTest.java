/*
 * Checks MovingCard.moveStep: each call moves each coordinate up to 8 pixels toward its target
 * without going past it, so x goes 20 → 12 → 4 and y goes 24 → 30. Once both coordinates match,
 * isMoving is false and further steps do nothing.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class MovingCardTest {
    @Test
    public void moveStepStopsOnItsTarget() {
        MovingCard mc = new MovingCard();
        mc.targetX = 4;
        mc.targetY = 30;
        mc.setStart(20, 0);
        mc.moveStep();
        assertEquals(12, mc.currentX);
        assertEquals(8, mc.currentY);
        mc.moveStep();
        mc.moveStep();
        assertEquals(4, mc.currentX);
        assertEquals(24, mc.currentY);
        mc.moveStep();
        assertEquals(4, mc.currentX);
        assertEquals(30, mc.currentY);
        assertFalse(mc.isMoving());
        mc.moveStep();
        assertEquals(30, mc.currentY);
    }
}
