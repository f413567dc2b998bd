import javax.microedition.lcdui.Canvas;

/**
 * Runs bidding, talon dealing, trick comparison and scoring for two players. The game ends at 1000
 * points.
 */
class TurnController {
    public int firstOpponentScore = 0;
    public int secondOpponentScore = 0;
    // phase 1 waits for a key press, phase 2 acts on its own
    public int phase = 2;
    DeckDealer dealer = new DeckDealer();
    boolean pendingStart = false;
    int lastKey = -1;
    int bidLevel = 100;
    short turnCounter = 0;
    byte trumpSuit = -1;
    boolean scoresComputed = false;
    Player player1 = new Player(1);
    Player player2 = new Player(2);
    Player currentPlayer;
    Player winner = null;
    public TurnController(){
    }
    void advancePhase()
    {
        // Toggles between 1 and 2.
        phase += phase == 1? 1 : -1;
    }
    public boolean isGameOver(){
        if(secondOpponentScore >= 1000 || firstOpponentScore >= 1000) return true;
        return false;
    }
    private void dealRound(GameCanvas c){
        if(currentPlayer == player2){
            MovingCard last = (MovingCard)c.table.bottomRow.lastElement();
            for (int i = 2; i <= 3; i++) {
                MovingCard mc = c.table.sideSlot(i);
                mc.setStart(mc.currentX, mc.currentY);
                // For player 2, talon cards 2 and 3 go one and two card widths past the last card.
                // For player 1, they go at the last card and one card width before it.
                mc.targetX = last.currentX + last.width * (i - 1);
                mc.targetY = last.currentY;
                mc.card = dealer.fourCards[i];
                c.table.bottomRow.addElement(mc);
                player2.deck.addCard(mc.card);
            }
        }else{
            MovingCard last = (MovingCard)c.table.topRow.lastElement();
            for (int i = 2; i <= 3; i++) {
                MovingCard mc = c.table.sideSlot(i);
                mc.setStart(mc.currentX, mc.currentY);
                mc.targetX = last.currentX - (i - 2) * last.width;
                mc.targetY = last.currentY;
                mc.card = dealer.fourCards[i];
                c.table.topRow.addElement(mc);
                player1.deck.addCard(mc.card);
            }
        }
        c.table.cursor = 22;
        c.table.running = true;
        c.state = 6;
    }
    public int handleInput(GameCanvas c){
        if(phase == 2)
        {

            // If player 1 declines to bid, player 2 takes the talon. Otherwise the bid grows by
            // 5 from 100, and control passes to phase 1.
            if(!player1.isEvenRoll())
            {
                c.state = 7;

                currentPlayer = player2;
                c.table.bottomSlot(0).flipping = true;
                dealRound(c);
                return phase;
            }

            bidLevel += 5;
            player1.bid = bidLevel;
            advancePhase();
            lastKey = -1;
            pendingStart = true;
            return phase;
        }
        if(phase == 1)
        {
            if(pendingStart)
            {
                // Do not process imaginary keys.
                if(lastKey == -1) return phase;
                // Once we have a real key, we can start processing input.
                if(lastKey != -1)
                    pendingStart = false;
            }
            if(lastKey == Canvas.KEY_NUM1) // Key 1 raises the bid.
            {
                player2.passed = false;
                bidLevel += 5;
                player2.bid = bidLevel;
                advancePhase();
            }
            if(lastKey == Canvas.KEY_NUM2) // Key 2 passes.
            {
                player2.passed = true;
                currentPlayer = player1;
                c.state = 7;
                c.table.bottomSlot(0).flipping = true;
                dealRound(c);
                return phase;
            }
            return phase;
        }
        return phase;
    }
    /**
     * Gives 40 + 20 × suit. For example, -1 gives 20, 0 gives 40 and 3 gives 100. Anything below -1
     * gives 0.
     */
    public static int pointsForSuit(byte suit){
        if(suit < -1) return 0;
        return 40 + suit * 20;
    }
    public void declarePair(Player player, Card card)
    {
        // The suit of the declared pair becomes trumps.
        trumpSuit = card.suit;
        player.roundPoints += pointsForSuit(trumpSuit);
    }

    public boolean compareCards(Card one, Card two){

        // Within one suit, the higher value wins. Otherwise the trump suit wins, and failing
        // that the first card wins.
        if(one.suit == two.suit) { if(CardPile.isCardLess(one, two)) return false; return true; }
        if(one.suit == trumpSuit) return true;
        if(two.suit == trumpSuit) return false;
        return true;
    }
    Player activePlayer(){
        if(phase == 1) return player1;
        return player2;

    }
    public void computeWinner(){
        // Scores are settled only once per round. The bidder's round points become exactly the
        // bid if reached, otherwise minus the bid.
        if(scoresComputed) return;
        if(currentPlayer.roundPoints < currentPlayer.bid) currentPlayer.roundPoints = -currentPlayer.bid;
        else currentPlayer.roundPoints = currentPlayer.bid;
        player1.settle();
        player2.settle();
        firstOpponentScore = player1.score;
        secondOpponentScore = player2.score;
        trumpSuit = -1;
        lastKey = -1;
        scoresComputed = true;
        if(isGameOver()){
            // If both players cross 1000, the current bidder wins. Otherwise player 1 is checked
            // last, so player 1 wins a tie.
            if(player1.score >= 1000 && player2.score >= 1000){
                if(player2 == currentPlayer) winner = player2;
                if(player1 == currentPlayer) winner = player1;
            }else{
                if(player2.score >= 1000) winner = player2;
                if(player1.score >= 1000) winner = player1;
            }
        }
    }
    void resetTurn()
    {
        // The winner is kept once the game is over, so the result stays visible.
        if(!isGameOver()) winner = null;
        bidLevel = 100;
        turnCounter++;
        scoresComputed = false;
        trumpSuit = -1;
        player1.reset(phase == 1);
        player2.reset(phase == 2);
        // The arguments are swapped, so player 2 receives rightHand.
        dealer.dealHands(player2, player1);
        if(phase == 1) pendingStart = true;
    }
}
