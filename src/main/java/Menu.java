/*
 * Draws and handles a menu with two lists: menuKind 0 shows the five main labels and 1 shows the
 * four pause labels. drawMenu paints a grey box sized to the current list and highlights the row
 * at selected. onKey either moves selected with wrap-around or carries out the selected entry by
 * changing fields on the CardGameCanvas, mostly its state. The selected index is shared by both
 * lists, and any choice made in the pause list switches menuKind back to 0. returnMode holds the
 * canvas state that the pause list restores.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

class Menu {

    public Menu() {
        mainItems = new Vector(5);
        pauseItems = new Vector(4);
        selected = 0;
        menuKind = 0;
        mainItems.addElement("\u043D\u043E\u0432\u0430\u044F \u0438\u0433\u0440\u0430");
        mainItems.addElement("\u043F\u0440\u043E\u0434\u043E\u043B\u0436\u0438\u0442\u044C");
        mainItems.addElement("\u043F\u043E\u043C\u043E\u0449\u044C");
        mainItems.addElement("\u043E\u0431 \u0438\u0433\u0440\u0435");
        mainItems.addElement("\u0432\u044B\u0445\u043E\u0434");
        pauseItems.addElement("\u043F\u0440\u043E\u0434\u043E\u043B\u0436\u0438\u0442\u044C");
        pauseItems.addElement("\u0440\u0435\u0441\u0442\u0430\u0440\u0442");
        pauseItems.addElement("\u043F\u043E\u043C\u043E\u0449\u044C");
        pauseItems.addElement("\u0432\u044B\u0445\u043E\u0434");
    }

    /**
     * The box width comes from one fixed label's width plus 2, not from the longest item. Each row
     * is 11 px high, so five items give a height of 55 with the top 27 px above the centre.
     */
    public void drawMenu(Graphics graphics, TextRenderer textrenderer, Bounds bounds) {
        int i = textrenderer.textWidth("\u043F\u0440\u043E\u0434\u043E\u043B\u0436\u0438\u0442\u044C") + 2;
        int j = menuKind == 0 ? 11 * mainItems.size() : 11 * pauseItems.size();
        graphics.setColor(152, 152, 152);
        graphics.fillRect(bounds.getCenter().x - i / 2, bounds.getCenter().y - j / 2, i, j);
        graphics.setColor(0, 0, 0);
        for(int k = 0; k < (menuKind == 0 ? mainItems.size() : pauseItems.size()); k++)
        {
            if(k == selected)
            {
                graphics.setColor(40, 70, 120);
                // The highlight fills the whole row width before the text is drawn over it, so the
                // text colour is reset to black for every row.
                graphics.fillRect(bounds.getCenter().x - i / 2, (bounds.getCenter().y - j / 2) + k * 11, i, 11);
            }
            String s;
            if(menuKind == 0)
                s = (String)mainItems.elementAt(k);
            else
                s = (String)pauseItems.elementAt(k);
            graphics.setColor(0, 0, 0);
            textrenderer.drawText(graphics, s, 1 + (bounds.getCenter().x - textrenderer.textWidth(s) / 2), (bounds.getCenter().y - j / 2) + k * 11);
        }

        graphics.setColor(255, 255, 255);
        // The white outline sits one pixel outside the grey fill on every side.
        graphics.drawRect((bounds.getCenter().x - i / 2) - 1, (bounds.getCenter().y - j / 2) - 1, i + 1, j + 1);
    }

    /**
     * Each case group treats its key codes alike: the first moves up, the second moves down and
     * the third selects. Among them, 50, 56 and 53 are the character codes of '2', '8' and '5'.
     * Moving up from 0 wraps to the last item, and moving down from the last wraps to 0.
     */
    public void onKey(int i, CardGameCanvas cardgamecanvas) {
        switch(menuKind)
        {
        case 0:
            switch(i)
            {
            case -59:
            case 1:
            case 50:
                selected = selected == 0 ? mainItems.size() - 1 : selected - 1;
                break;

            case -60:
            case 6:
            case 56:
                selected = selected == mainItems.size() - 1 ? 0 : selected + 1;
                break;

            case 8:
            case 53:
            case -11:
            case -26:
            case -1:
                switch(selected)
                {
                case 0:
                    cardgamecanvas.state = 4;
                    // startRound is called before saved statistics are cleared with resetStats and
                    // processRecordStore(false).
                    cardgamecanvas.startRound();
                    if(cardgamecanvas.hasSavedStats)
                    {
                        cardgamecanvas.resetStats();
                        cardgamecanvas.processRecordStore(false);
                    }
                    break;

                case 1:
                    // Without saved statistics this choice does nothing. Otherwise the round is
                    // restored to one below stats[0], the scores come from stats[1] and stats[2]
                    // with displayScore matched to them, and the counters come from stats[3] and
                    // stats[4].
                    if(cardgamecanvas.hasSavedStats)
                    {
                        cardgamecanvas.deck.round = (short)(cardgamecanvas.stats[0] - 1);
                        cardgamecanvas.deck.playerOne.score = cardgamecanvas.stats[1];
                        cardgamecanvas.deck.playerTwo.score = cardgamecanvas.stats[2];
                        cardgamecanvas.deck.playerOne.displayScore = cardgamecanvas.deck.playerOne.score;
                        cardgamecanvas.deck.playerTwo.displayScore = cardgamecanvas.deck.playerTwo.score;
                        cardgamecanvas.deck.playerOne.counter = cardgamecanvas.stats[3];
                        cardgamecanvas.deck.playerTwo.counter = cardgamecanvas.stats[4];
                        cardgamecanvas.state = 4;
                        cardgamecanvas.startRound();
                    }
                    break;

                case 2:
                    cardgamecanvas.textRenderer.text = cardgamecanvas.helpText;
                    cardgamecanvas.textRenderer.mode = 2;
                    // The text starts 40 px below the box top at getTop()+40, and drawWrapped
                    // moves cursorY up one pixel per call until it reaches the box top.
                    cardgamecanvas.textRenderer.cursorY = cardgamecanvas.getTop() + 80;
                    cardgamecanvas.textRenderer.box = new Bounds(cardgamecanvas.getLeft(), cardgamecanvas.getTop() + 40, cardgamecanvas.getRight() - cardgamecanvas.getLeft(), cardgamecanvas.getBottom() - cardgamecanvas.getTop());
                    cardgamecanvas.state = 8;
                    break;

                case 3:
                    cardgamecanvas.textRenderer.text = cardgamecanvas.aboutText;
                    cardgamecanvas.textRenderer.mode = 2;
                    cardgamecanvas.textRenderer.cursorY = cardgamecanvas.getTop() + 80;
                    cardgamecanvas.textRenderer.box = new Bounds(cardgamecanvas.getLeft(), cardgamecanvas.getTop() + 40, cardgamecanvas.getRight() - cardgamecanvas.getLeft(), cardgamecanvas.getBottom() - cardgamecanvas.getTop());
                    cardgamecanvas.state = 8;
                    break;

                case 4:
                    cardgamecanvas.state = 0;
                    break;
                }
                break;
            }
            break;

        case 1:
            switch(i)
            {
            case -59:
            case 1:
            case 50:
                selected = selected == 0 ? pauseItems.size() - 1 : selected - 1;
                break;

            case -60:
            case 6:
            case 56:
                selected = selected == pauseItems.size() - 1 ? 0 : selected + 1;
                break;

            case 8:
            case 53:
            case -11: 
            case -26: 
            case -1:
                switch(selected)
                {
                case 0:
                    // Returns the canvas to the state saved in returnMode.
                    cardgamecanvas.state = returnMode;
                    break;

                case 1:
                    cardgamecanvas.state = 4;
                    // Counters, scores and round are zeroed before startRound, so the restart
                    // begins a fresh game.
                    cardgamecanvas.deck.playerOne.counter = cardgamecanvas.deck.playerTwo.counter = 0;
                    cardgamecanvas.deck.playerOne.score = cardgamecanvas.deck.playerTwo.score = 0;
                    cardgamecanvas.deck.round = 0;
                    cardgamecanvas.startRound();
                    break;

                case 2:
                    cardgamecanvas.textRenderer.text = cardgamecanvas.helpText;
                    // Unlike the main-menu help, the renderer mode here takes returnMode.
                    cardgamecanvas.textRenderer.mode = (byte)returnMode;
                    cardgamecanvas.textRenderer.cursorY = cardgamecanvas.getTop() + 80;
                    cardgamecanvas.textRenderer.box = new Bounds(cardgamecanvas.getLeft(), cardgamecanvas.getTop() + 40, cardgamecanvas.getRight() - cardgamecanvas.getLeft(), cardgamecanvas.getBottom() - cardgamecanvas.getTop());
                    cardgamecanvas.state = 8;
                    break;

                case 3:
                    cardgamecanvas.state = 0;
                    break;
                }
                // Every choice closes the pause menu, so the shared menu goes back to the main list.
                menuKind = 0;
                break;
            }
            break;
        }
    }

    public Vector mainItems;
    public Vector pauseItems;
    int selected;
    byte menuKind;
    /**
     * The canvas state to restore from the pause list; it is also copied into TextRenderer.mode
     * when help is opened from there.
     */
    byte returnMode;
}
