/*
 * Runs a two-player card game on a MIDP Canvas: the constructor reads saved statistics from a
 * record store and loads the images, start2 launches a thread whose run loop advances game logic
 * by the numeric state field about every 65 ms, and paint draws the screen that state selects. Key
 * presses arrive on the event thread in keyPressed. There they dismiss queued messages, open the
 * menu, or change the piles in BoardLayout and the hands in GameLogic, and the play-phase code on
 * both threads synchronizes on this object. The messages vector is shared by painting, the run
 * loop and key handling: while it is non-empty the run loop skips game updates and keyPressed only
 * dismisses the front entry. A purchase prompt and SMS sending use the same state machine.
 */
import com.siemens.mp.NotAllowedException;
import com.siemens.mp.gsm.SMS;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * The state byte selects both the update in run and the screen in paint: 0 ends the loop, 1 shows
 * the logo, 2 a splash with a blinking marker, 3 the menu, 4 the face-down dealing board, 5
 * bidding through deck.runBidding, 6 the reserve pair, 7 trick play, 8 a text page, 9 the
 * game-over image and 10 the SMS send.
 */
public class CardGameCanvas extends Canvas implements CommandListener, Runnable {

    /**
     * Five values in the order startRound fills them: 1-based round, playerOne score, playerTwo
     * score, playerOne bolts, playerTwo bolts; persisted as 20 bytes in record 1 of the store
     * named thgame.
     */
    public int[] stats;
    public byte state;
    TextRenderer textRenderer;
    /**
     * Shared by the loading progress in advanceFrame, which caps it at 100, and the logo screen in
     * paint, which increments it and leaves state 1 once it reaches 120.
     */
    public int frame;
    Sprite background;
    Sprite cardSprite;
    Sprite phoneIcons;
    Sprite gameOverImage;
    Sprite messageIcon;
    Sprite mmIcon;
    Sprite splitNavIcon;
    BoardLayout board;
    GameLogic deck;
    Sprite girlSprites[];
    public String backgroundPath;
    /**
     * While true the run loop stops requesting repaints; keyPressed sets it before entering state
     * 10 and run clears it after the send.
     */
    public boolean repaintLocked;
    private Sprite arrowSprite;
    /**
     * -1 until the first deal; afterwards 1 or 2, flipped on every later deal and copied into
     * deck.phase.
     */
    private int chosenSide;
    private int lastIndex;
    /**
     * Frame of splitNavIcon, alternating between 0 and 1 at most every 200 ms in paint.
     */
    private byte blinkPhase;
    /**
     * True while the right-hand side may act; set from deck.phase after bidding, then cleared or
     * kept by playUserCard depending on whether the user keeps the turn.
     */
    public boolean humanTurn;
    public boolean hasSavedStats;
    /**
     * Queue of modal overlays: element 0 is drawn on top and dismissed first. Entries are compared
     * by reference, so only the exact String instances (buyPrompt or the interned constants) are
     * recognised.
     */
    Vector messages;
    Sprite suitsSprite;
    /**
     * Its selected index also positions the splash marker; keyPressed sets menuKind and returnMode
     * before opening it.
     */
    Menu inputHandler;
    String helpText;
    String aboutText;
    long lastBlinkTime;
    ThGameMIDlet midlet;
    public String buyPrompt;
    /**
     * Option 0 or 1 of the buy prompt, moved by keyPressed and highlighted by drawMessage.
     */
    public byte selectedOption;
    public String shortNumber;
    public String code;

    /**
     * Order matters here: getLeft, getTop, getRight and getBottom derive the board rectangle from
     * the background size, so background is loaded before TextRenderer and BoardLayout are built.
     * The advanceFrame steps add 10 + 10 + 30 + 30 + 20 = 100 to frame. Saved stats are read
     * before any image, so a loading exception, which is caught and printed, leaves them in place.
     */
    public CardGameCanvas() {
        textRenderer = null;
        stats = new int[5];
        frame = 0;
        deck = new GameLogic();
        girlSprites = new Sprite[3];
        backgroundPath = "bg.PNG";
        repaintLocked = false;
        chosenSide = -1;
        lastIndex = -1;
        blinkPhase = 0;
        humanTurn = true;
        hasSavedStats = false;
        messages = new Vector(5);
        suitsSprite = new Sprite("/suits.PNG", 4);
        inputHandler = new Menu();
        lastBlinkTime = 0L;
        selectedOption = 0;
        // These defaults (round 1, everything else zero) remain when processRecordStore finds no
        // record.
        stats[0] = 1;
        stats[1] = 0;
        stats[2] = 0;
        stats[3] = 0;
        stats[4] = 0;
        processRecordStore(true);
        try {
            preload();
            try {
                state = 1;
                advanceFrame((byte) 10);
                background = new Sprite("/" + backgroundPath, 1);
                advanceFrame((byte) 10);
                textRenderer = new TextRenderer(new Bounds(getLeft(), getTop(), getRight(), getBottom()));
                advanceFrame((byte) 30);
                cardSprite = new Sprite("/cards.PNG", 25);
                arrowSprite = new Sprite("/arrow.PNG", 1);
                phoneIcons = new Sprite("/usertel.PNG", 2);
                messageIcon = new Sprite("/msg.PNG", 1);
                mmIcon = new Sprite("/mm.PNG", 1);
                splitNavIcon = new Sprite("/splnav.PNG", 2);
                girlSprites[0] = new Sprite("/girl1.PNG", 1);
                girlSprites[1] = new Sprite("/girl2.PNG", 1);
                girlSprites[2] = new Sprite("/girl3.PNG", 1);
                advanceFrame((byte) 30);
                board = new BoardLayout(getLeft(), getTop(), getRight(), getBottom(), 16, 22);
                advanceFrame((byte) 20);
                initHelpText();
                initAboutText();
            } catch (Exception ex) {
                System.out.println("Error loading images!");
                System.out.println(ex.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initHelpText() {
        helpText = "\u043D\u0430\u0432\u0438\u0433\u0430\u0446\u0438\u044F:\\" + "\u0443\u043F\u0440\u0430\u0432\u043B\u0435\u043D\u0438\u0435 \u043A\u0443\u0440\u0441\u043E\u0440\u043E\u043C,\\ 4 (\u0432\u043B\u0435\u0432\u043E), 6 (\u0432\u043F\u0440\u0430\u0432\u043E)\\" + "\u0442\u043E\u0440\u0433\u043E\u0432\u043B\u044F:\\\\1 - \u0443\u0432\u0435\u043B\u0438\u0447\u0438\u0442\u044C \u0441\u0442\u0430\u0432\u043A\u0443,\\ 2 - \u043F\u0430\u0441" + "\\" + "\u0443\u043F\u0440\u0430\u0432\u043B\u0435\u043D\u0438\u0435:\\" + '\\' + "\u0440\u0435\u0448\u0435\u0442\u043A\u0430 - \\\u0432\u044B\u0437\u043E\u0432 \u043C\u0435\u043D\u044E\\";
    }

    private void initAboutText() {
        aboutText = "\u044D\u0440\u043E\u0442\u0438\u0447\u0435\u0441\u043A\u0430\u044F 1000 \\\\" + " \u043A\u0430\u0440\u0442\u043E\u0447\u043D\u0430\u044F \u0438\u0433\u0440\u0430 \'1000\' \\ \u0441 \u044D\u043B\u0435\u043C\u0435\u043D\u0442\u0430\u043C\u0438 \u044D\u0440\u043E\u0442\u0438\u043A\u0438 \\\\" + " \u0434\u0438\u0437\u0430\u0439\u043D:\\ \u043C\u0430\u043A\u0441 \\ \u043A\u043E\u0434\u0438\u043D\u0433: \\ \u043E\u043B\u0435\u0433 \\\\ \u0434\u0435\u043C\u043E \u0433\u0435\u0439\u043C\u0441 2005\\";
    }

    /**
     * Reads an application attribute through the MIDlet. If midlet has not been assigned, the call
     * throws NullPointerException and the fixed placeholder text is returned; an attribute that is
     * simply absent gives null from getAppProperty instead.
     */
    private String getProperty(String key) {
        String value;
        try {
            value = midlet.getAppProperty(key);
        } catch (NullPointerException e) {
            value = "(\u043F\u0443\u0441\u0442\u043E)";
        }
        return value;
    }

    /**
     * midlet must be assigned first for real values. The three values fill the prompt's three %s
     * slots in order: code, short number, payment text; a null value is concatenated as the text
     * "null". The resulting String object is kept in buyPrompt, which keyPressed later recognises
     * by reference.
     */
    public void loadAppProperties() {
        String code = getProperty("Code");
        String shortNumber = getProperty("Short-Number");
        String paymentText = getProperty("Payment-Text");
        String params[] = {code, shortNumber, paymentText};
        this.shortNumber = shortNumber;
        this.code = code;
        buyPrompt = formatString("\u0445\u043E\u0447\u0435\u0448\u044C \u0437\u0430\u043A\u0430\u0437\u0430\u0442\u044C \\" + "\u043F\u043E\u043B\u043D\u0443\u044E \u0432\u0435\u0440\u0441\u0438\u044E \u044D\u0442\u043E\u0439\\ " + "\u0438\u0433\u0440\u044B! \u043E\u0442\u043F\u0440\u0430\u0432\u044C \u0441\u043C\u0441 \\" + "\u0441 \u043A\u043E\u0434\u043E\u043C %s \\\u043D\u0430 \u043D\u043E\u043C\u0435\u0440 %s\\" + "%s\\", params);
    }

    /**
     * Each element replaces the first %s still present, left to right: "a %s b %s" with {"1", "2"}
     * becomes "a 1 b %s", then "a 1 b 2". A replacement that itself contains %s is hit by the next
     * element, and there must be at least as many %s as elements.
     */
    public String formatString(String s, String data[]) {
        for (int i = 0; i < data.length; i++) {
            s = replaceFirst(s, "%s", data[i]);
        }

        return s;
    }

    /**
     * Plain substring search, not a regular expression. If toReplace is absent, index is -1 and
     * substring(0, -1) throws StringIndexOutOfBoundsException.
     */
    public String replaceFirst(String text, String toReplace, String replaceWith) {
        int index = text.indexOf(toReplace);
        String before = text.substring(0, index);
        String after = text.substring(index + toReplace.length());
        return before + replaceWith + after;
    }

    /**
     * Same defaults as the constructor; startRound calls this at game over right before saving, so
     * the stored record then holds round 1 and zero scores.
     */
    public void resetStats() {
        stats[0] = 1;
        stats[1] = 0;
        stats[2] = 0;
        stats[3] = 0;
        stats[4] = 0;
    }

    private void preload()
            throws Exception {
    }

    /**
     * Each outcome queues exactly one message, and IOException and IllegalArgumentException queue
     * the same constant, so keyPressed's reference checks treat them alike. The return value is
     * always 0.
     */
    private int sendSms(String text, String destination) {
        int result = 0;
        try {
            SMS.send(destination, text);
            messages.addElement("\u0441\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u0435\\" + " \u043e\u0442\u043f\u0440\u0430\u0432\u043b\u0435\u043d\u043e\\ \u0443\u0441\u043f\u0435\u0448\u043d\u043e!\\");
        } catch (IOException ex) {
            messages.addElement("\u043e\u0448\u0438\u0431\u043a\u0430\\" + " \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0438 \\\u0441\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u044f!\\");
        } catch (NotAllowedException ex) {
            messages.addElement("\u0430 \u0447\u0435 \u0442\u0430\u043a!\\\u0430 \u043d\u0435 \u0445\u043e\u0442\u0438\u0442\u0435\\\u0438 \u043d\u0435 \u043d\u0430\u0434\u043e:(\\");
        } catch (IllegalArgumentException ex) {
            messages.addElement("\u043e\u0448\u0438\u0431\u043a\u0430\\" + " \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0438 \\\u0441\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u044F!\\");
        }
        return result;
    }

    /**
     * Command type 7 is Command.EXIT in MIDP; any other command is ignored.
     */
    public void commandAction(Command c, Displayable d) {
        if (c.getCommandType() == 7) {
            ThGameMIDlet.quit();
        }
    }

    /**
     * Draws one screen per state and always overlays the message queue last. Some branches also
     * change state or counters (state 1 switches to 2, state 2 toggles blinkPhase), so the paint
     * rate affects their timing.
     */
    protected void paint(Graphics g) {
        switch (state) {
            case 1: // '\001'
                // frame is 100 after loading; each paint adds one, so about 20 more logo paints
                // happen before the switch to state 2.
                if (frame < 120) {
                    g.setColor(255, 255, 255);
                    g.fillRect(getLeft(), getTop(), getRight() - getLeft(), getBottom() - getTop());
                    textRenderer.drawLogo(g);
                } else {
                    state = 2;
                }
                frame++;
                break;

            case 2: // '\002'
                textRenderer.drawSplash(g);
                // mmIcon is centred horizontally 21 pixels above the bottom edge; the marker sits
                // 3 pixels to its left and moves down a fifth of the icon height per selected
                // entry, e.g. icon height 50 and selected 2 gives 20 pixels.
                int left = getLeft() + (getRight() - getLeft()) / 2 - mmIcon.getWidth() / 2;
                int top = getBottom() - mmIcon.getHeight() - 1 - 20;
                mmIcon.draw(g, left, top);
                splitNavIcon.drawFrame(g, blinkPhase, left - 3 - splitNavIcon.getWidth(), top + (inputHandler.selected * mmIcon.getHeight()) / 5);
                // Toggles 0 to 1 and back no more often than every 200 ms, independent of how
                // often paint runs.
                if (lastBlinkTime + 200L < System.currentTimeMillis()) {
                    blinkPhase += blinkPhase != 0 ? -1 : 1;
                    lastBlinkTime = System.currentTimeMillis();
                }
                break;

            case 3: // '\003'
                inputHandler.drawMenu(g, textRenderer, textRenderer.bounds);
                break;

            case 4: // '\004'
                drawBoard(g);
                break;

            case 5: // '\005'
                drawScoreBar(g);
                drawSelector(g);
                // Hidden cards use frame 0 of cards.PNG; faces come from CardFrames.frameOf. The
                // right-pile loop reads playerTwo's hand at the same index, so rightPile and that
                // hand must stay the same length and order.
                for (int i = 0; i < board.leftPile.size(); i++) {
                    cardSprite.drawFrame(g, 0, board.getLeftCard(i).x, board.getLeftCard(i).y);
                }

                for (int i = 0; i < board.rightPile.size(); i++) {
                    cardSprite.drawFrame(g, CardFrames.frameOf(deck.playerTwo.hand.get(i)), board.getRightCard(i).x, board.getRightCard(i).y);
                }

                // Board slots 20 to 23 are shown face up while bidding.
                for (int i = 20; i < 24; i++) {
                    cardSprite.drawFrame(g, CardFrames.frameOf(board.getCard(i).face), board.getCard(i).x, board.getCard(i).y);
                }

                drawArrow(g);
                drawSelector(g);
                drawOpponentStake(g);
                drawStake(g);
                break;

            case 6: // '\006'
                drawScoreBar(g);
                for (int i = 0; i < board.leftPile.size(); i++) {
                    cardSprite.drawFrame(g, 0, board.getLeftCard(i).x, board.getLeftCard(i).y);
                }

                for (int j = 0; j < board.rightPile.size(); j++) {
                    cardSprite.drawFrame(g, CardFrames.frameOf(deck.playerTwo.hand.get(j)), board.getRightCard(j).x, board.getRightCard(j).y);
                }

                // Slots 20 and 21 are drawn with frame 0 and then drawn again with their faces by
                // the next loop.
                for (int i = 20; i < 22; i++) {
                    cardSprite.drawFrame(g, 0, board.getCard(i).x, board.getCard(i).y);
                }

                for (int i = 20; i < 22; i++) {
                    cardSprite.drawFrame(g, CardFrames.frameOf(board.getCard(i).face), board.getCard(i).x, board.getCard(i).y);

                }

                drawStake(g);
                break;

            case 7: // '\007'
                drawScoreBar(g);
                for (int i = 0; i < board.leftPile.size(); i++) {
                    cardSprite.drawFrame(g, 0, board.getLeftCard(i).x, board.getLeftCard(i).y);
                }

                // If rightPile has more entries than playerTwo's hand, the resulting exception is
                // printed and the rest of the screen is still drawn.
                try {
                    for (int i = 0; i < board.rightPile.size(); i++) {
                        cardSprite.drawFrame(g, CardFrames.frameOf(deck.playerTwo.hand.get(i)), board.getRightCard(i).x, board.getRightCard(i).y);
                    }

                } catch (ArrayIndexOutOfBoundsException e) {
                    System.out.println("exception in painting user cards!");
                    System.out.println(e.getMessage());
                }
                // Reserve cards show their faces from deck.deck.cards only when the active
                // player's hand is empty, the same condition the run loop uses for its
                // end-of-round branch.
                if (deck.activePlayer().hand.size() == 0) {
                    for (int i = 0; i < board.reserve.size(); i++) {
                        cardSprite.drawFrame(g, CardFrames.frameOf(deck.deck.cards[i]), board.getReserveCard(i).x, board.getReserveCard(i).y);
                    }

                } else {
                    for (int i = 0; i < board.reserve.size(); i++) {
                        cardSprite.drawFrame(g, 0, board.getReserveCard(i).x, board.getReserveCard(i).y);
                    }

                }
                for (int i = 0; i < board.foundation.size(); i++) {
                    Card c = (Card) board.foundation.elementAt(i);
                    cardSprite.drawFrame(g, CardFrames.frameOf(c.face), c.x, c.y);
                }

                // During playerOne's turn the centre shows deck.timer, otherwise a fixed label; x
                // + 15 cancels the -15, so the text is centred on the board's horizontal midpoint.
                if (deck.current == deck.playerOne) {
                    Integer value = new Integer(deck.timer);
                    int x = -15 + getLeft() + (getRight() - getLeft()) / 2;
                    textRenderer.drawText(g, value.toString(), (x + 15) - textRenderer.textWidth(value.toString()) / 2, getTop() + 3);
                } else {
                    g.setColor(0, 0, 0);
                    int x = -15 + getLeft() + (getRight() - getLeft()) / 2;
                    textRenderer.drawText(g, "\u043F\u0430\u0441", (x + 15) - textRenderer.textWidth("\u043F\u0430\u0441") / 2, getTop() + 3);
                }
                drawTotals(g);
                break;

            case 8: // '\b'
                textRenderer.drawCentered(g, background);
                textRenderer.drawContent(g);
                break;

            case 9: // '\t'
                g.setColor(0, 0, 0);
                g.fillRect(getLeft(), getTop(), getRight() - getLeft(), getBottom() - getTop());
                textRenderer.drawCentered(g, gameOverImage);
                break;

            case 10: // '\n'
                // Falls through to default, which only breaks, so the SMS state shows just the
                // background under the messages.
                textRenderer.drawCentered(g, background);

            default:
                break;
        }
        // Messages come last so they cover whatever the state drew.
        drawMessages(g);
    }

    private boolean hasMessages() {
        return messages.size() > 0;
    }

    /**
     * Used as a loading progress step; frame is clamped, so 90 + 30 gives 100, not 120. repaint
     * only requests painting, which runs later on the event thread.
     */
    public void advanceFrame(byte delta) {
        frame += delta;
        if (frame >= 100) {
            frame = 100;
        }
        repaint();
        repaint();
    }

    /**
     * The box is 110 by 75, centred on the board, or 110 by 100 when the text contains the fixed
     * marker substring. Such messages get full-width wrapped text and two options instead of the
     * icon and a single continue label. Otherwise TextRenderer.countLines decides the layout: one
     * line is centred right of the icon, two or three are wrapped into two thirds of the box size.
     */
    private void drawMessage(Graphics g, int index) {
        int w = 110;
        int h = 75;
        int cw = getRight() - getLeft();
        int ch = getBottom() - getTop();
        String text = (String) messages.elementAt(index);
        boolean isPhoneMessage = text.indexOf("\u0441\u043C\u0441") > -1;
        if (isPhoneMessage) {
            w = 110;
            h = 100;
        }
        // Reference comparison: only the interned literals queued by startRound match, and they
        // draw a centred girl sprite instead of a box.
        if (text != "girl1" && text != "girl2" && text != "girl3") {
            g.setColor(43, 71, 118);
            g.fillRoundRect(getLeft() + (cw / 2 - w / 2), getTop() + (ch / 2 - h / 2), w, h, 8, 8);
            g.setColor(255, 255, 255);
            g.drawRoundRect(getLeft() + (cw / 2 - w / 2), getTop() + (ch / 2 - h / 2), w, h, 8, 8);
            int x = getLeft() + (cw / 2 - w / 2) + 4;
            int y = getTop() + (ch / 2 - messageIcon.getHeight() / 2);
            if (!isPhoneMessage) {
                messageIcon.draw(g, x, y);
            }
            if (textRenderer.countLines(text) == 1) {
                // Centres the line in the part of the box right of the icon; with w 110 and icon
                // width 20 the centre is x + 21 + 44 = x + 65, and the top is the icon's middle
                // minus 5.
                textRenderer.drawText(g, text, (x + messageIcon.getWidth() + 1) + (w - messageIcon.getWidth() - 2) / 2 - textRenderer.textWidth(text) / 2, (y + messageIcon.getHeight() / 2) - 11 / 2);
            }
            textRenderer.cursorY = y;
            if (textRenderer.countLines(text) == 2) {
                textRenderer.drawWrapped(g, x + messageIcon.getWidth() + 3, y, (2 * w) / 3, (2 * h) / 3, text);
            }
            if (textRenderer.countLines(text) == 3) {
                textRenderer.drawWrapped(g, x + messageIcon.getWidth() + 3, y, (2 * w) / 3, (2 * h) / 3, text);
            }
            // These messages restart at the top edge of the box and wrap across its full inner
            // width.
            if (isPhoneMessage) {
                y = getTop() + (ch / 2 - h / 2);
                textRenderer.cursorY = y;
                textRenderer.drawWrapped(g, x + 2, y, w - 4, (2 * h) / 3, text);
            }
            int cx = getLeft() + cw / 2;
            int cy = getTop() + ch / 2;

            int dy = cy + h / 2;
            if (!isPhoneMessage) {
                String lbl = "\u0434\u0430\u043B\u0435\u0435";
                textRenderer.drawText(g, lbl, cx - textRenderer.textWidth(lbl) / 2, (dy - 10) - 1);
            } else {
                String yes = "\u0437\u0430\u043A\u0430\u0437\u0430\u0442\u044C";
                String no = "\u043E\u0442\u043C\u0435\u043D\u0438\u0442\u044C";
                textRenderer.drawText(g, yes, cx - textRenderer.textWidth(yes) / 2, dy - 22 - 1);
                // The selected option is drawn again one pixel to the right over itself, which
                // thickens it; both options start at the left edge computed from the first
                // option's width.
                if (selectedOption == 0) {
                    textRenderer.drawText(g, yes, 1 + (cx - textRenderer.textWidth(yes) / 2), dy - 22 - 1);
                }
                textRenderer.drawText(g, no, cx - textRenderer.textWidth(yes) / 2, dy - 11);
                if (selectedOption == 1) {
                    textRenderer.drawText(g, no, 1 + (cx - textRenderer.textWidth(yes) / 2), dy - 11);
                }
            }
        } else {
            // "girlN" shows girl sprite N
            int girlSpriteIndex = Integer.valueOf("" + text.charAt(4)).intValue() - 1;
            // For "girl2", charAt(4) is '2', so the index is 1; only the digits 1 to 3 fall inside
            // girlSprites.
            Sprite girlSprite = girlSprites[girlSpriteIndex];
            textRenderer.drawCentered(g, girlSprite);
        }
    }

    /**
     * Iterates from last to first so element 0, the one keyPressed dismisses, is painted on top.
     */
    private void drawMessages(Graphics g) {
        for (int i = messages.size() - 1; i >= 0; i--) {
            drawMessage(g, i);
        }

    }

    /**
     * Loop of the thread started by start2; it runs until state becomes 0 and then quits the
     * MIDlet. While any message is queued, no state update runs, so the game waits for the
     * overlays to be dismissed while repainting continues.
     */
    public void run() {
        while (state != 0) {
            long startTime = System.currentTimeMillis();
            if (!hasMessages()) {
                switch (state) {
                    case 1: // '\001'
                    case 2: // '\002'
                        onTick(state);
                        break;

                    case 3: // '\003'
                        updateBetting();
                        break;

                    case 4: // '\004'
                        board.advanceDeal();
                        break;

                    case 5: // '\005'
                        // runBidding receives this canvas and returns the next phase; phase 2 is
                        // the value under which keyPressed accepts card selection in state 7, so
                        // humanTurn follows it.
                        deck.phase = deck.runBidding(this);
                        humanTurn = deck.phase == 2;
                        break;

                    case 6: // '\006'
                        // tickReservePair returns false once its animation ends. If playerTwo is
                        // current a message is queued, which pauses updates until dismissed; if
                        // playerOne, the left pile is laid out again. Removing index 2 twice then
                        // turns [a, b, c, d] into [a, b], because the fourth element shifts down
                        // after the first removal.
                        if (!board.tickReservePair()) {
                            if (deck.current == deck.playerTwo) {
                                messages.addElement("\u043E\u0442\u0434\u0430\u0439 \u043A\u0430\u0440\u0442\u0443,\\ \u0448\u0430\u043B\u0443\u043D!\\");

                            }
                            if (deck.current == deck.playerOne) {
                                board.layoutLeftPile(getLeft(), getRight(), getTop(), getBottom());
                            }
                            board.reserve.removeElementAt(2);
                            board.reserve.removeElementAt(2);
                            board.reserve.trimToSize();
                            state = 7;
                        }
                        break;

                    case 7: // '\007'
                        // keyPressed changes the same piles on the event thread, under the same lock.
                        synchronized (this) {
                        // A break inside the empty-hand branch leaves the whole switch, skipping
                        // the per-tick animation calls further down; the lock is released either
                        // way.
                        try {
                            if (deck.activePlayer().hand.size() == 0) {
                                // While animations are still running, every foundation card gets
                                // animState 1 and the first two reserve cards are placed side by
                                // side, the first 5 pixels inside the content area and the second
                                // 16 + 1 pixels further right.
                                if (board.tickAnimations()) {
                                    for (int i = 0; i < board.foundation.size(); i++) {
                                        ((Card) board.foundation.elementAt(i)).animState = 1;
                                    }

                                    ((Card) board.reserve.elementAt(0)).x = textRenderer.bounds.getContentArea().left + 5;
                                    ((Card) board.reserve.elementAt(1)).x = (textRenderer.bounds.getContentArea().left + 5 + 16) + 1;
                                    break;
                                } else {
                                    // Once animations finish, the active player gets the points of
                                    // the first two deck cards, the round is closed, and
                                    // startRound either deals again in state 4 or ends the game in
                                    // state 9.
                                    deck.activePlayer().trickPoints += deck.deck.cards[0].points;
                                    deck.activePlayer().trickPoints += deck.deck.cards[1].points;
                                    deck.finishRound();
                                    state = 4;
                                    startRound();
                                    break;
                                }
                            } else {
                                // Normal play: playCard acts only in phase 1; in phase 2 cards
                                // move through keyPressed.
                                updateRound();
                                if (deck.phase == 1) {
                                    playCard();
                                }
                            }
                        } catch (ArrayIndexOutOfBoundsException e) {
                            System.out.println("\u0418\u0441\u043A\u043B\u044E\u0447\u0435\u043D\u0438\u0435 \u0437\u0434\u0435\u0441\u044F! " + e.getMessage());
                        }

                        // Animations advance on every tick of normal play, and the right pile is
                        // stepped only in phase 2.
                        board.tickAnimations();
                        if (deck.phase == 2) {
                            board.tickRightCards();
                        }

                        board.tickPiles();
                        }
                        break;

                    case 10: // '\n'
                        repaint();
                        serviceRepaints();
                        // A paint is forced first so the background is on screen during the
                        // blocking send, then repainting resumes. The result message queued by
                        // sendSms stops this branch from running again; when it is dismissed,
                        // keyPressed returns to state 2 on success or requeues the buy prompt
                        // otherwise.
                        sendSms(shortNumber, code);
                        repaintLocked = false;
                        break;

                    default:
                        break;
                }
            }
            if (!repaintLocked) {
                repaint();
            }
            // roughly 65 ms per frame
            long sleepTime = 65L - (System.currentTimeMillis() - startTime);
            // E.g. a tick that took 20 ms sleeps 45 ms; one that took 70 ms gives a negative value
            // and does not sleep.
            if (sleepTime > 0L) {
                try {
                    Thread.sleep(sleepTime);
                } catch (Exception ex) {
                }
            }
        }
        ThGameMIDlet.quit();
    }

    /**
     * Starts run on a new thread and then requests garbage collection; every update and repaint
     * after construction comes from that thread.
     */
    public void start2() {
        (new Thread(this)).start();
        Object thread = null;
        System.gc();
    }

    /**
     * Opens the store without creating it, so a missing store throws, a message is printed and
     * null is returned. Data is returned only when the store holds at least index records and
     * record 1 is non-empty. The store is closed in a second try regardless of what happened.
     */
    public byte[] loadRecord(String recordStoreName, int index) {
        byte data[] = null;
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(recordStoreName, false);
            if (rs.getNumRecords() >= index && rs.getRecordSize(1) > 0) {
                data = rs.getRecord(index);
            }
        } catch (Exception ex) {
            System.out.println("\u041F\u0440\u043E\u0431\u043B\u0435\u043C\u0430 \u0441 \u0437\u0430\u0433\u0440\u0443\u0437\u043A\u043E\u0439 " + recordStoreName + ".");
        }
        try {
            if (rs != null) {
                rs.closeRecordStore();
            }
        } catch (Exception ex) {
        }
        return data;
    }

    /**
     * Creates the store if needed and keeps a single record: record 1 is overwritten when any
     * record exists, otherwise the data is added. A failure is printed and not passed to the
     * caller.
     */
    public void saveRecord(String recordStoreName, byte data[]) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(recordStoreName, true);
            if (rs.getNumRecords() > 0) {
                rs.setRecord(1, data, 0, data.length);
            } else {
                rs.addRecord(data, 0, data.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            System.out.println("\u041F\u0440\u043E\u0431\u043B\u0435\u043C\u0430 \u0441 \u0437\u0430\u043F\u0438\u0441\u044C\u044E" + recordStoreName + ".");
            e.printStackTrace();
        }
        try {
            if (rs != null) {
                rs.closeRecordStore();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Format: five big-endian ints, 20 bytes, in stats order. Load sets hasSavedStats from whether
     * a record came back; a record shorter than 20 bytes makes readInt throw EOFException, leaving
     * the fields read so far updated and the rest unchanged.
     */
    public void processRecordStore(boolean load) {
        try {
            if (load) {
                byte data[] = null;
                data = loadRecord("thgame", 1);
                if (data == null) {
                    hasSavedStats = false;
                } else {
                    hasSavedStats = true;
                    ByteArrayInputStream bais = new ByteArrayInputStream(data);
                    DataInputStream dis = new DataInputStream(bais);
                    stats[0] = dis.readInt();
                    stats[1] = dis.readInt();
                    stats[2] = dis.readInt();
                    stats[3] = dis.readInt();
                    stats[4] = dis.readInt();
                    dis.close();
                    bais.close();
                }
            } else {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);
                dos.writeInt(stats[0]);
                dos.writeInt(stats[1]);
                dos.writeInt(stats[2]);
                dos.writeInt(stats[3]);
                dos.writeInt(stats[4]);
                dos.flush();
                saveRecord("thgame", baos.toByteArray());
                dos.close();
                baos.close();
            }
        } catch (Exception e) {
            System.out.println("Error GameCore.processRecordStore, load = " + String.valueOf(load));
            e.printStackTrace();
        }
    }

    /**
     * Acts for playerOne's left pile and returns at once while cards are still moving. When
     * board.active is set and playerOne is current, a card chosen by CardMatcher.matchDiscard goes
     * to playerTwo's hand and the end of the right pile, and active is cleared. Otherwise
     * playerOne leads a card to the table spot at left + 8, top + 79, a marriage is scored if
     * hasMarriage reports one, and the turn passes.
     */
    public void playCard() {
        if (board.isAnimating()) {
            return;
        }
        if (board.active && deck.current == deck.playerOne) {
            Placement p = CardMatcher.matchDiscard(deck.playerOne);
            // The same Card object is moved: it is appended to rightPile before removeTelCard
            // drops it from leftPile together with the hand entry at the same index.
            Card c = (Card) board.leftPile.elementAt(p.index);
            deck.playerTwo.hand.add(p.face);
            Card c2 = (Card) board.rightPile.lastElement();
            c.setStart(c.x, c.y);
            // Targets one pixel right of the current last right card's target position.
            c.targetX = c2.targetX + c2.width + 1;
            c.targetY = c2.targetY;
            board.rightPile.addElement(c);
            removeTelCard(p.index);
            board.active = false;
            board.layoutLeftPile(getLeft(), getRight(), getTop(), getBottom());
        } else {
            board.clearAnimating();
            if (board.leftPile.size() > 0) {
                Placement p = deck.playerOne.chooseCard(deck);
                int index = p.index;
                board.getLeftCard(index).targetX = getLeft() + 8;
                board.getLeftCard(index).targetY = getTop() + 79;
                // The foundation holds the same Card object; its face is set from the placement
                // and its animation starts from its present position before it leaves leftPile.
                board.foundation.addElement(board.getLeftCard(index));
                Card c = (Card) board.foundation.lastElement();
                c.face = p.face;
                c.setStart(board.getLeftCard(index).x, board.getLeftCard(index).y);
                c.animState = 6;
                if (deck.playerOne.hasMarriage(p.face)) {
                    deck.addScore(deck.playerOne, p.face);
                }
                board.leftPile.removeElementAt(index);
                board.leftPile.trimToSize();
                board.layoutLeftPile(getLeft(), getRight(), getTop(), getBottom());
                repaint();
            }
            deck.nextTurn();
            humanTurn = false;
        }
    }

    /**
     * Acts for playerTwo's right pile; index is the flagged card. The first branch mirrors
     * playCard's transfer in the other direction. Otherwise the user plays to the table: when
     * humanTurn is set the table is cleared and CardMatcher.matchReply answers immediately; when
     * it is not, canPlay is checked against playerOne's table card and the method returns
     * unchanged if it refuses.
     */
    public void playUserCard(int index) {
        boolean tryLater = false;
        Card match = null;
        CardFace mcf = null;
        CardFace tcf = null;
        if (board.isAnimating()) {
            return;
        }
        if (humanTurn && board.active && deck.current == deck.playerTwo) {
            Card c = (Card) board.rightPile.elementAt(index);
            deck.playerOne.hand.add(deck.playerTwo.hand.get(index));
            Card c2 = (Card) board.leftPile.lastElement();
            c.setStart(c.x, c.y);
            c.targetX = c2.targetX + 5;
            c.targetY = c2.targetY;
            board.leftPile.addElement(c);
            removeUserCard(index);
            // After removal index names the following card, or lies past the end when the last
            // card was given away, in which case selection wraps to the first card.
            if (index > board.rightPile.size() - 1) {
                board.getRightCard(0).selected = true;
            } else {
                board.getRightCard(index).selected = true;
            }
            board.layoutRightPile(getLeft(), getRight(), getTop(), getBottom());
            board.active = false;
        } else {
            if (humanTurn) {
                board.foundation.removeAllElements();
                board.foundation.trimToSize();
            }
            if (!humanTurn) {
                match = (Card) board.foundation.firstElement();
                mcf = match.face;
                CardFace tel = deck.playerTwo.hand.get(index);
                if (!deck.playerTwo.canPlay(tel, mcf)) {
                    return;
                }
            }
            if (board.rightPile.size() > 0) {
                // Selection moves to the next card, wrapping to the first, before the played card
                // is removed, so a remaining card stays flagged for indexOfFlagged.
                if (index == board.rightPile.size() - 1) {
                    board.getRightCard(index).deselect();
                    board.getRightCard(0).selected = true;
                } else {
                    board.getRightCard(index).deselect();
                    board.getRightCard(index + 1).selected = true;
                }
                // A leading card goes to left + 8, top + 79; an answering card lands one card
                // width further right, beside playerOne's lead.
                if (humanTurn) {
                    board.getRightCard(index).targetX = getLeft() + 8;
                    board.getRightCard(index).targetY = getTop() + 79;
                } else {
                    board.getRightCard(index).targetX = getLeft() + 8 + board.getRightCard(index).width;
                    board.getRightCard(index).targetY = getTop() + 79;
                }
                board.foundation.addElement(board.getRightCard(index));
                Card freshUserCard = (Card) board.foundation.lastElement();
                // The face is read from the hand here, before removeCard near the end of the
                // method drops that entry.
                freshUserCard.face = deck.playerTwo.hand.get(index);
                freshUserCard.setStart(board.getRightCard(index).x, board.getRightCard(index).y);
                freshUserCard.animState = 6;
                tcf = freshUserCard.face;
                if (humanTurn && deck.playerTwo.hasMarriage(tcf)) {
                    deck.addScore(deck.playerTwo, tcf);
                }
                // tryLater keeps the turn with the user: when leading it is true if the user's
                // card beats the reply, when answering it is true unless playerOne's lead beats
                // it.
                if (humanTurn) {
                    Placement p = CardMatcher.matchReply(deck.playerOne, deck.playerTwo.hand.get(index), deck.lastType);
                    tryLater = deck.beats(freshUserCard.face, p.face);
                    mcf = p.face;
                    // The reply card is placed one card width plus one pixel right of the table
                    // spot, next to the user's card.
                    board.getLeftCard(p.index).targetX = getLeft() + 8 + board.getLeftCard(p.index).width + 1;
                    board.getLeftCard(p.index).targetY = getTop() + 79;
                    board.foundation.addElement(board.getLeftCard(p.index));
                    Card freshMatch = (Card) board.foundation.lastElement();
                    freshMatch.face = p.face;
                    freshMatch.setStart(board.getLeftCard(p.index).x, board.getLeftCard(p.index).y);
                    freshMatch.animState = 6;
                    board.leftPile.removeElementAt(p.index);
                    board.leftPile.trimToSize();
                } else {
                    tryLater = !deck.beats(match.face, freshUserCard.face);
                }
                // Hand and pile entries at index are removed together so the paint loops that
                // index both stay aligned.
                deck.playerTwo.removeCard(index);
                board.rightPile.removeElementAt(index);
                board.rightPile.trimToSize();
                lastIndex = index;
                board.layoutRightPile(getLeft(), getRight(), getTop(), getBottom());
                board.layoutLeftPile(getLeft(), getRight(), getTop(), getBottom());
                repaint();
            }
            if (!tryLater) {
                deck.nextTurn();
                humanTurn = false;
            }
            if (tryLater) {
                humanTurn = true;
            }
            // Both table cards' points go to deck.activePlayer() as it stands after the possible
            // nextTurn call above.
            deck.activePlayer().trickPoints += tcf.points;
            deck.activePlayer().trickPoints += mcf.points;
        }
    }

    private void onTick(byte b) {
    }

    private void updateBetting() {
    }

    private void updateRound() {
    }

    /**
     * Removes the same index from rightPile and playerTwo's hand; an index past the pile end only
     * prints a message, and exceptions inside are printed rather than thrown.
     */
    private void removeUserCard(int index) {
        if (index > board.rightPile.size() - 1) {
            System.out.println("\u041F\u043E\u043F\u044B\u0442\u043A\u0430 \u0443\u0434\u0430\u043B\u0438\u0442\u044C \u043A\u0430\u0440\u0442\u0443 " + index + " \u0438\u0437 \u043C\u0430\u0441\u0441\u0438\u0432\u0430 \u0434\u043B\u0438\u043D\u044B" + board.rightPile.size());
        } else {
            try {
                board.rightPile.removeElementAt(index);
                board.rightPile.trimToSize();
                deck.playerTwo.hand.remove(index);
            } catch (Exception e) {
                System.out.println("\u0418\u0441\u043A\u043B\u044E\u0447\u0435\u043D\u0438\u0435 \u0432 removeUserCard!");
                System.out.println(e.toString());
            }
        }
    }

    /**
     * Same as removeUserCard for leftPile and playerOne's hand.
     */
    private void removeTelCard(int index) {
        if (index > board.leftPile.size() - 1) {
            System.out.println("\u041F\u043E\u043F\u044B\u0442\u043A\u0430 \u0443\u0434\u0430\u043B\u0438\u0442\u044C \u043A\u0430\u0440\u0442\u0443 " + index + " \u0438\u0437 \u043C\u0430\u0441\u0441\u0438\u0432\u0430 \u0434\u043B\u0438\u043D\u044B" + board.leftPile.size());
        } else {
            try {
                board.leftPile.removeElementAt(index);
                board.leftPile.trimToSize();
                deck.playerOne.hand.remove(index);
            } catch (Exception e) {
                System.out.println("\u0418\u0441\u043A\u043B\u044E\u0447\u0435\u043D\u0438\u0435 \u0432 removeTelCard!");
                System.out.println(e.toString());
            }
        }
    }

    /**
     * 53 is KEY_NUM5 in MIDP; the other codes are matched as given.
     */
    public boolean isActionKey(int keyCode) {
        return keyCode == 53 || keyCode == 8 || keyCode == -26 || keyCode == -11 || keyCode == -1;
    }

    /**
     * Runs on the event thread. Queued messages take every key first; only with an empty queue can
     * '#' open the menu or the state-specific handling run.
     */
    protected void keyPressed(int keyCode) {
        int key = 0;
        if (hasMessages()) {
            // 50 and 56 are KEY_NUM2 and KEY_NUM8; on the buy prompt they move between the two
            // options, clamped to 0 and 1.
            if (messages.firstElement().toString() == buyPrompt && (keyCode == 50 || keyCode == -59)) {
                selectedOption -= selectedOption == 0 ? 0 : 1;
                return;
            }
            if (messages.firstElement().toString() == buyPrompt && (keyCode == 56 || keyCode == -60)) {
                selectedOption += selectedOption == 0 ? 1 : 0;
                return;
            }
            if (!isActionKey(keyCode)) {
                return;
            }
            // Option 0 clears all messages, locks repainting and enters state 10, where run sends
            // the SMS; option 1 returns to state 2.
            if (messages.firstElement().toString() == buyPrompt) {
                switch (selectedOption) {
                    case 0: // '\0'
                        messages.removeAllElements();
                        repaintLocked = true;
                        byte oldState = state;
                        state = 10;
                        break;

                    case 1: // '\001'
                        state = 2;
                        break;

                    default:
                        break;
                }
            }

            // Reference comparisons against the constants sendSms queues; constant concatenations
            // are interned, so they match those entries. Success returns to state 2, while a
            // refusal or failure appends the buy prompt so it is shown again.
            if (messages.firstElement().toString() == "\u0441\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u0435\\" + " \u043e\u0442\u043f\u0440\u0430\u0432\u043b\u0435\u043d\u043e\\ \u0443\u0441\u043f\u0435\u0448\u043d\u043e!\\") {
                state = 2;
            }
            if (messages.firstElement().toString() == ("\u0430 \u0447\u0435 \u0442\u0430\u043a!\\" + "\u0430 \u043d\u0435 \u0445\u043e\u0442\u0438\u0442\u0435\\\u0438 \u043d\u0435 \u043d\u0430\u0434\u043e:(\\")) {
                messages.addElement(buyPrompt);
            }

            if (messages.firstElement().toString() == "\u043e\u0448\u0438\u0431\u043a\u0430\\" + " \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0438 \\\u0441\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u044f!\\") {
                messages.addElement(buyPrompt);
            }

            // Dismisses the front message; the next entry moves up and is drawn on top.
            messages.removeElement(messages.firstElement());
            return;
        }
        // 35 is KEY_POUND. The menu records the current state in returnMode and opens on its first
        // entry; it is not opened over the splash, the menu itself or a text page.
        if ((keyCode == 35 || keyCode == -4) && state != 3 && state != 2 && state != 8) {
            inputHandler.menuKind = 1;
            inputHandler.returnMode = state;
            inputHandler.selected = 0;
            state = 3;
            return;
        }
        switch (state) {
            case 1: // '\001'
                if (isActionKey(keyCode)) {
                    state = 2;
                }
                break;

            case 2: // '\002'
                inputHandler.onKey(keyCode, this);
                break;

            case 3: // '\003'
                inputHandler.onKey(keyCode, this);
                break;

            case 4: // '\004'
                if (!isActionKey(keyCode) || board.running) {
                    return;
                }
                // The first deal picks side 1 or 2 at random, later deals alternate, 1 becoming 2
                // and 2 becoming 1. The side becomes deck.phase for the round, and the two queued
                // messages hold bidding until dismissed.
                if (chosenSide == -1) {
                    chosenSide = 1 + RandomSource.next() % 2;
                } else {
                    chosenSide = chosenSide % 2 > 0 ? 2 : 1;
                }
                deck.phase = chosenSide;
                deck.resetRound();
                state = 5;
                messages.addElement("\u043D\u0430 \u0431\u043E\u0447\u043A\u0435 " + (deck.phase != 1 ? "\u0432\u044B!" : "\u043C\u0430\u0448\u0430!") + "\\");
                messages.addElement("\u0431\u043E\u043B\u044C\u0448\u0435-1,\\ \u043F\u0430\u0441-2\\");
                break;

            case 5: // '\005'
                // Bidding keys are only stored here; runBidding consumes them on the run thread.
                deck.pendingKey = keyCode;
                break;

            case 6: // '\006'
            default:
                break;

            case 7: // '\007'
                // Selection changes only in phase 2 and under the same lock as the run loop's play
                // step. 52 (KEY_NUM4) moves left and 54 (KEY_NUM6) right, both wrapping: left from
                // 0 with five cards selects 4.
                if (deck.phase == 2) synchronized (this) {
                    int selected = board.indexOfFlagged();
                    if (keyCode == 52 || keyCode == -61) {
                        if (selected == 0) {
                            board.getRightCard(selected).deselect();
                            board.getRightCard(board.rightPile.size() - 1).selected = true;
                        } else {
                            board.getRightCard(selected).deselect();
                            board.getRightCard(selected - 1).selected = true;
                        }
                    }
                    if (keyCode == 54 || keyCode == 5 || keyCode == -62) {
                        if (selected == board.rightPile.size() - 1) {
                            board.getRightCard(selected).deselect();
                            board.getRightCard(0).selected = true;
                        } else {
                            board.getRightCard(selected).deselect();
                            board.getRightCard(selected + 1).selected = true;
                        }
                    }
                    if (isActionKey(keyCode)) {
                        try {
                            playUserCard(selected);
                        } catch (ArrayIndexOutOfBoundsException e) {
                            System.out.println("\u041A\u0430\u043A\u043E\u0439 \u0442\u043E \u044D\u043A\u0441\u0435\u043F\u0448\u043D!");
                            System.out.println(e.getMessage());
                        }
                    }
                }
                break;

            case 8: // '\b'
                if (isActionKey(keyCode)) {
                    // A text page returns to the state held in textRenderer.mode.
                    state = textRenderer.mode;
                }
                break;

            case 9: // '\t'
                if (isActionKey(keyCode)) {
                    // State 0 ends the run loop, which then quits the MIDlet.
                    state = 0;
                }
                break;
        }
    }

    /**
     * Called by the run loop after a round is settled. At game over it queues a girl image and a
     * result message, loads the game-over image, resets and saves stats, and enters state 9.
     * Otherwise it resets and lays out the piles, returns to the dealing state with dealing
     * enabled, and queues milestone images, the round number and both scores.
     */
    public void startRound() {
        if (deck.isOver()) {
            String sOver = "\u0438\u0433\u0440\u0430 \u043E\u043A\u043E\u043D\u0447\u0435\u043D\u0430!";
            if (deck.winner != null) {
                if (deck.winner == deck.playerOne) {
                    sOver = "\u0432\u044B \u043F\u0440\u043E\u0438\u0433\u0440\u0430\u043B\u0438!";
                }
                if (deck.winner == deck.playerTwo) {
                    sOver = "\u0432\u044B \u0432\u044B\u0438\u0433\u0440\u0430\u043B\u0438!";
                }
            }
            messages.addElement("girl3");
            messages.addElement(sOver);
            state = 9;
            gameOverImage = new Sprite("/over.PNG", 1);
            resetStats();
            processRecordStore(false);
            return;
        }
        board.resetPiles();
        board.layout(getLeft(), getTop(), getRight(), getBottom(), board.cardWidth, board.cardHeight);
        state = 4;
        board.running = true;
        board.dealIndex = 0;
        board.active = true;
        // Milestones fire only on a strict crossing: previousScore 150 and score 220 queues girl1,
        // but a score of exactly 200 does not.
        if (deck.playerTwo.previousScore < 200 && deck.playerTwo.score > 200) {
            messages.addElement("girl1");
        }
        if (deck.playerTwo.previousScore < 500 && deck.playerTwo.score > 500) {
            messages.addElement("girl2");
        }
        String stRound = "\u0440\u0430\u0443\u043D\u0434 " + (deck.round + 1) + "\\";
        messages.addElement(stRound);
        String stScore = "\u043C\u0430\u0448\u0430 : " + deck.playerOne.score + ",\\ \u0432\u044B : " + deck.playerTwo.score + "\\";
        messages.addElement(stScore);

        board.leftPile.ensureCapacity(11);
        board.rightPile.ensureCapacity(11);
        // stats mirror the new round; saving is skipped on the first round, when deck.round is 0.
        stats[0] = deck.round + 1;
        stats[1] = deck.playerOne.score;
        stats[2] = deck.playerTwo.score;
        stats[3] = deck.playerOne.bolts;
        stats[4] = deck.playerTwo.bolts;
        if (deck.round + 1 > 1) {
            processRecordStore(false);
        }
    }

    /**
     * Draws the background centred, then each score twice one pixel apart for a bold look:
     * playerOne left after its icon, playerTwo right-aligned before its icon. The suit of
     * deck.lastType is drawn unless it is -1, and each bolt adds an apostrophe 2 pixels further
     * inward.
     */
    public void drawScoreBar(Graphics g) {
        background.draw(g, getWidth() / 2 - background.getWidth() / 2, getHeight() / 2 - background.getHeight() / 2);
        phoneIcons.drawFrame(g, 0, getLeft() + 6, getTop() + 3);
        phoneIcons.drawFrame(g, 1, (getRight() - 6) - 6, getTop() + 3);
        int padding = 6;
        g.setColor(0, 0, 0);
        String s = "" + (new Integer(deck.playerOne.score)).toString();
        textRenderer.drawText(g, s, getLeft() + 6 + padding, getTop() + 3);
        textRenderer.drawText(g, s, getLeft() + 7 + padding, getTop() + 3);
        String s2 = "" + (new Integer(deck.playerTwo.score)).toString();
        textRenderer.drawText(g, s2, (getRight() - textRenderer.textWidth(s2)) - 6 - padding, getTop() + 3);
        textRenderer.drawText(g, s2, ((getRight() - textRenderer.textWidth(s2)) - 7) - padding, getTop() + 3);

        if (deck.lastType != -1) {
            suitsSprite.drawFrame(g, deck.lastType, getLeft() + 43, getTop() + 3);
        }

        for (int j = 0; j < deck.playerOne.bolts; j++) {
            textRenderer.drawText(g, "'", getLeft() + 35 + 2 * j, getTop() + 3);

        }

        for (int j = 0; j < deck.playerTwo.bolts; j++) {
            textRenderer.drawText(g, "'", (getRight() - 35) - 2 * j, getTop() + 3);

        }

    }

    /**
     * Two nested rounded rectangles 45 pixels wide at the row of board slot 23, the inner one
     * offset by one pixel.
     */
    public void drawSelector(Graphics g) {
        g.setColor(138, 69, 0);
        g.drawRoundRect(getLeft() + 10, board.getCard(23).y, 45, 22, 5, 5);
        g.setColor(239, 219, 208);
        g.drawRoundRect(getLeft() + 10 + 1, board.getCard(23).y + 1, 45 - 2, 22, 5, 5);
    }

    /**
     * The four edges describe the background image centred in the canvas, e.g. canvas height 176
     * and background height 160 give top 8 and bottom 168. Layout uses these rather than the
     * canvas size, so background must be loaded before any of them is called.
     */
    public int getTop() {
        return getHeight() / 2 - background.getHeight() / 2;
    }

    public int getLeft() {
        return getWidth() / 2 - background.getWidth() / 2;
    }

    public int getBottom() {
        return getHeight() / 2 + background.getHeight() / 2;
    }

    public int getRight() {
        return getWidth() / 2 + background.getWidth() / 2;
    }

    /**
     * All 24 board slots are drawn face down; the selector appears only once dealing has stopped.
     */
    public void drawBoard(Graphics g) {
        drawScoreBar(g);
        for (int i = 0; i < 24; i++) {
            cardSprite.drawFrame(g, 0, board.getCard(i).x, board.getCard(i).y);
        }

        if (!board.running) {
            drawSelector(g);
        }
    }

    /**
     * Shows playerOne's bid, or the fixed pass label once passed, centred on the board's middle:
     * with left 0 and right 132, x is 51 and x + 15 is 66.
     */
    public void drawStake(Graphics g) {
        int x = -15 + getLeft() + (getRight() - getLeft()) / 2;
        int y = getTop() + 3;
        String sPass = "\u043F\u0430\u0441";
        String sStake = new String((new Integer(deck.playerOne.bid)).toString());
        g.setColor(0, 0, 0);
        if (!deck.playerOne.passed) {
            textRenderer.drawText(g, sStake, (x + 15) - textRenderer.textWidth(sStake) / 2, y);
        } else {
            textRenderer.drawText(g, sPass, (x + 15) - textRenderer.textWidth(sPass) / 2, y);
        }
    }

    /**
     * Hidden while board.active. Trick points of playerOne (38 above the bottom) and playerTwo (28
     * above) are right-aligned 9 pixels from the right edge, drawn twice for bold, each with its
     * icon 6 pixels to the left.
     */
    public void drawTotals(Graphics g) {
        if (board.active) {
            return;
        }
        String r1 = "" + (new Integer(deck.playerOne.trickPoints)).toString();
        textRenderer.drawText(g, r1, (getRight() - textRenderer.textWidth(r1)) - 9, getBottom() - 38);
        textRenderer.drawText(g, r1, ((getRight() - textRenderer.textWidth(r1)) - 9) + 1, getBottom() - 38);
        String r2 = "" + (new Integer(deck.playerTwo.trickPoints)).toString();
        textRenderer.drawText(g, r2, (getRight() - textRenderer.textWidth(r2)) - 9, getBottom() - 28);
        textRenderer.drawText(g, r2, ((getRight() - textRenderer.textWidth(r2)) - 9) + 1, getBottom() - 28);
        phoneIcons.drawFrame(g, 0, ((getRight() - textRenderer.textWidth(r1)) - 9) - 6, getBottom() - 38);
        phoneIcons.drawFrame(g, 1, ((getRight() - textRenderer.textWidth(r2)) - 9) - 6, getBottom() - 28);
    }

    /**
     * Shows playerTwo's bid or the pass label, centred 27 pixels from the left edge at top + 84.
     */
    public void drawOpponentStake(Graphics g) {
        int x = getLeft() + 10;
        int y = (getTop() + 60) + 24;
        String sPass = "\u043F\u0430\u0441";
        String sStake = new String((new Integer(deck.playerTwo.bid)).toString());
        if (!deck.playerTwo.passed) {
            textRenderer.drawText(g, sStake, (x + 17) - textRenderer.textWidth(sStake) / 2, y);
        } else {
            textRenderer.drawText(g, sPass, (x + 17) - textRenderer.textWidth(sPass) / 2, y);
        }
    }

    /**
     * In phase 1 the arrow sits two thirds of a card height above the bottom edge; otherwise it
     * sits a third of a card height below the top of board slot 0.
     */
    public void drawArrow(Graphics g) {
        if (deck.phase == 1) {
            arrowSprite.draw(g, getLeft() + 2, getBottom() - (2 * board.getCard(0).height) / 3);
        } else {
            arrowSprite.draw(g, getLeft() + 2, board.getCard(0).y + (board.getCard(0).height) / 3);
        }
    }

}
