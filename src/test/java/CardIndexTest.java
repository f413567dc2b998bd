/*
 * Checks CardIndex.frameOf: a placeholder card with suit and rank -1 maps to frame 0, and card i
 * of a fresh CardDeck maps to frame i + 1.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CardIndexTest {
    @Test
    public void placeholdersShowTheBackAndCardsFollowTheFreshDeck() {
        assertEquals(0, CardIndex.frameOf(PlayerTest.card(-1, -1, 0)));
        CardDeck deck = new CardDeck();
        for (int i = 0; i < 24; i++) assertEquals(i + 1, CardIndex.frameOf(deck.cards[i]));
    }
}
