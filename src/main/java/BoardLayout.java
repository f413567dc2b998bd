import java.util.Vector;

/**
 * Holds 24 slots addressed through getCard: 0-9 leftPile, 10-19 rightPile, 20-23 reserve. layout
 * appends new slots on each call, so the vectors must be empty before it runs.
 */
class BoardLayout {
    Vector leftPile;
    Vector rightPile;
    Vector reserve;
    Vector animating;
    Vector foundation;
    int cardWidth;
    int cardHeight;
    public int dealIndex;
    public boolean running;
    public boolean active;
    boolean dirty;

    /**
     * The arguments are the left, top, right and bottom edges, then the card width and height.
     */
    public BoardLayout(int i, int j, int k, int l, int i1, int h) {
        leftPile = new Vector(11);
        rightPile = new Vector(11);
        reserve = new Vector(4);
        animating = new Vector(2);
        foundation = new Vector(4);
        dealIndex = 0;
        running = true;
        active = true;
        dirty = false;
        layout(i, j, k, l, i1, h);
    }

    public void clearAll() {
        leftPile.removeAllElements();
        rightPile.removeAllElements();
        reserve.removeAllElements();
        animating.removeAllElements();
        foundation.removeAllElements();
    }

    public void clearAnimating() {
        animating.removeAllElements();
    }

    public void layout(int i, int j, int k, int l, int i1, int h) {
        cardWidth = i1;
        cardHeight = h;
        for(int j1 = 0; j1 < 10; j1++)
            leftPile.addElement(new CardSlot());

        for(int k1 = 0; k1 < 10; k1++)
            rightPile.addElement(new CardSlot());

        for(int l1 = 0; l1 < 4; l1++)
            reserve.addElement(new CardSlot());

        for(int i2 = 0; i2 < 24; i2++)
        {
            // Every slot starts at a home point whose right edge is 10 px inside the area, one
            // card height above the vertical middle.
            getCard(i2).homeX = k - 10 - i1;
            getCard(i2).homeY = j + (l - j) / 2 - h;
            getCard(i2).x = getCard(i2).homeX;
            getCard(i2).y = getCard(i2).homeY;
        }

        for(int j2 = 0; j2 < 24; j2++)
        {
            getCard(j2).width = i1;
            getCard(j2).height = h;
        }

        layoutLeftPile(i, k, j, l);
        layoutRightPile(i, k, j, l);
        // Reserve targets step leftward from one card width plus 8 px inside the right edge. The
        // gap after slot 1 is 1.5 widths; the other gaps are half a width. With right 240 and
        // width 20, the targets are 212, 202, 172 and 162.
        int k2 = k - i1 - 8;
        for(int l2 = 0; l2 < 4; l2++)
        {
            getReserveCard(l2).x = getReserveCard(l2).homeX;
            getReserveCard(l2).y = getReserveCard(l2).homeY;
            getReserveCard(l2).targetX = k2;
            getReserveCard(l2).targetY = j + (l - j) / 2 - h / 2;
            getReserveCard(l2).card = new Card((byte)-1, (byte)-1, 0);
            k2 -= l2 != 1 ? i1 / 2 : (i1 * 3) / 2;
        }

    }

    public CardSlot getRightCard(int i) {
        return (CardSlot)rightPile.elementAt(i);
    }

    public CardSlot getLeftCard(int i) {
        return (CardSlot)leftPile.elementAt(i);
    }

    public CardSlot getReserveCard(int i) {
        return (CardSlot)reserve.elementAt(i);
    }

    /**
     * Returns null outside 0-23.
     */
    public CardSlot getCard(int i) {
        if(i >= 0 && i < 10)
            return getLeftCard(i);
        if(i >= 10 && i < 20)
            return getRightCard(i - 10);
        if(i >= 20 && i < 24)
            return getReserveCard(i - 20);
        else
            return null;
    }

    public int indexOfFlagged() {
        int i = -1;
        for(int j = 0; j < rightPile.size(); j++)
            if(getRightCard(j).flagged)
            {
                i = j;
                break;
            }

        return i;
    }

    public void layoutLeftPile(int i, int j, int k, int i2) {
        // Usable width is the area minus a 10 px margin on each side.
        int l = j - i - 20;
        int i1 = i + 10;
        leftPile.trimToSize();
        int j1 = leftPile.size();
        if(j1 == 0)
            return;
        int k1 = getLeftCard(0).width;
        // A single card skips the spread, which divides by j1 - 1.
        if(j1 == 1)
        {
            getLeftCard(0).targetX = i1;
            getLeftCard(0).targetY = k + 45;
        } else
        {
            for(int l1 = 0; l1 < leftPile.size(); l1++)
            {
                // Cards fan evenly, so the last one's right edge meets the right margin. With 10
                // cards, usable width 200 and card width 20, the step is (200 - 20) / 9 = 20 px.
                getLeftCard(l1).targetX = i1 + (l1 * (l - k1)) / (j1 - 1);
                getLeftCard(l1).targetY = k + 45;
            }

        }
    }

    public void layoutRightPile(int i, int j, int k, int i1) {
        for(int l = 0; l < rightPile.size(); l++)
            if(l < 6)
            {
                // Each card restarts from its home point.
                getRightCard(l).x = getRightCard(l).homeX;
                getRightCard(l).y = getRightCard(l).homeY;
                // The first six cards sit two card heights plus 16 px above the bottom, and the
                // rest form a second row one height up, again from the left. Column step is 1 +
                // (width - 22) / 7; for a 240 px area that is 1 + 218 / 7 = 32.
                getRightCard(l).targetX = i + 10 + l * (1 + (j - i - 20 - 2) / 7);
                getRightCard(l).targetY = i1 - 16 - 2 * getRightCard(l).height;
            } else
            {
                getRightCard(l).x = getRightCard(l).homeX;
                getRightCard(l).y = getRightCard(l).homeY;
                getRightCard(l).targetX = i + 10 + (l - 6) * (1 + (j - i - 20 - 2) / 7);
                getRightCard(l).targetY = i1 - 16 - getRightCard(l).height;
            }

    }

    /**
     * Same targets as layoutRightPile, but cards leave from where they are at speed 6.
     */
    public void animateRightPile(int i, int j, int k, int i1) {
        for(int l = 0; l < rightPile.size(); l++)
        {
            if(l < 6)
            {
                getRightCard(l).targetX = i + 10 + l * (1 + (j - i - 20 - 2) / 7);
                getRightCard(l).targetY = i1 - 16 - 2 * getRightCard(l).height;
            } else
            {
                getRightCard(l).targetX = i + 10 + (l - 6) * (1 + (j - i - 20 - 2) / 7);
                getRightCard(l).targetY = i1 - 16 - getRightCard(l).height;
            }
            getRightCard(l).speed = 6;
            getRightCard(l).startMove(getRightCard(l).x, getRightCard(l).y);
        }

    }

    /**
     * dealIndex follows getCard order: 0-19 two at a time, 20-23 one at a time, and 24 ends the
     * deal. Below 20 it must stay even so that dealIndex + 1 stays inside the piles.
     */
    public void advanceDeal()
    {
        // piles are dealt two cards at a time, the reserve one by one
        if(dealIndex < 20)
        {
            getCard(dealIndex).step();
            getCard(dealIndex + 1).step();
            // Advance only when both cards of the pair have arrived.
            if(!getCard(dealIndex).isMoving() && !getCard(dealIndex + 1).isMoving())
                dealIndex += 2;
        } else
        if(dealIndex == 24)
            running = false;
        else
        {
            getCard(dealIndex).step();
            if(!getCard(dealIndex).isMoving())
                dealIndex++;
        }
    }

    /**
     * Steps every moving slot in animating and reports whether any moved. The catch logs the size
     * and lets the frame continue.
     */
    public boolean tickAnimations()
    {
        int i = 0;
        try
        {
            for(int j = 0; j < animating.size(); j++)
            {
                CardSlot cardslot = (CardSlot)animating.elementAt(j);
                if(cardslot.isMoving())
                {
                    cardslot.step();
                    i++;
                }
            }

        }
        catch(ArrayIndexOutOfBoundsException arrayindexoutofboundsexception)
        {
            System.out.println("\u0418\u0441\u043A\u043B\u044E\u0447\u0435\u043D\u0438\u0435 \u0432 FlyXody! - " + animating.size());
            arrayindexoutofboundsexception.printStackTrace();
        }
        return i > 0;
    }

    public boolean tickReservePair()
    {
        // These are the two slots dealExtraCards sends out. Both step while either is still
        // moving.
        CardSlot cardslot = (CardSlot)reserve.elementAt(2);
        CardSlot cardslot1 = (CardSlot)reserve.elementAt(3);
        if(cardslot.isMoving() || cardslot1.isMoving())
        {
            cardslot.step();
            cardslot1.step();
            return true;
        } else
        {
            return false;
        }
    }

    public boolean isAnimating()
    {
        for(int i = 0; i < animating.size(); i++)
            if(((CardSlot)animating.elementAt(i)).isMoving())
                return true;

        return false;
    }

    public boolean tickPiles()
    {
        int i = 0;
        try
        {
            for(int j = 0; j < leftPile.size(); j++)
                if(getLeftCard(j).isMoving())
                {
                    i++;
                    getLeftCard(j).step();
                }

            for(int k = 0; k < rightPile.size(); k++)
                if(getRightCard(k).isMoving())
                {
                    i++;
                    getRightCard(k).step();
                    // This returns after the first moving right-pile card, so right-pile cards
                    // move one at a time while the whole left pile moves together.
                    return true;
                }

        }
        catch(ArrayIndexOutOfBoundsException arrayindexoutofboundsexception)
        {
            System.out.println("\u0418\u0441\u043A\u043B\u044E\u0447\u0435\u043D\u0438\u0435 \u0432 Fly2! - " + leftPile.size() + " - " + rightPile.size());
            arrayindexoutofboundsexception.printStackTrace();
        }
        return i > 0;
    }

    public void tickRightCards()
    {
        try
        {
            for(int i = 0; i < rightPile.size(); i++)
                getRightCard(i).animate();

        }
        catch(ArrayIndexOutOfBoundsException arrayindexoutofboundsexception)
        {
            System.out.println("\u0418\u0441\u043A\u043B\u044E\u0447\u0435\u043D\u0438\u0435 \u0432 Animate! - " + rightPile.size());
            arrayindexoutofboundsexception.printStackTrace();
        }
    }
}
