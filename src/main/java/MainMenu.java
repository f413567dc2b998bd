/*
 * Draws and drives a two-mode menu: the main list and the pause list share one selection index and
 * one drawing routine, switched by menuMode. A key press either moves the selection with
 * wraparound or applies the selected entry by writing GameCanvas fields such as state, scores and
 * scene text, and by calling its round and storage methods. Help and about screens are set up by
 * loading text into the shared FontRenderer and switching to state 8 with a stored return state.
 * In the pause list, pausedState is the state that resume and help return to.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

class MainMenu {
    /**
     * The order of entries must match the case numbers in handleKey, because selected is matched
     * by index.
     */
    public Vector mainItems = new Vector(5);
    public Vector pauseItems = new Vector(4);
    /**
     * Indexes whichever list menuMode picks, since both lists share this one index.
     */
    int selected = 0;
    // 0 is main, 1 is pause
    byte menuMode = 0;
    /**
     * Read as the return state by the resume and help entries of the pause list.
     */
    byte pausedState;
    public MainMenu(){
        mainItems.addElement("новая игра");
        mainItems.addElement("продолжить");
        mainItems.addElement("помощь");
        mainItems.addElement("об игре");
        mainItems.addElement("выход");

        pauseItems.addElement("продолжить");
        pauseItems.addElement("рестарт");
        pauseItems.addElement("помощь");
        pauseItems.addElement("выход");
    }
    /**
     * The panel width comes from one fixed label plus padding, and each row is 11 pixels high to
     * match the font's glyph height. With 5 items the panel is 55 pixels tall and its top is at
     * center.y - 27.
     */
    public void draw(Graphics g, FontRenderer fnt, Rect area){
        int PADDING = 2;
        int width = fnt.textWidth("продолжить") + PADDING;
        int height = 11 * (menuMode == 0 ? mainItems.size() : pauseItems.size());

        // Fills the panel background in a grey of 152 for each channel.
        g.setColor(200 - 48, 200 - 48, 200 - 48);
        g.fillRect(area.center().x - width / 2, area.center().y - height / 2, width, height);
        g.setColor(0, 0 ,0);

        for (int i = 0; i < (menuMode == 0 ? mainItems.size() : pauseItems.size()); i++) {
            // Draw selection.
            if(i == selected){
                g.setColor(40, 70, 120);
                // The highlight is filled before the label is drawn so that the text sits on top
                // of it.
                g.fillRect(area.center().x - width / 2, area.center().y - height / 2 + i * 11, width, 11);
            }
            // Draw item.
            String item;
            if(menuMode == 0){
                item = (String)mainItems.elementAt(i);
            }else{
                item =(String)pauseItems.elementAt(i);
            }
            g.setColor(0, 0 ,0);
            // Centres the label and shifts it by PADDING / 2, which is one pixel.
            fnt.drawText(g, item, PADDING / 2 + area.center().x - fnt.textWidth(item) / 2, area.center().y - height / 2 + i * 11);
        }
        g.setColor(255, 255 ,255);
        // Draws a white border one pixel outside the panel on every side.
        g.drawRect(area.center().x - width / 2 - 1, area.center().y - height / 2 - 1, width + 1, height + 1);
    }
    // Negative codes are device-specific navigation and select keys.
    public void handleKey(int k, GameCanvas c){
        switch(menuMode){
            case 0:
                // Up and down keys wrap around the list: for example, up from 0 with 5 items gives
                // 4, and down from 4 gives 0.
                switch (k){
                    case -1:
                    case Canvas.KEY_NUM2:
                        selected = selected == 0 ? mainItems.size() - 1 : selected - 1;
                        break;
                    case -2:
                    case Canvas.KEY_NUM8:
                        selected = selected == mainItems.size() - 1 ? 0 : selected + 1;
                        break;
                    case -10:
                    case -6:
                    case -5:
                    case Canvas.KEY_NUM5:
                        // After this inner switch, control falls into default and breaks, so the
                        // select keys never change the selection.
                        switch(selected){
                            case 0:
                                // Sets the state before startRound runs. When a save exists, the
                                // scores are reset and the record store is processed with false.
                                c.state = 4;
                                c.startRound();
                                if(c.hasSave) {
                                    c.resetScores();
                                    c.processRecordStore(false);
                                }
                                // Release the splash image.
                                c.scene.splashImage.image = null;
                                c.scene.splashImage = null;
                                System.gc();
                                break;
                            case 1: // продолжить
                                // Without a save, this entry does nothing.
                                if(c.hasSave)
                                {
                                    // Restores the round from stats: index 0 is the turn counter,
                                    // stored one lower, 1 and 2 are the scores, and 3 and 4 are
                                    // the streaks. lastScore is set equal to score for both
                                    // players.
                                    c.game.turnCounter = (short) (c.stats[0] - 1);
                                    c.game.player1.score = c.stats[1];
                                    c.game.player2.score = c.stats[2];
                                    c.game.player1.lastScore = c.game.player1.score;
                                    c.game.player2.lastScore = c.game.player2.score;
                                    c.game.player1.streak = c.stats[3];
                                    c.game.player2.streak = c.stats[4];
                                    c.state = 4;
                                    c.startRound();
                                    c.scene.splashImage.image = null;
                                    c.scene.splashImage = null;
                                    System.gc();
                                }
                                break;
                            case 2: // помощь
                                c.scene.text = c.rulesText;
                                // From the main list, help returns to state 2, while the pause
                                // list uses pausedState.
                                c.scene.returnState = 2;
                                // The text starts 40 pixels below the box top, and
                                // drawCenteredLines raises it one pixel per frame until it reaches
                                // the top, which takes 40 frames.
                                c.scene.textY = c.getTop() + 66 + 40;
                                c.scene.textBox = new Rect(c.getLeft(), c.getTop() + 66, c.getRight() - c.getLeft(), c.getBottom() - c.getTop());
                                c.state = 8;
                                break;
                            case 3: // об игре
                                c.scene.text = c.aboutText;
                                c.scene.returnState = 2;
                                c.scene.textY = c.getTop() + 66 + 40;
                                c.scene.textBox = new Rect(c.getLeft(), c.getTop() + 66, c.getRight() - c.getLeft(), c.getBottom() - c.getTop());
                                c.state = 8;
                                break;
                            case 4: // выход
                                // Sets state 0 and does nothing else here.
                                c.state = 0;
                                break;
                        }
                    default:
                        break;
                }
                break;
            case 1:
                switch (k){
                    case -1:
                    case Canvas.KEY_NUM2:
                        selected = selected == 0 ? pauseItems.size() - 1 : selected - 1;
                        break;
                    case -2:
                    case Canvas.KEY_NUM8:
                        selected = selected == pauseItems.size() - 1 ? 0 : selected + 1;
                        break;
                    case -10:
                    case -6:
                    case -5:
                    case Canvas.KEY_NUM5:
                        switch(selected){
                            case 0: // продолжить
                                // Resume returns to the state stored in pausedState.
                                c.state = pausedState;
                                break;
                            case 1:// рестарт
                                c.state = 4;
                                // Restart zeroes both scores, both streaks and the turn counter
                                // before startRound, without touching the record store.
                                c.game.player2.score = 0;
                                c.game.player1.score = 0;
                                c.game.player2.streak = 0;
                                c.game.player1.streak = 0;
                                c.game.turnCounter = 0;
                                c.startRound();
                                break;
                            case 2: // помощь
                                c.scene.text = c.rulesText;
                                // Help opened from pause returns to the state that was paused, not
                                // to the main menu.
                                c.scene.returnState = pausedState;
                                c.scene.textY = c.getTop() + 66 + 40;
                                c.scene.textBox = new Rect(c.getLeft(), c.getTop() + 66, c.getRight() - c.getLeft(), c.getBottom() - c.getTop());
                                c.state = 8;
                                break;
                            case 3: // выход
                                c.state = 0;
                                break;
                        }
                        // Every choice closes the pause menu, so the shared menu goes back to the
                        // main list for when the main menu shows again.
                        menuMode = 0;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }
}
