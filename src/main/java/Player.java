/**
 * Holds one player's hand, per-round bidding state and running score. reset prepares a new round
 * with bid 100 and no points, and chooseCard reads the trump suit from a TurnController and
 * removes a card from the hand, using hasMatchingPair to spot queen-king pairs. settle then folds
 * roundPoints into score, rounded to a multiple of five, with a penalty for repeated empty rounds.
 * Follow-suit checks read the hand through holdsSuit.
 */
class Player {
    public CardPile deck = new CardPile();
    public boolean passed;
    public int bid;
    public boolean hidden = false;
    public int roundPoints;
    /**
     * Only 1 is checked: toString returns "Telefon" for it and "User" for any other value.
     */
    public int kind;
    public int score = 0;
    /**
     * Counts consecutive settled rounds with zero roundPoints; settle sets it back to 0 after a
     * penalty or after a round that scored.
     */
    public int streak = 0;
    /**
     * Score as it stood before settle added this round's points, but after any streak penalty was
     * taken off.
     */
    public int lastScore = 0;

    public Player(int kind) {
        this.kind = kind;
    }

    public void reset(boolean isHidden) {
        bid = 100;
        hidden = isHidden;
        passed = false;
        roundPoints = 0;
    }

    /**
     * An odd roll marks the player passed, so this returns true only on an even roll.
     */
    public boolean isEvenRoll() {
        if (RandomUtil.nextNonNegative() % 2 == 1) {
            passed = true;
        } else {
            passed = false;
        }
        return !passed;
    }

    /**
     * Removes and returns one card. It tries these in order: a queen or king (ranks 3, 4) whose
     * same-suit partner is also held, the first ace (rank 5), the first card whose suit equals
     * turn.trumpSuit (not tried when that is -1), and finally a random draw.
     */
    public PickedCard chooseCard(TurnController turn) {
        int pairFound   = 0;
        int aceFound    = 0;
        int suitFound   = 0;
        int pairIndex   = -1;
        int aceIndex    = -1;
        int suitIndex   = -1;

        for (int j = 0; j < deck.size(); j++) {
            // hasMatchingPair looks through the whole hand, so a queen is chosen only while the
            // king of its suit is still held, and the first such queen or king in hand order wins.
            if (hasMatchingPair(deck.cardAt(j))) {
                pairFound = 1;
                pairIndex = j;
                break;
            }
        }

        for (int j = 0; j < deck.size(); j++) {
            if (deck.cardAt(j).rank == 5) {
                aceFound = 1;
                aceIndex = j;
                break;
            }
        }

        // A trumpSuit of -1 skips this search, leaving only the pair, the ace or the random draw.
        if (turn.trumpSuit != -1) {
            for (int j = 0; j < deck.size(); j++) {
                if (deck.cardAt(j).suit == turn.trumpSuit) {
                    suitFound = 1;
                    suitIndex = j;
                    break;
                }
            }
        }

        PickedCard picked = new PickedCard();

        // The card and index are read before removal, so picked.index names the position the card
        // held in the hand.
        if (pairFound != 0) {
            picked.card  = deck.cardAt(pairIndex);
            picked.index = pairIndex;
            deck.removeCardAt(pairIndex);
            return picked;
        } else if (aceFound != 0) {
            picked.card  = deck.cardAt(aceIndex);
            picked.index = aceIndex;
            deck.removeCardAt(aceIndex);
            return picked;
        } else if (suitFound != 0) {
            picked.card  = deck.cardAt(suitIndex);
            picked.index = suitIndex;
            deck.removeCardAt(suitIndex);
            return picked;
        } else {
            return deck.drawRandomCard();
        }
    }

    public Card removeCardAt(int i) {
        return deck.removeCardAt(i);
    }

    /**
     * Rounds the magnitude by its last digit: 0-2 down to the ten, 3-7 to the five, 8-9 up to the
     * next ten, then restores the sign; 47 gives 45, 28 gives 30, -13 gives -15.
     */
    public int roundToFive(int value) {
        int result = 0;
        int sign   = value < 0 ? -1 : 1;
        int abs    = Math.abs(value);
        int tens   = abs / 10;
        switch (abs - 10 * tens) {
        case 0:
        case 1:
        case 2:
            result = 10 * tens;
            break;
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
            result = 10 * tens + 5;
            break;
        case 8:
        case 9:
            result = 10 * tens + 10;
            break;
        default:
            break;
        }
        return result * sign;
    }

    /**
     * A third round in a row with zero round points costs 100 points and restarts the count. Any
     * other round also restarts it.
     */
    public void settle() {
        if (roundPoints == 0) {
            streak++;
            if (streak == 3) {
                score -= 100;
                streak = 0;
            }
        } else {
            streak = 0;
        }
        lastScore = score;
        // A roundPoints of 63 adds 65 here, and roundPoints is then cleared for the next round.
        score += roundToFive(roundPoints);
        roundPoints = 0;
    }

    public String toString() {
        if (kind == 1)
            return "Telefon";
        else
            return "User";
    }

    public boolean holdsSuit(byte suit) {
        for (int i = 0; i < deck.cards.size(); i++) {
            if (deck.cardAt(i).suit == suit) return true;
        }
        return false;
    }

    /**
     * Returns false only when card's suit differs from other's and the hand still holds a card of
     * other's suit, so a player must follow suit while able.
     */
    public boolean canPlayOver(Card card, Card other) {
        if (card.suit == other.suit) return true;
        if (card.suit != other.suit && holdsSuit(other.suit)) return false;
        return true;
    }

    /**
     * A queen (rank 3) needs a king (rank 4) of the same suit in the hand and a king needs a
     * queen; every other rank returns false.
     */
    public boolean hasMatchingPair(Card card) {
        boolean isQueenOrKing = (card.rank == 3 || card.rank == 4);
        if (!isQueenOrKing) return false;
        if (card.rank == 3) {
            for (int i = 0; i < deck.size(); i++) {
                if (deck.cardAt(i).suit == card.suit && deck.cardAt(i).rank == 4)
                    return true;
            }
        }
        if (card.rank == 4) {
            for (int i = 0; i < deck.size(); i++) {
                if (deck.cardAt(i).suit == card.suit && deck.cardAt(i).rank == 3)
                    return true;
            }
        }
        return false;
    }
}
