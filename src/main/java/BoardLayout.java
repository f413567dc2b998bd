/*
 * Keeps the card slots for a two-sided table in three vectors (ten left-pile slots, ten right-pile
 * slots and four reserve slots) and works out where each slot should travel. getCard maps a flat
 * index from 0 to 23 onto those vectors, and advanceDeal walks that index in order. layout creates
 * the slots and sets their start and target points. The tick methods are then called repeatedly:
 * each moves the slots that are still moving by one step, and most of them report whether anything
 * moved. The animating and foundation vectors are only created and emptied here; tickAnimations
 * and isAnimating read whatever animating holds.
 */
import java.util.Vector;

class BoardLayout {
    /**
     * Holds flat indices 0–9 of getCard; GameLogic.dealExtraCards appends reserve slots 2 and 3
     * here, growing it past ten.
     */
    Vector leftPile;
    Vector rightPile;
    Vector reserve;
    Vector animating;
    Vector foundation;
    int cardWidth;
    int cardHeight;
    /**
     * Flat index of the next slot the deal moves; GameLogic sets it to 22 so that only reserve
     * slots 2 and 3 are dealt again.
     */
    public int dealIndex;
    public boolean running;
    public boolean active;
    boolean dirty;

    /**
     * The vectors must exist before layout runs, because layout appends the slots to them.
     */
    public BoardLayout(int left, int top, int right, int bottom, int cardWidth, int cardHeight) {
        leftPile = new Vector(11);
        rightPile = new Vector(11);
        reserve = new Vector(4);
        animating = new Vector(2);
        foundation = new Vector(4);
        dealIndex = 0;
        running = true;
        active = true;
        dirty = false;
        layout(left, top, right, bottom, cardWidth, cardHeight);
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

    /**
     * Each call appends twenty-four new slots, while getCard addresses only the first ten of each
     * pile and the first four reserve entries.
     */
    public void layout(int left, int top, int right, int bottom, int cardWidth, int cardHeight) {
        this.cardWidth = cardWidth;
        this.cardHeight = cardHeight;
        for(int n = 0; n < 10; n++)
            leftPile.addElement(new CardSlot());

        for(int n = 0; n < 10; n++)
            rightPile.addElement(new CardSlot());

        for(int n = 0; n < 4; n++)
            reserve.addElement(new CardSlot());

        // Every slot starts at one home point, 10 px in from the right edge and cardHeight above
        // the vertical midpoint. For example, top 0, bottom 200 and height 40 give homeY 60.
        for(int n = 0; n < 24; n++)
        {
            getCard(n).homeX = right - 10 - cardWidth;
            getCard(n).homeY = top + (bottom - top) / 2 - cardHeight;
            getCard(n).x = getCard(n).homeX;
            getCard(n).y = getCard(n).homeY;
        }

        for(int n = 0; n < 24; n++)
        {
            getCard(n).width = cardWidth;
            getCard(n).height = cardHeight;
        }

        // Runs after the sizes are set, because layoutLeftPile reads the width of slot 0.
        layoutLeftPile(left, right, top, bottom);
        layoutRightPile(left, right, top, bottom);
        // Reserve targets step leftward from here: by half a card after slots 0 and 2, and by one
        // and a half cards after slot 1. With right 176 and cardWidth 20 this gives x values 148,
        // 138, 108 and 98, which is two overlapping pairs.
        int x = right - cardWidth - 8;
        for(int i = 0; i < 4; i++)
        {
            getReserveCard(i).x = getReserveCard(i).homeX;
            getReserveCard(i).y = getReserveCard(i).homeY;
            getReserveCard(i).targetX = x;
            getReserveCard(i).targetY = top + (bottom - top) / 2 - cardHeight / 2;
            // Each reserve slot gets a fresh Card built from -1, -1, 0; dealExtraCards later gives
            // slots 2 and 3 their cards from deck.cards.
            getReserveCard(i).card = new Card((byte)-1, (byte)-1, 0);
            x -= i != 1 ? cardWidth / 2 : (cardWidth * 3) / 2;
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
     * Maps 0–9 to the left pile, 10–19 to the right pile and 20–23 to the reserve; any other index
     * returns null.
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

    /**
     * Returns the first flagged right-pile index, or -1 when none is flagged or the pile is empty.
     */
    public int indexOfFlagged() {
        int index = -1;
        for(int i = 0; i < rightPile.size(); i++)
            if(getRightCard(i).flagged)
            {
                index = i;
                break;
            }

        return index;
    }

    /**
     * Spreads the cards so the first left edge sits at left+10 and the last right edge at
     * right-10. For example, left 0, right 176, width 20 and ten cards give a span of 156 and
     * targetX = 10 + n*136/9, which runs from 10 to 146.
     */
    public void layoutLeftPile(int left, int right, int top, int bottom) {
        int span = right - left - 20;
        int firstX = left + 10;
        leftPile.trimToSize();
        int count = leftPile.size();
        if(count == 0)
            return;
        int width = getLeftCard(0).width;
        // A single card skips the spread, which divides by count - 1.
        if(count == 1)
        {
            getLeftCard(0).targetX = firstX;
            getLeftCard(0).targetY = top + 45;
        } else
        {
            for(int n = 0; n < leftPile.size(); n++)
            {
                getLeftCard(n).targetX = firstX + (n * (span - width)) / (count - 1);
                getLeftCard(n).targetY = top + 45;
            }

        }
    }

    /**
     * Puts indices 0–5 on an upper row two card heights above bottom-16 and every later index on a
     * lower row, one column step apart. For example, a width of 176 gives a step of 1 + 154/7 =
     * 23. Each card is first reset to its home point.
     */
    public void layoutRightPile(int left, int right, int top, int bottom) {
        for(int n = 0; n < rightPile.size(); n++)
            if(n < 6)
            {
                getRightCard(n).x = getRightCard(n).homeX;
                getRightCard(n).y = getRightCard(n).homeY;
                getRightCard(n).targetX = left + 10 + n * (1 + (right - left - 20 - 2) / 7);
                getRightCard(n).targetY = bottom - 16 - 2 * getRightCard(n).height;
            } else
            {
                getRightCard(n).x = getRightCard(n).homeX;
                getRightCard(n).y = getRightCard(n).homeY;
                getRightCard(n).targetX = left + 10 + (n - 6) * (1 + (right - left - 20 - 2) / 7);
                getRightCard(n).targetY = bottom - 16 - getRightCard(n).height;
            }

    }

    /**
     * Uses the same targets as layoutRightPile but starts at speed 6 from each card's present x
     * and y, so the cards glide from where they are instead of from home.
     */
    public void animateRightPile(int left, int right, int top, int bottom) {
        for(int n = 0; n < rightPile.size(); n++)
        {
            if(n < 6)
            {
                getRightCard(n).targetX = left + 10 + n * (1 + (right - left - 20 - 2) / 7);
                getRightCard(n).targetY = bottom - 16 - 2 * getRightCard(n).height;
            } else
            {
                getRightCard(n).targetX = left + 10 + (n - 6) * (1 + (right - left - 20 - 2) / 7);
                getRightCard(n).targetY = bottom - 16 - getRightCard(n).height;
            }
            getRightCard(n).speed = 6;
            getRightCard(n).startMove(getRightCard(n).x, getRightCard(n).y);
        }

    }

    /**
     * Steps index 0 and 1 together, then 2 and 3, and so on, moving on only when both have
     * stopped. From 20 it steps one slot at a time. Reaching 24 sets running to false.
     */
    public void advanceDeal()
    {
        // piles are dealt two cards at a time, the reserve one by one
        if(dealIndex < 20)
        {
            getCard(dealIndex).step();
            getCard(dealIndex + 1).step();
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
     * Steps each moving slot in animating once and returns true if at least one was stepped.
     */
    public boolean tickAnimations()
    {
        int count = 0;
        try
        {
            for(int n = 0; n < animating.size(); n++)
            {
                CardSlot slot = (CardSlot)animating.elementAt(n);
                if(slot.isMoving())
                {
                    slot.step();
                    count++;
                }
            }

        }
        catch(ArrayIndexOutOfBoundsException err)
        {
            // Prints a fixed message with the list size and swallows the exception, so the call
            // still returns a result.
            System.out.println("\u0418\u0441\u043A\u043B\u044E\u0447\u0435\u043D\u0438\u0435 \u0432 FlyXody! - " + animating.size());
            err.printStackTrace();
        }
        return count > 0;
    }

    /**
     * Steps reserve slots 2 and 3, the two that dealExtraCards hands out, as long as either of
     * them is still moving.
     */
    public boolean tickReservePair()
    {
        CardSlot first = (CardSlot)reserve.elementAt(2);
        CardSlot second = (CardSlot)reserve.elementAt(3);
        if(first.isMoving() || second.isMoving())
        {
            first.step();
            second.step();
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

    /**
     * Steps every moving left-pile slot, then returns as soon as it has stepped one right-pile
     * slot, so right-pile cards advance one at a time in index order.
     */
    public boolean tickPiles()
    {
        int count = 0;
        try
        {
            for(int n = 0; n < leftPile.size(); n++)
                if(getLeftCard(n).isMoving())
                {
                    count++;
                    getLeftCard(n).step();
                }

            for(int n = 0; n < rightPile.size(); n++)
                if(getRightCard(n).isMoving())
                {
                    count++;
                    getRightCard(n).step();
                    return true;
                }

        }
        catch(ArrayIndexOutOfBoundsException err)
        {
            System.out.println("\u0418\u0441\u043A\u043B\u044E\u0447\u0435\u043D\u0438\u0435 \u0432 Fly2! - " + leftPile.size() + " - " + rightPile.size());
            err.printStackTrace();
        }
        return count > 0;
    }

    /**
     * Calls animate on every right-pile slot in index order; the message below prints the pile
     * size.
     */
    public void tickRightCards()
    {
        try
        {
            for(int i = 0; i < rightPile.size(); i++)
                getRightCard(i).animate();

        }
        catch(ArrayIndexOutOfBoundsException err)
        {
            System.out.println("\u0418\u0441\u043A\u043B\u044E\u0447\u0435\u043D\u0438\u0435 \u0432 Animate! - " + rightPile.size());
            err.printStackTrace();
        }
    }
}
