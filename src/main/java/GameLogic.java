/**
 * The class contains playing board logic. 
 * No drawing is done in here.
 */
class GameLogic {

    /**
     * Copied from the players at the end of each finishRound; isOver compares these totals with
     * 1000.
     */
    public int playerOneScore;
    public int playerTwoScore;
    Deck deck;
    /**
     * Only 1 and 2 are handled by step; togglePhase switches between them and activePlayer returns
     * playerOne only in phase 1.
     */
    public int phase;
    boolean waiting;
    /**
     * -1 means no key is pending; step acts on 49 and 50, the character codes of '1' and '2'.
     */
    int pendingKey;

    /**
     * The current bid. It starts at 100 and each raise adds 5 before copying it to the raiser's
     * bid, so two raises reach 110.
     */
    int timer;
    short round;
    /**
     * Suit of the card scored last, or -1 after a reset; isBetter treats cards of this suit as
     * winning.
     */
    byte lastType;
    /**
     * Stops finishRound from scoring a round twice; resetRound clears it.
     */
    boolean updated;
    Player playerOne;
    Player playerTwo;
    Player current;
    Player winner;

    public GameLogic() {
        playerOneScore = 0;
        playerTwoScore = 0;
        phase = 2;
        deck = new Deck();
        waiting = false;
        pendingKey = -1;
        timer = 100;
        round = 0;
        lastType = -1;
        updated = false;
        playerOne = new Player(1);
        playerTwo = new Player(2);
        winner = null;
    }

    /**
     * Turns 1 into 2 and 2 into 1; any other value is decremented.
     */
    void togglePhase() {
        phase += phase == 1 ? 1 : -1;
    }

    public boolean isOver() {
        return playerTwoScore >= 1000 || playerOneScore >= 1000;
    }

    /**
     * Moves reserve slots 2 and 3 to the side of current with deck.cards[2] and [3], adding each
     * card to that player's hand. On the right they land one and two card widths past the last
     * slot; on the left they land on the last slot's x and one width before it. lastElement needs
     * a non-empty pile. Setting dealIndex to 22 makes advanceDeal animate only these two slots.
     */
    private void dealExtraCards(CardGameCanvas gm) {
        if (current == playerTwo) 
        {
            CardSlot last = (CardSlot)gm.board.rightPile.lastElement();
            for (int i = 2; i <= 3; i++) 
            {
                CardSlot slot = gm.board.getReserveCard(i);
                slot.startMove(slot.x, slot.y);
                slot.targetX = last.x + last.width * (i - 1);
                slot.targetY = last.y;
                slot.card = deck.cards[i];
                gm.board.rightPile.addElement(slot);
                playerTwo.hand.add(slot.card);
            }

        } else 
        {
            CardSlot last = (CardSlot)gm.board.leftPile.lastElement();
            for(int j = 2; j <= 3; j++) 
            {
                CardSlot slot = gm.board.getReserveCard(j);
                slot.startMove(slot.x, slot.y);
                slot.targetX = last.x - (j - 2) * last.width;
                slot.targetY = last.y;
                slot.card = deck.cards[j];
                gm.board.leftPile.addElement(slot);
                playerOne.hand.add(slot.card);
            }

        }
        gm.board.dealIndex = 22;
        gm.board.running = true;
        gm.state = 6;
    }

    /**
     * Returns the phase after handling it. In phase 1, a waiting state holds until any key
     * arrives; then '1' raises for playerTwo and '2' makes playerOne the declarer. In phase 2
     * playerOne decides through wantsToRaise, and a raise hands the turn back and waits for a
     * fresh key. For example, bids go 105 from playerOne and then 110 after key '1'.
     */
    public int step(CardGameCanvas gm) {

        if(phase == 1) 
        {
            if(waiting) 
            {
                if(pendingKey == -1)
                    return phase;
                if(pendingKey != -1)
                    waiting = false;
            }
            // key '1' raises, key '2' passes
            if(pendingKey == 49) 
            {
                playerTwo.passed = false;
                timer += 5;
                playerTwo.bid = timer;
                togglePhase();
            }
            if(pendingKey == 50) 
            {
                playerTwo.passed = true;
                current = playerOne;
                gm.state = 7;
                gm.board.getRightCard(0).flagged = true;
                dealExtraCards(gm);
                return phase;
            }
            return phase; 
        }
        if(phase == 2) 
        {
            if(!playerOne.wantsToRaise()) 
            {
                gm.state = 7;
                current = playerTwo;
                gm.board.getRightCard(0).flagged = true;
                dealExtraCards(gm);
            } else 
            {
                timer += 5;
                playerOne.bid = timer;
                togglePhase();
                pendingKey = -1;
                waiting = true;
            }
            return phase;
        } else 
        {
            return phase;
        }
    }

    /**
     * A suit below -1 scores 0, and otherwise 40 + 20*suit: suit 0 gives 40, suit 2 gives 80 and
     * suit -1 gives 20.
     */
    public static int rowOffset(byte suit) {
    	if(suit < -1) {
            return 0;
    	}
        return 40 + suit * 20;
    }

    /**
     * Recording the suit in lastType also changes how isBetter ranks later cards.
     */
    public void addScore(Player player, Card card) {
        lastType = card.suit;
        player.points += rowOffset(lastType);
    }

    /**
     * With equal suits the result is the negation of CardRank.isHigher. With different suits the
     * card of suit lastType wins, and when neither card has that suit the first argument wins.
     */
    public boolean isBetter(Card card, Card other) {
        if (card.suit == other.suit) {
            return !CardRank.isHigher(card, other);
        }
        
        if (card.suit == lastType) {
        	return true;
        }
        if (other.suit == lastType) {
        	return false;
        }
        return true;
    }

    Player activePlayer() {
        return phase != 1 ? playerTwo : playerOne;
    }

    /**
     * Only current is scored against its bid: for example, bid 120 with 90 points becomes -120,
     * while 130 points becomes exactly 120. If both players reach 1000, current wins; otherwise
     * the player who reached 1000 wins, and playerOne is checked last.
     */
    public void finishRound() {
        if (updated)
            return;
        // falling short of the bid costs the whole bid
        if (current.points < current.bid) {
            current.points = -current.bid;
        } else{
            current.points = current.bid;
        }
        playerOne.applyPoints();
        playerTwo.applyPoints();
        playerOneScore = playerOne.score;
        playerTwoScore = playerTwo.score;
        lastType = -1;
        pendingKey = -1;
        updated = true;
        if (isOver()) {
            if (playerOne.score >= 1000 && playerTwo.score >= 1000) {
                if (playerTwo == current) {
                    winner = playerTwo;
                }
                if (playerOne == current) {
                    winner = playerOne;
                }
            } else {
                if (playerTwo.score >= 1000) {
                    winner = playerTwo;
                }
                if (playerOne.score >= 1000) {
                    winner = playerOne;
                }
            }
        }
    }

    /**
     * Keeps winner once the game is over. In phase 1 it sets waiting, so step does nothing until a
     * key is pending.
     */
    void resetRound() {
        if (!isOver()) {
            winner = null;
        }
        timer = 100;
        round++;
        updated = false;
        lastType = -1;
        playerOne.reset(phase == 1);
        playerTwo.reset(phase == 2);
        deck.deal(playerTwo, playerOne);
        if (phase == 1) {
            waiting = true;
        }
    }

}
