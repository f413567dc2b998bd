class Selector {

    public static PickedCard pickForCard(Player player, Card card,
                                         byte requiredSuit) {
        // Picks a card of the played card's suit if the player holds one,
        // otherwise one of requiredSuit or the lowest card.
        PickedCard result = new PickedCard();
        // This sort also sets the order findLastOfSuit scans, so "last" means last in sorted order.
        player.deck.cards.trimToSize();
        player.deck.sortCards(true);
        byte suit = card.suit;
        PickedCard lastOfSuit = findLastOfSuit(player, suit);
        if (lastOfSuit.card != null) {
            // selected is true only when the played card is less than the player's last card of
            // that suit.
            if (CardPile.isCardLess(card, lastOfSuit.card)) {
                // Take the last card of that suit
                result.index    = lastOfSuit.index;
                result.selected = true;
                result.card     = player.deck.removeCardAt(lastOfSuit.index);
            } else {
                // Otherwise take the first card of that suit
                PickedCard discard = findFirstOfSuit(player, suit);
                result.selected = false;
                result.index    = discard.index;
                result.card     = player.deck.removeCardAt(discard.index);
            }
        } else {
            // No card of the played suit - pick requiredSuit or lowest
            PickedCard fallback = null;
            // -1 means no suit is required, so fallback stays null and the lowest card is taken.
            if (requiredSuit != -1)
                fallback = findFirstOfSuit(player, requiredSuit);
            if (fallback == null || fallback.card == null)
                fallback = pickLowest(player);
            result.selected = false;
            result.index    = fallback.index;
            result.card     = player.deck.removeCardAt(fallback.index);
        }
        return result;
    }

    /**
     * The lowest value wins, and the first one wins on ties. The hand must not be empty, since
     * cardAt(0) is read first.
     */
    public static PickedCard pickLowest(Player player) {
        PickedCard result = new PickedCard();
        result.card  = player.deck.cardAt(0);
        result.index = 0;
        for (int i = 1; i < player.deck.size(); i++) {
            if (player.deck.cardAt(i).value < result.card.value) {
                result.card  = player.deck.cardAt(i);
                result.index = i;
            }
        }
        return result;
    }

    /**
     * Sorts the hand as a side effect. card stays null when no card has that suit.
     */
    public static PickedCard findFirstOfSuit(Player player, int suit) {
        PickedCard result = new PickedCard();
        result.card = null;
        player.deck.sortCards(true);
        for (int i = 0; i < player.deck.size(); i++) {
            if (player.deck.cardAt(i).suit == suit) {
                result.card  = player.deck.cardAt(i);
                result.index = i;
                break;
            }
        }
        return result;
    }

    /**
     * Gives the highest index with that suit and does not sort. card stays null when there is
     * none.
     */
    public static PickedCard findLastOfSuit(Player player, int suit) {
        PickedCard result = new PickedCard();
        result.card = null;
        for (int i = 0; i < player.deck.size(); i++) {
            if (player.deck.cardAt(i).suit == suit) {
                result.card  = player.deck.cardAt(i);
                result.index = i;
            }
        }
        return result;
    }
}
