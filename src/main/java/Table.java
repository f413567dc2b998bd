/*
 * Keeps a table's on-screen card slots and animates them. Slots 0-9 are the top row, 10-19 the
 * bottom row and 20-23 the side row, all reached through slotAt, which returns null outside 0-23.
 * layout builds them stacked at one start point and assigns each row's target positions. step then
 * walks cursor through the slots, two at a time up to slot 19 and one at a time after, and clears
 * running once it reaches 24. The resolve and collect methods advance other slots one move per
 * call and report whether anything was still moving, so callers keep calling them until they
 * return false.
 */
import java.util.Vector;

class Table {
    Vector topRow           = new Vector(11);
    Vector bottomRow        = new Vector(11);
    Vector sideRow          = new Vector(4);
    Vector activeSlots      = new Vector(2);
    Vector reserve          = new Vector(4);
    int slotWidth;
    int slotHeight;
    /**
     * Index, as used by slotAt, of the slot step is currently moving; it runs from 0 up to 24.
     */
    public int cursor          = 0;
    public boolean running     = true;
    public boolean enabled     = true;
    boolean finished           = false;

    public Table(int left, int top, int right, int bottom,
                 int cardWidth, int cardHeight) {
        layout(left, top, right, bottom, cardWidth, cardHeight);
    }

    public void clearAll() {
        topRow.removeAllElements();
        bottomRow.removeAllElements();
        sideRow.removeAllElements();
        activeSlots.removeAllElements();
        reserve.removeAllElements();
    }

    public void clearActive() {
        activeSlots.removeAllElements();
    }

    public void layout(int left, int top, int right, int bottom,
                       int cardWidth, int cardHeight) {
        slotWidth  = cardWidth;
        slotHeight = cardHeight;
        // Slots are appended rather than replaced, so each row holds exactly ten only when layout
        // runs on empty rows, as it does from the constructor or after clearAll.
        for (int n = 0; n < 10; n++)
            topRow.addElement(new MovingCard());
        for (int n = 0; n < 10; n++)
            bottomRow.addElement(new MovingCard());
        for (int n = 0; n < 4; n++)
            sideRow.addElement(new MovingCard());
        // Every slot starts at one shared point, 10 units in from the right edge and one card
        // height above the vertical middle.
        for (int n = 0; n < 24; n++) {
            slotAt(n).startX = right - 10 - cardWidth;
            slotAt(n).startY = top + (bottom - top) / 2 - cardHeight;
            slotAt(n).currentX = slotAt(n).startX;
            slotAt(n).currentY = slotAt(n).startY;
        }
        for (int n = 0; n < 24; n++) {
            // The placement calls below read the card size, so this must run first.
            slotAt(n).width = cardWidth;
            slotAt(n).height = cardHeight;
        }
        // placeTopRow reads topSlot(0).width, which the loop above has just set.
        placeTopRow(left, right, top, bottom);
        placeBottomRow(left, right, top, bottom);
        // Side targets step left by w/2, then 3w/2, then w/2: with right 200 and width 20 they
        // are 172, 162, 132 and 122.
        int x = right - cardWidth - 8;
        for (int i = 0; i < 4; i++) {
            sideSlot(i).currentX = sideSlot(i).startX;
            sideSlot(i).currentY = sideSlot(i).startY;
            sideSlot(i).targetX  = x;
            sideSlot(i).targetY  = top + (bottom - top) / 2 - cardHeight / 2;
            sideSlot(i).card     = new Card((byte) -1, (byte) -1, 0);
            x -= (i == 1 ? 3 * cardWidth / 2 : cardWidth / 2);
        }
    }

    public MovingCard bottomSlot(int i) {
        return (MovingCard) bottomRow.elementAt(i);
    }

    public MovingCard topSlot(int i) {
        return (MovingCard) topRow.elementAt(i);
    }

    public MovingCard sideSlot(int i) {
        return (MovingCard) sideRow.elementAt(i);
    }

    public MovingCard slotAt(int i) {
        if (i >= 0 && i < 10)
            return topSlot(i);
        if (i >= 10 && i < 20)
            return bottomSlot(i - 10);
        if (i >= 20 && i < 24)
            return sideSlot(i - 20);
        else
            return null;
    }

    /**
     * Returns a position within the bottom row, not a slotAt index, of the first slot whose
     * flipping is set, or -1 when none is.
     */
    public int findFlagged() {
        int index = -1;
        for (int i = 0; i < bottomRow.size(); i++) {
            if (bottomSlot(i).flipping) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Spreads the row between 36-unit margins so the last card ends at the right margin. With
     * right-left 240, width 20 and ten cards, the last one goes to x 184. An empty row is skipped.
     */
    public void placeTopRow(int left, int right, int top, int bottom) {
        int span   = (right - left) - 72;
        int firstX = left + 36;
        topRow.trimToSize();
        int count  = topRow.size();
        if (count == 0) return;
        int width  = topSlot(0).width;
        if (count != 1) {
            for (int k = 0; k < topRow.size(); k++) {
                // Multiplying before dividing limits rounding to a single step: with count 10 and
                // span minus width 148, slot 4 lands 4*148/9 = 65 past firstX.
                topSlot(k).targetX = firstX + k * (span - width) / (count - 1);
                topSlot(k).targetY = top + 66;
            }
        } else {
            topSlot(0).targetX = firstX;
            topSlot(0).targetY = top + 66;
        }
    }

    public void placeBottomRow(int left, int right, int top, int bottom) {
        // The first six slots form an upper line two card heights above bottom-20 and the rest a
        // lower line one card height above it, each line starting at left+36 with a column step of
        // 1+(right-left-74)/7; with right-left 240 that step is 24, so slots 5 and 10 sit at
        // left+156 and left+132.
        for (int n = 0; n < bottomRow.size(); n++) {
            if (n < 6) {
                bottomSlot(n).currentX = bottomSlot(n).startX;
                bottomSlot(n).currentY = bottomSlot(n).startY;
                bottomSlot(n).targetX  = left + 36
                    + n * (1 + (right - left - 72 - 2) / 7);
                bottomSlot(n).targetY  = bottom - 20 - 2 * bottomSlot(n).height;
            } else {
                bottomSlot(n).currentX = bottomSlot(n).startX;
                bottomSlot(n).currentY = bottomSlot(n).startY;
                bottomSlot(n).targetX  = left + 36
                    + (n - 6) * (1 + (right - left - 72 - 2) / 7);
                bottomSlot(n).targetY  = bottom - 20 - bottomSlot(n).height;
            }
        }
    }

    /**
     * Same targets as placeBottomRow, but each slot restarts from where it currently is with step
     * 6 instead of jumping back to its start point.
     */
    public void placeBottomRowFast(int left, int right, int top, int bottom) {
        for (int n = 0; n < bottomRow.size(); n++) {
            if (n < 6) {
                bottomSlot(n).targetX = left + 36
                    + n * (1 + (right - left - 72 - 2) / 7);
                bottomSlot(n).targetY = bottom - 20 - 2 * bottomSlot(n).height;
            } else {
                bottomSlot(n).targetX = left + 36
                    + (n - 6) * (1 + (right - left - 72 - 2) / 7);
                bottomSlot(n).targetY = bottom - 20 - bottomSlot(n).height;
            }
            bottomSlot(n).step = 6;
            bottomSlot(n).setStart(bottomSlot(n).currentX,
                                   bottomSlot(n).currentY);
        }
    }

    public void step() {
        // Below 20 the slots move in pairs and cursor advances by two only once both have stopped,
        // giving 0, 2, ... 18 and then 20; from 20 to 23 the else branch moves one slot at a time.
        if (cursor < 20) {
            slotAt(cursor).moveStep();
            slotAt(cursor + 1).moveStep();
            if (!slotAt(cursor).isMoving() && !slotAt(cursor + 1).isMoving())
                cursor += 2;
        } else if (cursor == 24) {
            // At 24 no slot moves and cursor is not advanced further, so later calls keep landing
            // here.
            running = false;
        } else {
            slotAt(cursor).moveStep();
            if (!slotAt(cursor).isMoving()) cursor++;
        }
    }

    /**
     * Steps every active slot that is still moving and returns true if at least one moved during
     * this call.
     */
    public boolean resolveActive() {
        int count = 0;
        for (int k = 0; k < activeSlots.size(); k++) {
            MovingCard lc = (MovingCard) activeSlots.elementAt(k);
            if (lc.isMoving()) {
                lc.moveStep();
                count++;
            }
        }
        return count > 0;
    }

    /**
     * Returns false when neither side slot 2 nor 3 is moving, and otherwise both step.
     */
    public boolean resolveSide() {
        if (!sideSlot(2).isMoving() && !sideSlot(3).isMoving()) return false;
        sideSlot(2).moveStep();
        sideSlot(3).moveStep();
        return true;
    }

    public boolean hasActive() {
        for (int i = 0; i < activeSlots.size(); i++) {
            if (((MovingCard) activeSlots.elementAt(i)).isMoving())
                return true;
        }
        return false;
    }

    public boolean collectReady() {
        int count = 0;
        for (int i = 0; i < topRow.size(); i++) {
            if (topSlot(i).isMoving()) {
                count++;
                topSlot(i).moveStep();
            }
        }
        // Because of the early return only the first moving bottom slot is stepped per call, so
        // bottom slots finish one after another while all top slots move together.
        for (int i = 0; i < bottomRow.size(); i++) {
            if (bottomSlot(i).isMoving()) {
                count++;
                bottomSlot(i).moveStep();
                return true;
            }
        }
        return count > 0;
    }

    public void updateBottom() {
        for (int i = 0; i < bottomRow.size(); i++)
            bottomSlot(i).bob();
    }
}
