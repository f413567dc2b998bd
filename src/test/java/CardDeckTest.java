/*
 * Checks that CardDeck.shuffle, run on a seeded RandomUtil.random, only reorders the deck: the
 * same 24 card objects are present before and after.
 */
import static org.junit.Assert.assertEquals;

import java.util.IdentityHashMap;

import org.junit.Test;

public class CardDeckTest {
    @Test
    public void shuffleKeepsAllTwentyFourCards() {
        CardDeck deck = new CardDeck();
        IdentityHashMap cards = new IdentityHashMap();
        for (int i = 0; i < 24; i++) cards.put(deck.cards[i], deck.cards[i]);
        RandomUtil.random.setSeed(7);
        deck.shuffle();
        IdentityHashMap shuffled = new IdentityHashMap();
        for (int i = 0; i < 24; i++) shuffled.put(deck.cards[i], deck.cards[i]);
        // IdentityHashMap compares keys by reference, so a duplicated or replaced card object
        // would make the two maps differ.
        assertEquals(cards, shuffled);
    }
}
