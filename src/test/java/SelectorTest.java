/*
 * Tests Selector.pickForCard, the computer's answer to a led card, on one fixed four-card hand. It
 * beats a lower lead with its highest card of the led suit and answers a higher one with its
 * lowest card of that suit. Without that suit, it plays a card of the suit given as the byte
 * argument, and otherwise its lowest card. pickLowest is also checked to keep the first of equal
 * values.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SelectorTest {
    private final Card tenOfSpades = PlayerTest.card(0, 1, 10);
    private final Card jackOfSpades = PlayerTest.card(0, 2, 2);
    private final Card nineOfClubs = PlayerTest.card(1, 0, 0);
    private final Card queenOfDiamonds = PlayerTest.card(2, 3, 3);

    private Player hand() {
        Player p = new Player(1);
        p.deck.addCard(queenOfDiamonds);
        p.deck.addCard(tenOfSpades);
        p.deck.addCard(nineOfClubs);
        p.deck.addCard(jackOfSpades);
        return p;
    }

    @Test
    public void beatsALowerCardWithTheHighestOfItsSuit() {
        Player p = hand();
        // Lead nine of spades (value 0): the hand's spades are the ten (10) and the jack (2); the
        // ten beats it, leaves the hand and is flagged selected.
        PickedCard picked = Selector.pickForCard(p, PlayerTest.card(0, 0, 0), (byte) -1);
        assertSame(tenOfSpades, picked.card);
        assertTrue(picked.selected);
        assertEquals(3, p.deck.size());
        assertFalse(p.deck.cards.contains(tenOfSpades));
    }

    @Test
    public void answersAHigherCardWithTheLowestOfItsSuit() {
        // The ace (11) cannot be beaten, so the lower spade, the jack (2), is played and selected
        // stays false.
        PickedCard picked = Selector.pickForCard(hand(), PlayerTest.card(0, 5, 11), (byte) -1);
        assertSame(jackOfSpades, picked.card);
        assertFalse(picked.selected);
    }

    @Test
    public void withoutTheSuitPlaysTheRequiredSuit() {
        assertSame(queenOfDiamonds, Selector.pickForCard(hand(), PlayerTest.card(3, 5, 11), (byte) 2).card);
    }

    @Test
    public void withoutTheSuitOrTheRequiredOnePlaysTheLowestCard() {
        // The hand has no suit 3; with a byte of -1, or of the lead's own suit 3, the choice falls
        // to the lowest value, the nine of clubs (0).
        assertSame(nineOfClubs, Selector.pickForCard(hand(), PlayerTest.card(3, 5, 11), (byte) -1).card);
        assertSame(nineOfClubs, Selector.pickForCard(hand(), PlayerTest.card(3, 5, 11), (byte) 3).card);
    }

    @Test
    public void pickLowestKeepsTheFirstOfEqualValues() {
        Player p = new Player(1);
        // Two cards of value 0 follow a ten; the first of them is picked, and its index 1 is
        // reported.
        Card first = PlayerTest.card(2, 0, 0);
        p.deck.addCard(tenOfSpades);
        p.deck.addCard(first);
        p.deck.addCard(PlayerTest.card(3, 0, 0));
        PickedCard picked = Selector.pickLowest(p);
        assertSame(first, picked.card);
        assertEquals(1, picked.index);
    }
}
