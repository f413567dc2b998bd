/*
 * End-to-end tests that start the MIDlet through MidletTestCase, drive GameCanvas with key codes
 * and then check its state number, message queue, TurnController fields and the five stored stats.
 * In the menus, 53 selects, 50 moves the cursor up and 56 moves it down, and 35 opens the pause
 * menu. In bidding, 49 raises and 50 passes, and during play 54 moves the card highlight. Each
 * test passes a seed to start, so every deal can be repeated.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** One test for each of the program's jobs, run in MicroEmulator's headless host. */
public class JobsTest extends MidletTestCase {
    /**
     * Stored stats of a new game, in stored order: round number, player1 score, player2 score,
     * player1 streak, player2 streak.
     */
    private static final int[] FRESH_STATS = {1, 0, 0, 0, 0};

    @Test
    public void startShowsLogoThenMainMenuAndLoadsStoredStats() {
        // State 1 is the logo screen; the four sprite sheets must already be loaded, and since
        // MidletTestCase clears the store before each test, no save is found.
        start(1);
        assertEquals(1, canvas.state);
        assertNotNull(canvas.background.image);
        assertNotNull(canvas.cardSheet.image);
        assertNotNull(canvas.mmImage.image);
        assertNotNull(canvas.scene.fontImage.image);
        assertFalse(canvas.hasSave);
        awaitState(2);
        // Reaching the main menu (state 2) drops the logo image.
        assertNull(canvas.scene.logoImage);
        // After a pause and a resume, key presses must still find exactly one thread inside
        // GameCanvas.run.
        ThGameMIDlet.instance.pauseApp();
        ThGameMIDlet.instance.startApp();
        press(50, 56);
        assertEquals(1, loopThreads().size());

        // Writes a record with the program's own writer; after a stop and a fresh start, the menu
        // must report a save and read the five values back in order.
        canvas.stats = new int[] {3, 120, 340, 1, 2};
        canvas.processRecordStore(false);
        stopMidlet();
        start(1);
        press(53);
        assertEquals(2, canvas.state);
        assertTrue(canvas.hasSave);
        assertArrayEquals(new int[] {3, 120, 340, 1, 2}, canvas.stats);
    }

    @Test
    public void mainMenuCursorWrapsAtBothEnds() {
        startAtMenu(1);
        // From item 0, 50 wraps up to the last of five items (4), and 56 wraps back down to 0.
        press(50);
        assertEquals(4, canvas.menu.selected);
        press(56);
        assertEquals(0, canvas.menu.selected);
        // -2 and -1 also move down and up: 0 → 1 → 2 with -2 then 56, then -1 back to 1.
        press(-2, 56);
        assertEquals(2, canvas.menu.selected);
        press(-1);
        assertEquals(1, canvas.menu.selected);
    }

    @Test
    public void newGameOverStoredRecordDealsRoundOneAndResetsTheRecord() throws Exception {
        // Item 0 starts a new game even though a record exists, and the record is overwritten with
        // FRESH_STATS.
        restartWithRecord(1, new int[] {4, 300, 200, 1, 1});
        press(53);
        assertEquals(4, canvas.state);
        assertTrue(canvas.table.running);
        // The queue holds the round banner first, then the score line, which shows player1 first
        // and the user (player2, shown as "вы") second.
        assertEquals("раунд 1\\", canvas.messages.elementAt(0));
        assertEquals("маша : 0,\\ вы : 0\\", canvas.messages.elementAt(1));
        assertArrayEquals(FRESH_STATS, storedStats());
    }

    @Test
    public void continueRestoresTheStoredRoundScoresAndStreaks() throws Exception {
        restartWithRecord(1, new int[] {3, 150, 250, 2, 1});
        // Continue (56 then 53) rebuilds the game from the record: round 3 gives turnCounter 2,
        // and both scores and streaks come back unchanged.
        press(56, 53);
        assertEquals(4, canvas.state);
        TurnController game = canvas.game;
        assertEquals(2, game.turnCounter);
        assertEquals(150, game.player1.score);
        assertEquals(250, game.player2.score);
        assertEquals(2, game.player1.streak);
        assertEquals(1, game.player2.streak);
        assertEquals("раунд 3\\", canvas.messages.elementAt(0));
        assertEquals("маша : 150,\\ вы : 250\\", canvas.messages.elementAt(1));
    }

    @Test
    public void continueWithoutStoredRecordDoesNothing() {
        // Without a record, Continue leaves the menu up (state 2), queues no message and keeps the
        // splash image.
        startAtMenu(1);
        press(56, 53);
        assertEquals(2, canvas.state);
        assertEquals(0, canvas.messages.size());
        assertNotNull(canvas.scene.splashImage);
    }

    @Test
    public void mainMenuTextPagesScrollAndReturnToTheMenu() {
        startAtMenu(1);
        // Item 2 opens the rules in state 8, where the text scrolls until its top meets the text
        // box's top.
        press(56, 56, 53);
        assertEquals(8, canvas.state);
        assertSame(canvas.rulesText, canvas.scene.text);
        final int top = canvas.scene.textBox.top;
        await("the text to scroll up to its box", new Condition() {
            public boolean holds() { return canvas.scene.textY == top; }
        });
        press(53);
        assertEquals(2, canvas.state);
        // The cursor is still on item 2 after returning, so one more 56 reaches item 3, the about
        // text.
        press(56, 53);
        assertEquals(8, canvas.state);
        assertSame(canvas.aboutText, canvas.scene.text);
        press(53);
        assertEquals(2, canvas.state);
    }

    @Test
    public void exitFromMainMenuDestroysTheMidlet() {
        startAtMenu(1);
        // Wrapping up with 50 reaches item 4, exit; the MIDlet is gone once ThGameMIDlet.instance
        // is null.
        press(50, 53);
        awaitDestroyed();
    }

    @Test
    public void messagesAreDismissedFirstFirstAndOnlyBySelectionKeys() {
        startAtMenu(1);
        // A new game queues two messages; 49 and 35 remove neither and leave the game in state 4,
        // while 53 removes only the first, the round banner.
        press(53);
        assertEquals(2, canvas.messages.size());
        press(49, 35);
        assertEquals(2, canvas.messages.size());
        assertEquals(4, canvas.state);
        press(53);
        assertEquals(1, canvas.messages.size());
        assertEquals("маша : 0,\\ вы : 0\\", canvas.messages.firstElement());
    }

    @Test
    public void portraitIsQueuedWhenTheUserCrosses200() {
        // The user starts at 195 and passes in the bidding; this round's settlement takes them
        // past 200, so portrait girl1 is queued first.
        restartWithRecord(3, new int[] {2, 0, 195, 0, 0});
        press(56, 53);
        dismissMessages();
        pickLeader();
        bid(0);
        playRound();
        assertTrue(canvas.game.player2.score > 200);
        assertEquals("girl1", canvas.messages.firstElement());
        dismissMessages();
        // dismissMessages waits for girlImages[0] to load before pressing 53, and the image is
        // null again once the message is gone.
        assertNull(canvas.girlImages[0].image);
    }

    @Test
    public void leaderIsPickedOnceTheDealStopsThenAlternates() {
        newGame(1);
        assertTrue(canvas.table.running);
        // 53 is ignored while the deal animation runs (state stays 4); once it stops, 53 moves to
        // bidding (state 5) and announces the leader.
        press(53);
        assertEquals(4, canvas.state);
        awaitDealt();
        press(53);
        assertEquals(5, canvas.state);
        assertEquals(2, canvas.game.phase);
        assertEquals("на бочке вы!\\", canvas.messages.firstElement());
        dismissMessages();
        // Restarting through the pause menu's second item (35, 56, 53) deals again, and this time
        // the computer is announced as leader, with phase 1 instead of 2.
        press(35, 56, 53);
        dismissMessages();
        awaitDealt();
        press(53);
        assertEquals(1, canvas.game.phase);
        assertEquals("на бочке маша!\\", canvas.messages.firstElement());
    }

    @Test
    public void biddingWinnerTakesTalonCardsTwoAndThree() {
        newGame(5);
        pickLeader();
        final TurnController game = canvas.game;
        // With seed 5, the computer opens the bidding at 105 before the user's first turn.
        await("the computer to raise", new Condition() {
            public boolean holds() { return game.phase == 1; }
        });
        assertEquals(105, game.player1.bid);
        // The user's 49 takes the bid to 110, and the user becomes the declarer in state 6, the
        // talon state.
        press(49);
        awaitState(6);
        assertEquals(110, game.player2.bid);
        assertSame(game.player2, game.currentPlayer);
        // The declarer's 10 dealt cards grow to 12 with talon cards 2 and 3; the bottom row shows
        // all 12 before state 7 resumes play.
        assertEquals(12, game.player2.deck.size());
        assertTrue(game.player2.deck.cards.contains(game.dealer.fourCards[2]));
        assertTrue(game.player2.deck.cards.contains(game.dealer.fourCards[3]));
        assertEquals(12, canvas.table.bottomRow.size());
        awaitState(7);
    }

    @Test
    public void userDeclarerHandsOverTheChosenCard() {
        newGame(1);
        pickLeader();
        bid(0);
        TurnController game = canvas.game;
        assertSame(game.player2, game.currentPlayer);
        assertTrue(canvas.table.enabled);
        // 54 moves the highlight to index 1, and 53 gives that card to the computer, leaving 11 in
        // each hand and 11 in the top row.
        press(54);
        Card chosen = game.player2.deck.cardAt(1);
        press(53);
        assertFalse(canvas.table.enabled);
        assertEquals(11, game.player2.deck.size());
        assertEquals(11, game.player1.deck.size());
        assertEquals(11, canvas.table.topRow.size());
        assertTrue(game.player1.deck.cards.contains(chosen));
        assertFalse(game.player2.deck.cards.contains(chosen));
    }

    @Test
    public void computerDeclarerHandsOverItsLowestCard() {
        newGame(3);
        pickLeader();
        final TurnController game = canvas.game;
        assertEquals(1, game.phase);
        // The user passes with 50, so the computer declares and holds 12 cards.
        press(50);
        awaitState(6);
        assertSame(game.player1, game.currentPlayer);
        // The copy is taken before the hand-over changes the computer's hand.
        java.util.Vector before = (java.util.Vector) game.player1.deck.cards.clone();
        assertEquals(12, before.size());
        await("the hand-over", new Condition() {
            public boolean holds() { return !canvas.table.enabled; }
        });
        // The given card is appended to the user's 10 cards, so it sits at index 10; the loop
        // checks that no card in the computer's 12 had a lower value.
        Card given = game.player2.deck.cardAt(10);
        assertTrue(before.contains(given));
        for (int i = 0; i < before.size(); i++) assertTrue(given.value <= ((Card) before.elementAt(i)).value);
    }

    @Test
    public void ledMarriageSetsTrumpAndTheTrickGoesToItsWinner() {
        newGame(2);
        pickLeader();
        bid(0);
        TurnController game = canvas.game;
        assertSame(game.player2, game.currentPlayer);
        // This first 53 makes the declarer's hand-over, so the next 53 leads.
        press(53);
        int pair = -1;
        for (int i = 0; i < game.player2.deck.size() && pair < 0; i++) {
            if (game.player2.hasMatchingPair(game.player2.deck.cardAt(i))) pair = i;
        }
        assertTrue(pair >= 0);
        highlight(pair);
        Card led = game.player2.deck.cardAt(pair);
        press(53);
        assertEquals(led.suit, game.trumpSuit);
        assertEquals(2, canvas.table.activeSlots.size());
        Card answer = ((MovingCard) canvas.table.activeSlots.elementAt(1)).card;
        assertFalse(game.player1.deck.cards.contains(answer));
        // The marriage's worth grows with the suit index: 40 for suit 0 up to 100 for suit 3; for
        // example, suit 2 gives 80.
        int marriage = 40 + 20 * led.suit;
        int trick = led.value + answer.value;
        // Because the led suit has just become trump, only a higher card of that suit beats the
        // lead, and the trick's two values go to whoever wins it.
        if (answer.suit == led.suit && answer.value > led.value) {
            assertEquals(marriage, game.player2.roundPoints);
            assertEquals(trick, game.player1.roundPoints);
            assertEquals(1, game.phase);
        } else {
            assertEquals(marriage + trick, game.player2.roundPoints);
            assertEquals(0, game.player1.roundPoints);
            assertEquals(2, game.phase);
            assertTrue(canvas.userTurn);
        }
    }

    @Test
    public void answerOffSuitWhileHoldingTheLedSuitIsRefused() {
        // With seed 3 and the user passing, the computer declares and hands the user a card, so
        // the user holds 11 cards when the computer leads.
        newGame(3);
        pickLeader();
        bid(0);
        final TurnController game = canvas.game;
        await("the computer's lead", new Condition() {
            public boolean holds() {
                return game.phase == 2 && canvas.table.activeSlots.size() == 1 && !canvas.table.hasActive();
            }
        });
        Card lead = ((MovingCard) canvas.table.activeSlots.elementAt(0)).card;
        int off = -1;
        int same = -1;
        // Keeps the last card of the led suit and the last card of any other suit.
        for (int i = 0; i < game.player2.deck.size(); i++) {
            if (game.player2.deck.cardAt(i).suit == lead.suit) same = i;
            else off = i;
        }
        assertTrue(same >= 0 && off >= 0);
        highlight(off);
        int points = game.player1.roundPoints + game.player2.roundPoints;
        // A refused card changes nothing: the hand and the bottom row keep 11 cards, only the lead
        // is on the table, and no points move.
        press(53);
        assertEquals(11, game.player2.deck.size());
        assertEquals(11, canvas.table.bottomRow.size());
        assertEquals(1, canvas.table.activeSlots.size());
        assertEquals(points, game.player1.roundPoints + game.player2.roundPoints);
        highlight(same);
        press(53);
        assertEquals(10, game.player2.deck.size());
        assertEquals(2, canvas.table.activeSlots.size());
    }

    @Test
    public void roundEndSettlesTheBidAndTrickPointsAndStoresTheStats() throws Exception {
        newGame(1);
        pickLeader();
        bid(0);
        TurnController game = canvas.game;
        Player declarer = game.currentPlayer;
        int bid = declarer.bid;
        playRound();
        assertEquals(4, canvas.state);
        // The two talon cards the declarer did not take count for whoever took the last trick.
        int talon = game.dealer.fourCards[0].value + game.dealer.fourCards[1].value;
        int points1 = lastTrickPoints1 + (lastTrickWinner == game.player1 ? talon : 0);
        int points2 = lastTrickPoints2 + (lastTrickWinner == game.player2 ? talon : 0);
        int declared = declarer == game.player1 ? points1 : points2;
        int other = declarer == game.player1 ? points2 : points1;
        Player otherPlayer = declarer == game.player1 ? game.player2 : game.player1;
        // From a score of 0, the declarer gains the bid if its points reach it and loses it
        // otherwise; the other player's points are rounded to the nearest 5, so 43 gives 45 and 42
        // gives 40.
        assertEquals(declared >= bid ? bid : -bid, declarer.score);
        assertEquals((other + 2) / 5 * 5, otherPlayer.score);
        assertEquals("раунд 2\\", canvas.messages.firstElement());
        // The stored record is updated to round 2 with the settled scores and streaks.
        assertArrayEquals(new int[] {2, game.player1.score, game.player2.score, game.player1.streak, game.player2.streak},
                          storedStats());
    }

    @Test
    public void gameOverAt1000ShowsTheResultResetsTheStatsAndExits() throws Exception {
        // Both players start at 990, and this round's settlement ends the game: state 9 shows
        // portrait girl3 and then the result as seen by the user.
        restartWithRecord(1, new int[] {5, 990, 990, 0, 0});
        press(56, 53);
        dismissMessages();
        pickLeader();
        bid(0);
        playRound();
        assertEquals(9, canvas.state);
        assertEquals("girl3", canvas.messages.elementAt(0));
        assertEquals(canvas.game.winner == canvas.game.player2 ? "вы выиграли!" : "вы проиграли!", canvas.messages.elementAt(1));
        assertNotNull(canvas.game.winner);
        // The record is reset to FRESH_STATS as soon as the game ends, before any message is
        // dismissed.
        assertArrayEquals(FRESH_STATS, storedStats());
        // State 9 survives the message dismissals, and only a further 53 exits.
        dismissMessages();
        assertEquals(9, canvas.state);
        press(53);
        awaitDestroyed();
    }

    @Test
    public void pauseMenuResumesRestartsShowsHelpAndExits() {
        restartWithRecord(1, new int[] {3, 150, 250, 1, 2});
        press(35, 53, 56, 53);
        TurnController game = canvas.game;
        // The score of 150 shows that the stored game was continued rather than started afresh.
        assertEquals(150, game.player1.score);
        dismissMessages();
        // 35 opens the pause menu (state 3), and 53 on its first item resumes play.
        press(35);
        assertEquals(3, canvas.state);
        press(53);
        assertEquals(4, canvas.state);

        // -7 also opens it; its second item restarts the game, zeroing scores, streaks and
        // turnCounter and queueing the round 1 banner.
        press(-7, 56, 53);
        assertEquals(4, canvas.state);
        assertEquals(0, game.player1.score + game.player2.score + game.player1.streak + game.player2.streak);
        assertEquals(0, game.turnCounter);
        assertEquals("раунд 1\\", canvas.messages.firstElement());
        dismissMessages();

        // The third item shows the rules in state 8, where 35 is ignored and 53 returns to play
        // (state 4) rather than to the main menu.
        press(35, 56, 56, 53);
        assertEquals(8, canvas.state);
        assertSame(canvas.rulesText, canvas.scene.text);
        press(35);
        assertEquals(8, canvas.state);
        press(53);
        assertEquals(4, canvas.state);

        // This sequence ends on the pause menu's exit item, and 53 destroys the MIDlet.
        press(35, 35, 50, 53);
        awaitDestroyed();
    }
}
