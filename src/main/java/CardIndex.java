/**
 * Maps a card to its frame in cards.PNG: frame 0 is the card back, shown for the side slots'
 * placeholder cards (suit and rank -1), and frames 1-24 follow the order of a fresh CardDeck.
 */
class CardIndex {
    public static int frameOf(Card card){
        if(card.suit < 0 || card.rank < 0) return 0;
        return 1 + card.rank * 4 + card.suit;
    }
}
