/*
 * Unit tests for Player's scoring, the suit-following rule, marriage detection and the computer's
 * card choice, built from the card(suit, rank, value) helper that the other card tests share.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayerTest {
    /**
     * Rank and value are passed separately, so each test gives every card its game value itself;
     * for example, rank 5 has value 11 and rank 1 has value 10.
     */
    static Card card(int suit, int rank, int value) {
        return new Card((byte) suit, (byte) rank, value);
    }

    @Test
    public void roundToFiveRoundsTheLastDigitToFivesKeepingTheSign() {
        // A last digit of 3 or 7 rounds up and 2 or 8 rounds down, and negatives follow the same
        // pattern: -12 gives -10.
        Player p = new Player(1);
        assertEquals(20, p.roundToFive(22));
        assertEquals(25, p.roundToFive(23));
        assertEquals(25, p.roundToFive(27));
        assertEquals(30, p.roundToFive(28));
        assertEquals(-10, p.roundToFive(-12));
    }

    @Test
    public void settleChargesTheThirdZeroRoundInARowAndAddsTheRoundedBet() {
        Player p = new Player(2);
        p.score = 200;
        // With no round points, the first two settles only count the streak; the third takes 100
        // from the score and resets the streak to 0.
        p.settle();
        p.settle();
        assertEquals(2, p.streak);
        assertEquals(200, p.score);
        p.settle();
        assertEquals(0, p.streak);
        assertEquals(100, p.score);

        // One more zero round sets the streak to 1; then 43 points round to 45 and are added,
        // lastScore keeps the score before the settle, roundPoints is cleared and the streak
        // resets.
        p.settle();
        p.roundPoints = 43;
        p.settle();
        assertEquals(0, p.streak);
        assertEquals(100, p.lastScore);
        assertEquals(145, p.score);
        assertEquals(0, p.roundPoints);
    }

    @Test
    public void canPlayOverRefusesAnotherSuitOnlyWhileHoldingTheLedOne() {
        Player p = new Player(2);
        p.deck.addCard(card(1, 0, 0));
        Card led = card(1, 5, 11);
        Card otherSuit = card(2, 3, 3);
        // The same suit is always allowed; another suit is refused while the hand holds a card of
        // the led suit, and allowed once it holds none.
        assertTrue(p.canPlayOver(card(1, 2, 2), led));
        assertFalse(p.canPlayOver(otherSuit, led));
        assertTrue(p.canPlayOver(otherSuit, card(3, 5, 11)));
    }

    @Test
    public void hasMatchingPairNeedsTheQueenAndKingOfOneSuit() {
        Player p = new Player(2);
        p.deck.addCard(card(0, 4, 4));
        p.deck.addCard(card(1, 3, 3));
        // A marriage needs the card's partner in the hand: queen (rank 3) with king (rank 4) of
        // one suit; a king without its queen, or an ace, fails.
        assertTrue(p.hasMatchingPair(card(0, 3, 3)));
        assertTrue(p.hasMatchingPair(card(1, 4, 4)));
        assertFalse(p.hasMatchingPair(card(2, 4, 4)));
        assertFalse(p.hasMatchingPair(card(0, 5, 11)));
    }

    @Test
    public void chooseCardTakesAMarriageThenAnAceThenTheTrumpSuitThenAnyCard() {
        TurnController turn = new TurnController();
        turn.trumpSuit = 3;
        Player p = new Player(1);
        Card nine = card(0, 0, 0);
        Card ace = card(1, 5, 11);
        Card trump = card(3, 1, 10);
        Card queen = card(2, 3, 3);
        Card king = card(2, 4, 4);
        p.deck.addCard(nine);
        p.deck.addCard(ace);
        p.deck.addCard(trump);
        p.deck.addCard(queen);
        p.deck.addCard(king);
        // Each call removes the card it picks: first the queen, whose king is held, then the ace,
        // then the card of trump suit 3, then either of the two left.
        assertSame(queen, p.chooseCard(turn).card);
        assertSame(ace, p.chooseCard(turn).card);
        assertSame(trump, p.chooseCard(turn).card);
        Card any = p.chooseCard(turn).card;
        assertTrue(any == nine || any == king);
        assertFalse(p.deck.cards.contains(any));
    }
}
