/*
 * Unit tests for TurnController check how compareCards ranks two cards with and without trump, and
 * how computeWinner scores a round and picks the game winner; fields are set directly before each
 * call.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TurnControllerTest {
    /**
     * JUnit 4 builds a new test instance per method, so each test starts from a fresh controller.
     */
    private final TurnController turn = new TurnController();

    @Test
    public void compareCardsLetsTheHigherOfASuitWinThenTrumpThenTheFirstCard() {
        Card aceOfSpades = PlayerTest.card(0, 5, 11);
        Card tenOfSpades = PlayerTest.card(0, 1, 10);
        Card nineOfHearts = PlayerTest.card(3, 0, 0);
        assertTrue(turn.compareCards(aceOfSpades, tenOfSpades));
        assertFalse(turn.compareCards(tenOfSpades, aceOfSpades));
        // With no trump set and the suits differing, the first card played wins.
        assertTrue(turn.compareCards(nineOfHearts, aceOfSpades));
        turn.trumpSuit = 3;
        // Once trump is set, the trump card wins in either position.
        assertTrue(turn.compareCards(nineOfHearts, aceOfSpades));
        assertFalse(turn.compareCards(aceOfSpades, nineOfHearts));
    }

    @Test
    public void computeWinnerGivesTheDeclarerItsBidIfMadeAndRoundsTheOther() {
        turn.currentPlayer = turn.player1;
        turn.player1.bid = 110;
        turn.player1.roundPoints = 112;
        turn.player2.roundPoints = 33;
        turn.computeWinner();
        // The declarer made 112 against a bid of 110 and is credited just the bid; the other
        // side's 33 comes out as 35.
        assertEquals(110, turn.firstOpponentScore);
        assertEquals(35, turn.secondOpponentScore);
        turn.player1.roundPoints = 50;
        turn.computeWinner();
        assertEquals(110, turn.player1.score);
    }

    @Test
    public void computeWinnerTakesTheBidFromADeclarerWhoFallsShort() {
        turn.currentPlayer = turn.player2;
        turn.player2.bid = 120;
        turn.player2.roundPoints = 119;
        turn.computeWinner();
        assertEquals(-120, turn.player2.score);
    }

    @Test
    public void whenBothPass1000TheDeclarerWinsOtherwiseWhoeverPassed() {
        turn.currentPlayer = turn.player2;
        turn.player1.score = 1100;
        turn.player2.score = 950;
        turn.player2.bid = 100;
        turn.player2.roundPoints = 100;
        turn.computeWinner();
        assertTrue(turn.isGameOver());
        assertSame(turn.player2, turn.winner);

        // A second controller keeps this case apart from the scores already set on the first.
        TurnController other = new TurnController();
        other.currentPlayer = other.player2;
        other.player1.score = 1000;
        other.player2.bid = 100;
        // player2's round points stay unset, so it falls short of 100 and player1, already at
        // 1000, wins.
        other.computeWinner();
        assertSame(other.player1, other.winner);
    }
}
