/**
 * Shuffles the deck and splits it by position: slots 0–3 go to fourCards, 4–13 to leftHand and
 * 14–23 to rightHand. The two hands are then copied into the players' piles.
 */
class DeckDealer {
    CardDeck deck;
    Card fourCards[] = new Card[4];
    Card leftHand[] = new Card[10];
    Card rightHand[] = new Card[10];

    DeckDealer()
    {
        deck = new CardDeck();
    }
    public void dealHands(Player pl1, Player pl2)
    {
        deck.shuffle();
        fourCards[0] = deck.cards[0];
        fourCards[1] = deck.cards[1];
        fourCards[2] = deck.cards[2];
        fourCards[3] = deck.cards[3];
        for (int i = 4; i < 14; i++) {
            leftHand[i - 4] = deck.cards[i];
        }
        for (int i = 14; i < 24; i++) {
            rightHand[i - 14] = deck.cards[i];
        }
        // The first player argument gets the right hand and the second gets the left. setCards
        // clears each pile first, so a new deal replaces the old cards.
        pl1.deck.setCards(rightHand, 10);
        pl2.deck.setCards(leftHand, 10);
    }
}
