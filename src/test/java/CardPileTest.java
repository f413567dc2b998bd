/*
 * Checks that CardPile.sortCards(true) orders cards by suit first and by value within a suit,
 * comparing the results by identity.
 */
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class CardPileTest {
    @Test
    public void sortCardsOrdersBySuitThenValue() {
        CardPile pile = new CardPile();
        Card aceOfHearts = PlayerTest.card(3, 5, 11);
        Card tenOfSpades = PlayerTest.card(0, 1, 10);
        Card nineOfSpades = PlayerTest.card(0, 0, 0);
        Card kingOfClubs = PlayerTest.card(1, 4, 4);
        pile.setCards(new Card[] {aceOfHearts, tenOfSpades, kingOfClubs, nineOfSpades}, 4);
        pile.sortCards(true);
        // Expected order: suit 0 nine (value 0), suit 0 ten (value 10), suit 1 king, then suit 3
        // ace.
        assertSame(nineOfSpades, pile.cardAt(0));
        assertSame(tenOfSpades, pile.cardAt(1));
        assertSame(kingOfClubs, pile.cardAt(2));
        assertSame(aceOfHearts, pile.cardAt(3));
    }
}
