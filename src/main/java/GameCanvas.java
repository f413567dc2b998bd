import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

// ============================================================
// GameCanvas - главный класс игры (FullCanvas).
//
// Отвечает за:
//   - обработку состояний игры (интро, меню, раздача, торговля, ход и т.д.)
//   - отрисовку экрана (paint)
//   - игровой цикл (run / tickTurn / playUserCard / playTelCard)
//   - работу с RMS (сохранение статистики)
//   - обработку нажатий клавиш
// ============================================================
public class GameCanvas extends FullCanvas implements CommandListener, Runnable {

    // --- Статистика сессии: [раунд, счёт маши, счёт пользователя, серия маши, серия пользователя]
    public int[] stats = { 1, 0, 0, 0, 0 };

    // --- Текущее состояние игры (автомат состояний)
    public byte state;

    // --- Вспомогательные объекты отрисовки
    FontRenderer scene = null;
    public int timer = 0;                  // таймер (прогресс загрузки / кадры интро)
    SpriteImage background;                // фоновое изображение стола
    SpriteImage cardSheet;                 // спрайт-лист карт
    SpriteImage userTelIcon;               // иконки пользователя и телефона
    SpriteImage overImage;                 // изображение конца игры
    SpriteImage msgImage;                  // иконка сообщения
    SpriteImage mmImage;                   // изображение главного меню
    SpriteImage splitNavImage;             // мигающий курсор главного меню

    Table table;                           // раскладка карт на столе
    TurnController game = new TurnController(); // контроллер ходов игры
    SpriteImage[] girlImages = new SpriteImage[3]; // изображения подруг
    public String backgroundName = "bg.PNG"; // имя файла фона

    // --- Внутренние переменные рендера ---
    private SpriteImage arrowImage;        // стрелка-указатель хода
    private int side = -1;                 // -1 = не определено
    private int lastUserIndex = -1;       // индекс последней выложенной карты
    private byte blinkPhase = 0;           // фаза мигания курсора

    public boolean userTurn = true;        // true = ход пользователя
    public boolean hasSave = false;        // есть ли сохранённая игра

    Vector messages = new Vector(5);       // очередь всплывающих сообщений
    SpriteImage suitsImage = new SpriteImage("/suits.PNG", 4); // иконки мастей

    MainMenu menu = new MainMenu();        // игровое меню

    String rulesText;                      // текст правил
    String aboutText;                      // текст о программе

    // Время последней смены фазы мигания (мс)
    long lastBlinkTime = 0;

    /**
     * Stats are read from the record store before any resources load. The inner catch takes every
     * load failure, so the outer one only sees setBacklight. Fields after a failing step stay
     * null.
     */
    public GameCanvas() {
        processRecordStore(true); // загрузить статистику из RMS

        try {
            this.setBacklight();
            try { 
                // Начальное состояние - интро
                this.state = 1;

                // The progress steps 10 + 10 + 30 + 30 + 20 add up to exactly 100.
                this.addProgress((byte) 10);
                // Загрузка фонового изображения
                this.background = new SpriteImage("/" + backgroundName, 1);

                // getLeft, getTop, getRight and getBottom read the background size, so the
                // background must be loaded before the renderer and the table are built.
                this.addProgress((byte) 10);
                // FontRenderer создаётся после загрузки фона
                this.scene = new FontRenderer(
                    new Rect(getLeft(), getTop(), getRight(), getBottom()));

                this.addProgress((byte) 30);
                // Загрузка спрайт-листа карт
                this.cardSheet = new SpriteImage("/cards.PNG", 25);
                this.arrowImage = new SpriteImage("/arrow.PNG", 1);
                this.userTelIcon = new SpriteImage("/usertel.PNG", 2);
                this.msgImage = new SpriteImage("/msg.PNG", 1);
                this.mmImage = new SpriteImage("/mm.PNG", 1);
                this.splitNavImage = new SpriteImage("/splnav.PNG", 2);
                
                this.addProgress((byte) 30);
                // Создание раскладки - позиции слотов
                this.table = new Table(getLeft(), getTop(), getRight(), getBottom(), 16, 22);

                this.addProgress((byte) 20);
                this.initRulesText();
                this.initAboutText();
            } catch(Exception err) {
                System.out.println("Error loading images!"); 
                System.out.println(err.toString());
            }
        } catch(Exception err1) {	
            err1.printStackTrace();
        }			
    }

    // Логические размеры игровой зоны
    public int getWidth() { return 176; }
    public int getHeight() { return 208; }

    private void initRulesText() {
        // Each "\\" in the source is a single backslash character, and the texts put one at the
        // end of each line.
        rulesText =
            "навигация:" +
            "\\управление курсором," +
            "\\ 4 (влево), 6 (вправо)" +
            "\\торговля:" +
            "\\\\1 - увеличить ставку," +
            "\\ 2 - пас" +
            "\\управление:" +
            "\\\\правая клавиша - " +
            "\\вызов меню\\";
    }

    private void initAboutText() {
        aboutText =
            "эротическая 1000 " +
            "\\\\ карточная игра '1000' " +
            "\\ с элементами эротики \\" +
            "\\ дизайн:\\ петров \\" +
            " кодинг: \\ сидоров \\\\" +
            " пример софт 2005\\";
    }

    // Сброс статистики (новая игра)
    public void resetScores() {
        stats[0] = 1;  // раунд 1
        stats[1] = 0;  // счёт маши
        stats[2] = 0;  // счёт пользователя
        stats[3] = 0;  // серия маши
        stats[4] = 0;  // серия пользователя
    }

    // Включить подсветку экрана
    private void setBacklight() throws Exception {
        // Light 0 at level 100 turns the display backlight fully on.
        DeviceControl.setLights(0, 100);
    }

    public void commandAction(Command c, Displayable d) {
        // Only the EXIT command is handled, and others are ignored.
        if (c.getCommandType() == Command.EXIT) {
            ThGameMIDlet.shutdown();
        }
    }

    // ============================================================
    // paint() - главный метод отрисовки.
    // Вызывается из JavaME автоматически при каждом repaint().
    // ============================================================
    protected void paint(Graphics g) {
        switch(state) {

            // Интро - показываем логотип, ждём 120 тиков
            case 1:
                // timer counts paint calls, not milliseconds. After a full load it arrives here at
                // 100, so the logo stays for about 20 more repaints before the main menu.
                if (timer < 120) {
                    scene.drawLogo(g);
                } else {
                    state = 2; // переход к главному меню
                    // Both references are cleared so the logo image is unreachable before
                    // System.gc().
                    scene.logoImage.image = null;
                    scene.logoImage = null;
                    System.gc();// освободить память логотипа
                }
                timer++;
                break;
            
            // Главное меню с навигацией
            case 2: {
                scene.drawSplash(g);
                // mmX centres the menu image horizontally, and mmY leaves 20 pixels below it.
                int mmX = getLeft() + (getRight() - getLeft()) / 2
                          - mmImage.getWidth() / 2;
                int mmY = getBottom() - mmImage.getHeight() - 20;
                // The menu image is treated as five equal rows. The cursor sits 3 pixels to its
                // left, at row menu.selected, so with an image 100 high, selected 2 puts it 40
                // pixels down.
                mmImage.draw(g, mmX, mmY);

                // Мигающий курсор рядом с активным пунктом меню
                splitNavImage.drawFrame(g, blinkPhase,
                    mmX - 3 - splitNavImage.getWidth(),
                    mmY + menu.selected * mmImage.getHeight() / 5);

                // Переключение фазы мигания каждые 200 мс
                if (lastBlinkTime + 200 < System.currentTimeMillis()) {
                    // blinkPhase only alternates between 0 and 1, matching the two frames of
                    // splitNavImage.
                    blinkPhase += (blinkPhase == 0) ? 1 : -1;
                    lastBlinkTime = System.currentTimeMillis();
                }
                break;
            }

            // Полноэкранное меню
            case 3:
                menu.draw(g, scene, scene.area);
                break;

            // Раздача: стол перед началом раунда
            case 4:
                paintTable(g);
                break;

            // Торговля
            case 5:
                paintHud(g); 	 // фон + иконки + счёт + серии
                paintCursor(g);   // рамка слота
                // Рисуем все три ряда карт
                for(int i = 0; i < table.topRow.size(); i++)
                    cardSheet.drawFrame(g, 0, table.topSlot(i).currentX,
                                               table.topSlot(i).currentY);
                // Bottom slot i shows player2's card i, so bottomRow and player2.deck must keep
                // the same length and order. Top cards are always drawn face down as frame 0.
                for(int i = 0; i < table.bottomRow.size(); i++) {
                    // Карта пользователя (player2)
                    int frame = CardIndex.frameOf(game.player2.deck.cardAt(i));
                    cardSheet.drawFrame(g, frame,
                        table.bottomSlot(i).currentX, table.bottomSlot(i).currentY);
                }
                // Слоты 20-23
                for(int i = 20; i < 24; i++)
                    cardSheet.drawFrame(g,
                        CardIndex.frameOf(table.slotAt(i).card),
                        table.slotAt(i).currentX, table.slotAt(i).currentY);
                // paintCursor runs twice in this state, so the second frame is drawn over the
                // cards.
                paintArrow(g); // стрелка хода
                paintCursor(g);
                paintUserBid(g);
                paintBet(g);
                break;

            // Завершение торговли
            case 6:
                paintHud(g);
                for(int i = 0; i < table.topRow.size(); i++)
                    cardSheet.drawFrame(g, 0, table.topSlot(i).currentX,
                                               table.topSlot(i).currentY);
                // Карты пользователя на нижнем ряду
                for(int i = 0; i < table.bottomRow.size(); i++)
                    cardSheet.drawFrame(g,
                        CardIndex.frameOf(game.player2.deck.cardAt(i)),
                        table.bottomSlot(i).currentX,
                        table.bottomSlot(i).currentY);
                // Слоты 20-21: сначала рубашки (0), затем лицевые стороны
                for(int i = 20; i < 22; i++)
                    cardSheet.drawFrame(g, 0,
                        table.slotAt(i).currentX, table.slotAt(i).currentY);
                // Faces are drawn over the backs just painted at the same positions.
                for(int i = 20; i < 22; i++)
                    cardSheet.drawFrame(g,
                        CardIndex.frameOf(table.slotAt(i).card),
                        table.slotAt(i).currentX, table.slotAt(i).currentY);
                paintBet(g);
                break;

            // Розыгрыш взяток
            case 7:
                paintHud(g);
                for(int i = 0; i < table.topRow.size(); i++)
                    cardSheet.drawFrame(g, 0, table.topSlot(i).currentX,
                                               table.topSlot(i).currentY);
                try {
                    for(int i = 0; i < table.bottomRow.size(); i++) {
                        int frame = CardIndex.frameOf(game.player2.deck.cardAt(i));
                        cardSheet.drawFrame(g, frame,
                            table.bottomSlot(i).currentX,
                            table.bottomSlot(i).currentY);
                    }
                } catch(ArrayIndexOutOfBoundsException err) {
                    System.out.println("exception in painting user cards!");
                    System.out.println(err.getMessage());
                }
                // Боковые слоты: если у текущего игрока нет карт - показываем лицевые стороны
                if(game.activePlayer().deck.size() == 0) {
                    // Ни одной карты - показываем карты дилера
                    for (int i = 0; i < table.sideRow.size(); i++) {
                        cardSheet.drawFrame(g,
                            CardIndex.frameOf(game.dealer.fourCards[i]),
                            table.sideSlot(i).currentX,
                            table.sideSlot(i).currentY);
                    }
                } else {
                    // Рубашки (0)
                    for (int i = 0; i < table.sideRow.size(); i++) {
                        cardSheet.drawFrame(g, 0, table.sideSlot(i).currentX,
                                               table.sideSlot(i).currentY);
                    }
                }
                // Летящие карты (текущая взятка на столе)
                for(int i = 0; i < table.activeSlots.size(); i++) {
                    MovingCard mc = (MovingCard)table.activeSlots.elementAt(i);
                    cardSheet.drawFrame(g, CardIndex.frameOf(mc.card), mc.currentX, mc.currentY);
                }
                if(game.currentPlayer == game.player1) {
                    // Ходит игрок-телефон - показываем ставку
                    Integer bet = new Integer(game.bidLevel);
                    int centerX = -15 + getLeft() + (getRight() - getLeft()) / 2;
                    scene.drawText(g, bet.toString(),
                                   centerX + 15 - scene.textWidth(bet.toString()) / 2,
                                   getTop() + 21);
                } else {
                    // Ходит игрок-пользователь - показываем "пас"
                    int centerX = -15 + getLeft() + (getRight() - getLeft()) / 2;
                    g.setColor(0x000000);
                    scene.drawText(g, "пас",
                                   centerX + 15 - scene.textWidth("пас") / 2,
                                   getTop() + 21);
                }
                paintTotals(g);
                break;

            case 8:
                scene.drawCentered(g, background);
                scene.drawTextBox(g);
                break;

            case 9:
                g.setColor(0x000000);
                g.fillRect(getLeft(), getTop(),
                           getRight() - getLeft(), getBottom() - getTop());
                scene.drawCentered(g, overImage);
                break;

            default:
                break;
        }
        paintMessages(g); // поверх всего - карточки сообщений
    }

    private boolean hasMessages() {
        return messages.size() > 0;
    }

    // Увеличить таймер прогресса загрузки (0..100)
    public void addProgress(byte add) {
        // The sum is capped at 100: 90 + 30 gives 100, and 30 + 10 gives 40.
        timer = (timer + add) >= 100 ? 100 : timer + add;
        repaint();
        repaint();
    }

    /**
     * Messages are drawn on a 115x65 card centred in the background area. The names girl1 to girl3
     * show a full portrait instead.
     */
    private void paintMessageCard(Graphics g, int pos) {
        int cardWidth     = 115;
        int cardHeight    = 65;
        int fullAreaWidth = getRight() - getLeft();
        int fullAreaHeight = getBottom() - getTop();

        String str = (String)messages.elementAt(pos);

        // Если это спец-сообщение girl1/girl2/girl3 - показываем портрет
        if(str == "girl1" || str == "girl2" || str == "girl3") {
            // charAt(4) is the digit after "girl", so "girl2" maps to index 1 of girlImages.
            String which = str.charAt(4) + "";
            int index = Integer.valueOf(which).intValue() - 1;
            // A new SpriteImage is created on every paint while this message is queued. Dismissing
            // the message clears its image.
            girlImages[index] = new SpriteImage("/girl" + which + ".PNG", 1);
            SpriteImage image = girlImages[index];
            scene.drawCentered(g, image);
            return;
        }

        // Обычное текстовое сообщение - рисуем карточку
        g.setColor(0x2B4776);
        g.fillRoundRect(getLeft() + fullAreaWidth / 2 - cardWidth / 2,
                        getTop()  + fullAreaHeight / 2 - cardHeight / 2,
                        cardWidth, cardHeight, 8, 8);
        g.setColor(0xFFFFFF);
        g.drawRoundRect(getLeft() + fullAreaWidth / 2 - cardWidth / 2,
                        getTop()  + fullAreaHeight / 2 - cardHeight / 2,
                        cardWidth, cardHeight, 8, 8);

        int imageX = getLeft()  + fullAreaWidth / 2  - cardWidth / 2 + 4;
        int imageY = getTop()   + fullAreaHeight / 2 - msgImage.getHeight() / 2;
        msgImage.draw(g, imageX, imageY);

        int freeWidth = cardWidth - msgImage.getWidth() - 2;

        // 11 - высота строки шрифта
        if(scene.countLines(str) == 1) {
            // A single line is centred in the space right of the icon and raised by half the
            // 11-pixel line height, which is 5.
            scene.drawText(g, str,
                imageX + msgImage.getWidth() + 1 + freeWidth / 2
                    - scene.textWidth(str) / 2,
                imageY + msgImage.getHeight() / 2 - 11 / 2);
        }

        scene.textY = imageY;
        // Only one-line and two-line messages get body text here.
        if(scene.countLines(str) == 2) {
            scene.drawCenteredLines(g,
                imageX + msgImage.getWidth() + 3, scene.textY,
                2 * cardWidth / 3, 2 * cardHeight / 3, str);
        }

        // The "далее" label sits 11 pixels above the card's lower edge, centred horizontally.
        int btnX = getLeft() + fullAreaWidth / 2;
        int btnY = getTop()  + fullAreaHeight / 2 + cardHeight / 2;
        String btnText = "далее";
        scene.drawText(g, btnText,
                       btnX - scene.textWidth(btnText) / 2,
                       btnY - 11);
    }

    private void paintMessages(Graphics g) {
        if(messages.size() > 0) {
            // Painting runs from the last message to the first, so the first queued message lands
            // on top. That is also the one a key press removes.
            for(int index = messages.size() - 1; index >= 0; index--)
                paintMessageCard(g, index);
        }
    }

    // ============================================================
    // ГЛАВНЫЙ ИГРОВОЙ ЦИКЛ (отдельный поток)
    // Запускается через startThread(). Работает пока state != 0.
    // Интервал кадра ~65 мс (≈15 fps).
    // ============================================================
    public void run() {
        // The loop ends only when state becomes 0, which keyPressed sets from the demo message and
        // the game-over screen. It then shuts the MIDlet down.
        while(state != 0) {
            long frameTimeBegin = System.currentTimeMillis();

            // Если есть всплывающее сообщение - пропускаем обновление логики,
            // только перерисовываем экран.
            if(!hasMessages()) {
                switch(state) {
                    case 1:
                    case 2:
                        tickIntro(state);   // интро / главное меню (заглушка)
                        break;
                    case 3:
                        tickMenu();         // меню (заглушка)
                        break;
                    case 4:
                        table.step();       // анимация раздачи карт на стол
                        break;
                    case 5:
                        // Торговля через TurnController
                        game.phase = game.handleInput(this);
                        // userTurn follows the bidding phase, where phase 2 is the user's.
                        userTurn = (game.phase == 2);
                        break;
                    case 6:
                        if(!table.resolveSide()) { // анимация завершена?
                            if(game.currentPlayer == game.player2) {
                                messages.addElement("отдай карту,\\ шалун!\\");
                            }
                            if(game.currentPlayer == game.player1) {
                                // Разложить карты телефона на верхнем ряду
                                table.placeTopRow(getLeft(), getRight(), getTop(), getBottom());
                            }
                            // Убрать 2 карты из бокового ряда
                            table.sideRow.removeElementAt(2);
                            // This second removal at index 2 takes what was the fourth card, since
                            // it shifted down after the first removal. sideRow needs at least four
                            // cards here, and the two left at 0 and 1 are the ones moved to the
                            // centre and scored at round end.
                            table.sideRow.removeElementAt(2);
                            table.sideRow.trimToSize();
                            state = 7;
                        }
                        break;
                    case 7: synchronized(this) {
                        // Логика одного хода - самая сложная часть
                        // keyPressed changes the same rows on the key thread, under the same lock.
                        try {
                            // Dealer cards are only revealed and scored once the active player's
                            // deck is empty.
                            if (!(game.activePlayer().deck.size() == 0)) {
                                // --- Есть карты: пользователь или телефон ещё играют ---
                                tickTurn();
                                // После тика: если ход телефона (phase == 1) - играть автоматически
                                if(game.phase == 1) {
                                    playTelCard();
                                }
                            }
                            else {
                                // --- У активного игрока кончились карты ---
                                if (table.resolveActive()) {
                                    // Анимация ещё продолжается - обновляем позиции карт
                                    for (int i = 0; i < table.activeSlots.size(); ++i) {
                                        MovingCard movedCard = (MovingCard) table.activeSlots.elementAt(i);
                                        movedCard.step = 1;
                                    }
                                    // Ставим карты дилера в центр стола для показа
                                    table.sideSlot(0).currentX = 
                                        scene.area.center().x + 5;
                                    table.sideSlot(1).currentX = 
                                        scene.area.center().x + 5 + table.slotWidth + 1;
                                    // This break leaves the switch, so the animation step below is
                                    // skipped while the last trick is still moving.
                                    break;
                                } else {
                                    // --- Раунд завершён: карты дилера добавлены к очкам ---
                                    game.activePlayer().roundPoints += game.dealer.fourCards[0].value;
                                    // Both remaining dealer cards count for the active player and
                                    // must be added before computeWinner.
                                    game.activePlayer().roundPoints += game.dealer.fourCards[1].value;
                                    
                                    // Подсчёт итогов раунда
                                    game.computeWinner();

                                    // state is set to 4 before startRound, which replaces it with
                                    // 9 when the game is over.
                                    state = 4; // следующий раунд
                                    startRound();
                                    break;
                                }
                            }
                        }
                        catch (ArrayIndexOutOfBoundsException err) { 
                            System.out.println("Исключение здесь! " + err.getMessage());
                        }

                        // Анимации
                        table.resolveActive(); // шаг анимации активных карт

                        // The bottom row is only updated while it is the user's move, phase 2.
                        if(game.phase == 2) {
                            table.updateBottom();
                        }
                        table.collectReady();
                    } break;
                    default:
                        break;
                }
            }
            repaint();

            // Фиксированный интервал кадра 65 мс
            long msSleep = 65 - (System.currentTimeMillis() - frameTimeBegin);
            // The rest of a 65 ms frame is slept. A frame that ran 20 ms sleeps 45, and one over
            // 65 ms does not sleep at all.
            if(msSleep > 0) {
                try{ Thread.sleep(msSleep); } catch(Exception err) {}
            }
        }
        // Выход из игры
        ThGameMIDlet.shutdown();
    }

    // Запуск игрового потока
    public void startThread() {
        (new Thread(this)).start();
        System.gc();
    }

    // --- Загрузка записи из RMS ---
    public byte[] loadRecord(String recordName, int id) {
        // Returns null when the store is missing, has fewer than id records, or cannot be read.
        // RMS record ids start at 1.
        byte[] data = null;
        RecordStore rs = null;
        try {
            // false = не создавать если нет
            rs = RecordStore.openRecordStore(recordName, false);
            if (!(rs.getNumRecords() < id)) {
                if (rs.getRecordSize(1) > 0) {
                    data = rs.getRecord(id);
                }
            }
        } catch (Exception err) {
            System.out.println("Проблема с загрузкой " + recordName + ".");
        }
        // The store is closed here whether or not the read succeeded.
        try {
            if(rs != null) {
                rs.closeRecordStore();
            }
        } catch(Exception err) {}
        return data;
    }

    // --- Сохранение записи в RMS ---
    public void saveRecord(String recordName, byte[] data) {
        // Only record 1 is ever written: the first save adds it, and later saves overwrite it.
        RecordStore rs = null;
        try {
            // true = создать если нет
            rs = RecordStore.openRecordStore(recordName, true);
            if (rs.getNumRecords() <= 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
            rs.closeRecordStore();
        } catch (Exception err) {
            System.out.println("Проблема с записью" + recordName + ".");
            err.printStackTrace();
        }
        // If the write failed before its close, the store is closed here. Errors from a second
        // close are ignored.
        try {
            if(rs != null) {
                rs.closeRecordStore();
            }
        } catch(Exception err) {}
    }

    // Загрузить (load=true) или сохранить (load=false) статистику из RMS
    public void processRecordStore(boolean load) {
        // Stats are stored as five 4-byte ints in array order, 20 bytes in all. Load and save must
        // keep the same order.
        try {
            if(load) {
                byte[] data = this.loadRecord("thgame", 1);
                // A missing or unreadable record leaves stats at their current values and sets
                // hasSave to false.
                if(data == null)
                    this.hasSave = false;
                else {
                    this.hasSave = true;
                    ByteArrayInputStream byteIn = new ByteArrayInputStream(data);
                    DataInputStream dataIn = new DataInputStream(byteIn);
                    this.stats[0] = dataIn.readInt();
                    this.stats[1] = dataIn.readInt();
                    this.stats[2] = dataIn.readInt();
                    this.stats[3] = dataIn.readInt();
                    this.stats[4] = dataIn.readInt();
                    dataIn.close();
                    byteIn.close();
                }
            } else {
                // Сохранение
                ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
                DataOutputStream dataOut = new DataOutputStream(byteOut);
                dataOut.writeInt(this.stats[0]);
                dataOut.writeInt(this.stats[1]);
                dataOut.writeInt(this.stats[2]);
                dataOut.writeInt(this.stats[3]);
                dataOut.writeInt(this.stats[4]);
                dataOut.flush();
                this.saveRecord("thgame", byteOut.toByteArray());
                dataOut.close();
                byteOut.close();
            }
        } catch(Exception err) {
            System.out.println("Error GameCore.processRecordStore, load = " + String.valueOf(load));
            err.printStackTrace();
        }
    }

    // --- Цифровой телефон играет карту ---
    public void playTelCard() {

        // No move is made while any card on the trick is still moving. run calls this again on
        // later frames.
        if (table.hasActive()) return; // не ходить во время анимации

        // With table.enabled set and player1 current, this is the hand-over step. player1 gives
        // its lowest card to player2 instead of playing it.
        if(this.table.enabled && game.currentPlayer == game.player1) {
            // Телефон отдаёт карту пользователю
            PickedCard picked = Selector.pickLowest(game.player1);
            // The MovingCard is read before removeTelCard, which deletes that index from topRow
            // and player1.deck.
            MovingCard slot = this.table.topSlot(picked.index);

            // Добавить карту в колоду player2
            game.player2.deck.addCard(picked.card);
            // Начать анимацию полёта карты сверху вниз
            MovingCard last = (MovingCard)this.table.bottomRow.lastElement();
            slot.setStart(slot.currentX, slot.currentY);
            // The card lands one pixel past the width of the last bottom card.
            slot.targetX = last.targetX + last.width + 1;
            slot.targetY = last.targetY;
            this.table.bottomRow.addElement(slot);

            this.removeTelCard(picked.index); // удалить из player1.deck
            // The hand-over runs once per round, because startRound is what sets enabled back to
            // true.
            this.table.enabled = false;       // блокировать до окончания

            // Раздвинуть оставшиеся карты телефона на верхнем ряду
            this.table.placeTopRow(getLeft(), getRight(), getTop(), getBottom());

        } else {
            // Телефон выбирает карту из своей руки через chooseCard
            this.table.clearActive(); // убрать старые активные карты
            // An empty top row skips the card but still passes the turn.
            if(this.table.topRow.size() > 0) {
                PickedCard picked = game.player1.chooseCard(game);
                // Leading cards go to left + 40, top + 96. Replies go to the same point shifted
                // right by the slot's width.
                int index = picked.index;

                // Поместить выбранную карту на стол
                this.table.topSlot(index).targetX = getLeft() + 40;
                this.table.topSlot(index).targetY = getTop() + 96;
                this.table.activeSlots.addElement(this.table.topSlot(index));

                // Запустить анимацию
                MovingCard slot = (MovingCard)this.table.activeSlots.lastElement();
                slot.card = picked.card;
                slot.setStart(this.table.topSlot(index).currentX,
                                this.table.topSlot(index).currentY);
                slot.step = 6;

                // Бонус за пару
                if(game.player1.hasMatchingPair(picked.card))
                    game.declarePair(game.player1, picked.card);
                // The pair bonus is checked before the card leaves topRow.
                this.table.topRow.removeElementAt(index);
                this.table.topRow.trimToSize();
                this.table.placeTopRow(getLeft(), getRight(), getTop(), getBottom());
                this.repaint();
            }
            game.advancePhase();
            this.userTurn = false;
        }
    }
	
    // --- Пользователь играет карту ---
    public void playUserCard(int key) {

        // key is the highlighted index in bottomRow, which matches player2.deck. There are three
        // cases: handing a card to player1 while the table is enabled, leading a trick, or
        // answering the card already on the trick.
        boolean userWins = false;
        MovingCard leadSlot = null;
        Card otherCard = null;
        Card playedCard = null;

        if (this.table.hasActive()) return; // не ходить во время анимации
		
        if(this.userTurn && this.table.enabled && game.currentPlayer == game.player2) {
            // --- ПОЛЬЗОВАТЕЛЬ ОТДАЁТ КАРТУ ВВЕРХ --
            MovingCard mc = this.table.bottomSlot(key);
            game.player1.deck.addCard(game.player2.deck.cardAt(key));
            MovingCard last = (MovingCard)this.table.topRow.lastElement();
            mc.setStart(mc.currentX, mc.currentY);
            // Given cards stack 5 pixels to the right of the last top card.
            mc.targetX = last.targetX + 5;
            mc.targetY = last.targetY;
            this.table.topRow.addElement(mc);
            this.removeUserCard(key);

            // The next card has slid into key; the highlight wraps to slot 0 when key is past the
            // end of the now shorter row.
            if(key > this.table.bottomRow.size() - 1)
                this.table.bottomSlot(0).flipping = true;
            else
                this.table.bottomSlot(key).flipping = true;

            this.table.placeBottomRowFast(getLeft(), getRight(), getTop(), getBottom());
            this.table.enabled = false;
            return;
        }
			
        // Для ответного хода уже есть карта на столе
        if(userTurn) {
            // Leading clears the previous trick from activeSlots.
            table.activeSlots.removeAllElements();
            table.activeSlots.trimToSize();
        }
			
        if (!userTurn) {
            // When answering, the first card on the trick is the lead. An unplayable card returns
            // with nothing changed.
            leadSlot = (MovingCard)table.activeSlots.firstElement();
            otherCard = leadSlot.card;
            // проверка. можем ли мы играть эту карту?
            Card cand = game.player2.deck.cardAt(key);
            if (!game.player2.canPlayOver(cand, otherCard))
                return; // нет, не можем!
			// можем
        }
			
        // Начать анимацию хода на стол
        if(this.table.bottomRow.size() > 0) {
            // Перевести выделение на соседнюю карту
            if(key == this.table.bottomRow.size() - 1) {
                // The highlight moves to the next card, wrapping from the last one to the first.
                this.table.bottomSlot(key).finish();
                this.table.bottomSlot(0).flipping = true;
            } else {
                this.table.bottomSlot(key).finish();
                this.table.bottomSlot(key + 1).flipping = true;
            }
            if(userTurn) {
                // ход игрока (пользователя)
                this.table.bottomSlot(key).targetX = getLeft() + 40;
                this.table.bottomSlot(key).targetY = getTop() + 96;
            } else {
                // ответ на карту соперника
                this.table.bottomSlot(key).targetX =
                    getLeft() + 40 + this.table.bottomSlot(key).width;
                this.table.bottomSlot(key).targetY = getTop() + 96;
            }
            this.table.activeSlots.addElement(this.table.bottomSlot(key));
            MovingCard mc = (MovingCard)this.table.activeSlots.lastElement();
            mc.card = game.player2.deck.cardAt(key);
            mc.setStart(this.table.bottomSlot(key).currentX,
                        this.table.bottomSlot(key).currentY);
            mc.step = 6;
            playedCard = mc.card;
            if(userTurn) {
                // Бонус за пару
                if(game.player2.hasMatchingPair(playedCard))
                    game.declarePair(game.player2, playedCard);
            }
				
            if(userTurn) {
                // Ответить картой
                // сделать ход игроку1
                PickedCard pc = Selector.pickForCard(
                    game.player1, game.player2.deck.cardAt(key), game.trumpSuit);
				
                // userWins true keeps the lead with the user. After a lead, it comes from
                // compareCards with the user card first and the reply second.
                userWins = game.compareCards(mc.card, pc.card);
                otherCard = pc.card;

                // визуализация хода
                this.table.topSlot(pc.index).targetX =
                    getLeft() + 40 + this.table.topSlot(pc.index).width + 1;
                this.table.topSlot(pc.index).targetY = getTop() + 96;
                this.table.activeSlots.addElement(this.table.topSlot(pc.index));
                mc = (MovingCard)this.table.activeSlots.lastElement();
                mc.card = pc.card;
                mc.setStart(this.table.topSlot(pc.index).currentX,
                            this.table.topSlot(pc.index).currentY);
                mc.step = 6;
                this.table.topRow.removeElementAt(pc.index);
                this.table.topRow.trimToSize();
            } else {
                // When answering, the operands are swapped and the result negated.
                // compareCards(lead, user card) being false means the user wins.
                userWins = !game.compareCards(leadSlot.card, mc.card);
            }

            game.player2.removeCardAt(key);
            // The card leaves bottomRow only here. mc.card and pickForCard read it from
            // player2.deck above, so those reads must come first.
            this.table.bottomRow.removeElementAt(key);
            this.table.bottomRow.trimToSize();
            this.lastUserIndex = key;

            // Раздвинуть оставшиеся карты на нижнем и верхнем рядах
            this.table.placeBottomRowFast(getLeft(), getRight(), getTop(), getBottom());
            this.table.placeTopRow(getLeft(), getRight(), getTop(), getBottom());
        }

        // Передать ход сопернику
        if(!userWins) {
            game.advancePhase();
            this.userTurn = false;
        }
        if(userWins) this.userTurn = true;
        // Points go to whoever is active after the turn change above, so these lines must stay
        // after advancePhase. Both the user's card and the other card on the trick are added.
        game.activePlayer().roundPoints += playedCard.value;
        game.activePlayer().roundPoints += otherCard.value;
    }

    // ============================================================
    // Пустые обработчики состояний.
    // ============================================================
    private void tickIntro(byte mode) {}  // интро-заставка
    private void tickMenu() {}            // меню
    private void tickTurn() {}            // фаза выбора пользователя

    // Удалить карту пользователя по индексу из его руки и ряда на нижней строке
    private void removeUserCard(int key) {
        // An out-of-range key is logged and ignored. The row entry and the deck entry are removed
        // at the same index, so slot i keeps showing deck card i.
        if(key > this.table.bottomRow.size() - 1) {
            System.out.println("Попытка удалить карту " + key + " из массива длины" + this.table.bottomRow.size());
            return;
        }
        try {
            this.table.bottomRow.removeElementAt(key);
            this.table.bottomRow.trimToSize();
            game.player2.deck.removeCardAt(key);
        } catch(Exception err) {
            System.out.println("Исключение в removeUserCard!");
            System.out.println(err.toString());
        }
    }
	
    // Удалить карту телефона по индексу из его руки и ряда на верхней строке
    private void removeTelCard(int key) {
        // Same rule as removeUserCard, for topRow and player1.deck.
        if(key > this.table.topRow.size() - 1) {
            System.out.println("Попытка удалить карту " + key + " из массива длины" + this.table.topRow.size());
            return;
        }
        try {
            this.table.topRow.removeElementAt(key);
            this.table.topRow.trimToSize();
            game.player1.deck.removeCardAt(key);
        } catch(Exception err) {
            System.out.println("Исключение в removeTelCard!");
            System.out.println(err.toString());
        }
    }

    // Проверка: является ли клавиша клавишей выбора (5 и служебные клавиши)
    public boolean isSelectKey(int key) {
        // The negative codes depend on the device.
        return key == KEY_NUM5 ||
               key == -10 ||
               key == -5  ||
               key == -6;
    }
    
    protected void keyPressed(int key) {

        // ============================================================
        // При всплывающем сообщении: обрабатываем только клавиши выбора,
        // убираем сообщение. Для портретов girl* освобождаем память.
        // ============================================================
        if(hasMessages()) {
            // While a message is showing, only selection keys act, and only on the top message.
            // Other keys are dropped.
            if(!isSelectKey(key)) return;
            
            String msg = messages.firstElement().toString();
            // Dismissing this message sets state 0, which ends the run loop and shuts down.
            if(msg == "демо версия!\\купи меня!\\")
                this.state = 0; // выход из игры (демо версия)

            // Освобождаем память портрета подруги
            if (msg == "girl1" || msg == "girl2" || msg == "girl3") {
                String num = msg.charAt(4) + "";
                int index = Integer.valueOf(num).intValue() - 1;
                // Clearing the image lets the portrait be collected. paintMessageCard creates a
                // new one if the message is shown again.
                girlImages[index].image = null;
                System.gc();
            }

            messages.removeElement(messages.firstElement()); // убрать сообщение
            return;
        }

        // ============================================================
        // # или правая клавиша → вызов меню (кроме самого меню и текстового экрана)
        // ============================================================
        if((key == KEY_POUND || key == -7) &&
            state != 3 && state != 8) {
            this.menu.menuMode    = 1;
            // The menu keeps the current state so it can return there.
            this.menu.pausedState = this.state;      // запомнить текущий экран
            this.menu.selected    = 0;
            this.state = 3;                           // открыть меню
            return;
        }

        // ============================================================
        // Конечный автомат нажатий клавиш
        // ============================================================
        switch(this.state) {
            case 1: // в интро клавиша выбора - переход к меню
                if(isSelectKey(key))
                    this.state = 2;
                break;
                
            case 2: // в главном меню навигируем
                menu.handleKey(key, this);
                break;
                
            case 3:
                menu.handleKey(key, this);
                break;
                                
            case 4: { // начало раунда: кто на бочке
                // Input waits until the deal animation, table.running, has stopped.
                if(isSelectKey(key) && !table.running) {
                    // Если side == -1 (не определено), берём случайную сторону
                    if(side == -1) side = 1 + RandomUtil.nextNonNegative() % 2;
                    else           side = (side % 2 > 0) ? 2 : 1; // чередование сторон
                    // side starts as a random 1 or 2, since nextNonNegative() % 2 gives 0 or 1.
                    // After that it alternates 1, 2, 1 each round. It becomes the phase: 1
                    // announces player1 as leader, 2 the user.
                    game.phase = side;
                    game.resetTurn();
                    this.state = 5;
                    messages.addElement("на бочке " + (game.phase == 1 ? "маша!" : "вы!") + "\\");
                    messages.addElement("больше-1,\\ пас-2\\");
                }
                break; }
                
            case 5:
                // Bidding reads this key later in run through handleInput, not here.
                game.lastKey = key; // сохранить нажатую клавишу для обработки
                break;
                
            case 7: synchronized(this) { // розыгрыш: выбор карты пользователем
                // Cards are chosen only in phase 2. Left and right move the highlight with
                // wrap-around at both ends.
                if(game.phase == 2) {
                    // Найти какая карта подсвечена
                    int index = this.table.findFlagged();

                    // Переместить подсветку влево/вправо (цикл слотов)
                    if(key == KEY_NUM4 || key == -3) {
                        if(index == 0) {
                            this.table.bottomSlot(index).finish();
                            this.table.bottomSlot(
                                this.table.bottomRow.size() - 1).flipping = true;
                        }
                        else {
                            this.table.bottomSlot(index).finish();
                            this.table.bottomSlot(index - 1).flipping = true;
                        }
                    }

                    if(key == KEY_NUM6 || key == -4) {
                        if(index == this.table.bottomRow.size() - 1) {
                            this.table.bottomSlot(index).finish();
                            this.table.bottomSlot(0).flipping = true;
                        }
                        else {
                            this.table.bottomSlot(index).finish();
                            this.table.bottomSlot(index + 1).flipping = true;
                        }
                    }

                    // если нажата кнопка выбора
                    if(isSelectKey(key)) {
                        try { playUserCard(index); }
                        catch(ArrayIndexOutOfBoundsException err) {
                            System.out.println("Какой то эксепшн!");
                            System.out.println(err.getMessage());
                        }
                    }
                }
                break; }
                
            case 8:         // текстовый экран
                // The text screen moves on to the state stored in scene.returnState.
                if(isSelectKey(key))
                    this.state = scene.returnState;
                break;
                
            case 9:      // экран конца игры
                if(isSelectKey(key))
                    this.state = 0; // выход из игры
                break;
				
            default:
                break;
        }
    }

    // --- Начало нового раунда ---
    public void startRound() {
        // On game over, the portrait and the result message are queued, then stats are reset and
        // saved, so the stored record is back at round 1.
        if(game.isGameOver()) {
            // окончание игры - выиграл или проиграл
            String endStr = "игра окончена!";
            if(game.winner != null) {
                if(game.winner == game.player1)
                    endStr = "вы проиграли!";
                if(game.winner == game.player2)
                    endStr = "вы выиграли!";
            }
            messages.addElement("girl3");
            messages.addElement(endStr);
            this.state = 9;
            this.overImage = new SpriteImage("/over.PNG", 1);
            this.resetScores();
            processRecordStore(false);
            return;
        }
        // вернуть таблицу в исходное состояние
        table.clearAll();
        // layout reuses the table's own slotWidth and slotHeight.
        table.layout(getLeft(), getTop(), getRight(), getBottom(),
            table.slotWidth, table.slotHeight);
        this.state = 4; // вернуться к раздаче
        table.running = true;

        // Привести курсор в начальное положение
        table.cursor  = 0;
        table.enabled = true;
 
        // ============================================================
        // Специальные сообщения-портреты подруг
        // при переходе через 200, 500 очков
        // ============================================================
        if(game.player2.lastScore < 200  && game.player2.score > 200)
            this.messages.addElement("girl1");
        // Portraits appear only when the score crosses strictly above 200 or 500 this round. 180
        // to 210 shows girl1, while 180 to 200 shows nothing.
        if(game.player2.lastScore < 500  && game.player2.score > 500)
            this.messages.addElement("girl2");

        String roundMsg = "раунд " + (game.turnCounter + 1) + "\\";
        this.messages.addElement(roundMsg);
        String scoreMsg = "маша : " + game.player1.score + ",\\ вы : " + game.player2.score + "\\";
        this.messages.addElement(scoreMsg);

        // Both rows get room for 11 cards up front.
        this.table.topRow.ensureCapacity(11);
        this.table.bottomRow.ensureCapacity(11);

        stats[0] = game.turnCounter + 1;
        stats[1] = game.player1.score;
        stats[2] = game.player2.score;
        stats[3] = game.player1.streak;
        stats[4] = game.player2.streak;
        
        // Stats are saved from round 2 on. Round 1 leaves the stored record unchanged.
        if((game.turnCounter + 1) > 1) {
            processRecordStore(false);
        }
    }

    // Отрисовка HUD: фон, иконки, счёт, козырь, серии
    public void paintHud(Graphics g) {
        this.background.draw(g,
            this.getWidth() / 2 - background.getWidth() / 2,
            this.getHeight() / 2 - background.getHeight() / 2);
        this.userTelIcon.drawFrame(g, 0, getLeft() + 32, getTop() + 21);
        this.userTelIcon.drawFrame(g, 1, getRight() - 32 - 6, getTop() + 21);
        int margin = 8;
        g.setColor(0x000000);
        String s = new Integer(game.player1.score).toString();
        scene.drawText(g, s, getLeft() + 32 + margin, getTop() + 21);
        // Each score is drawn twice, one pixel apart, to thicken the text.
        scene.drawText(g, s, getLeft() + 33 + margin, getTop() + 21);
        String s1 = new Integer(game.player2.score).toString();
        scene.drawText(g, s1,
                       getRight() - scene.textWidth(s1) - 32 - margin,
                       getTop() + 21);
        scene.drawText(g, s1,
                       getRight() - scene.textWidth(s1) - 33 - margin,
                       getTop() + 21);
        // -1 means no suit yet. Other values are frames 0 to 3 of the four-frame suits image.
        if(game.trumpSuit != -1)
            suitsImage.drawFrame(g, game.trumpSuit, getLeft() + 65, getTop() + 21);
        
        // One tick per streak point, 2 pixels apart, growing toward the centre from each side.
        for(int i = 0; i < game.player1.streak; ++i) {
            scene.drawText(g, "'", getLeft() + 35 + 2*i, getTop() + 3);
        }
        for(int i = 0; i < game.player2.streak; ++i) {
            scene.drawText(g, "'", getRight() - 35 - 2*i, getTop() + 3);
        }
    }
	
    public void paintCursor(Graphics g) {
        g.setColor(0x8A4500);
        // Two nested rounded frames on the row of slot 23: 45 wide outside, and 43 wide one pixel
        // in.
        g.drawRoundRect(getLeft() + 36, this.table.slotAt(23).currentY, 45, 22, 5, 5);
        g.setColor(0xEFDBD0);
        g.drawRoundRect(getLeft() + 36 + 1, this.table.slotAt(23).currentY + 1, 43, 22, 5, 5);
    }
	
    /**
     * The background is centred in the fixed 176x208 area. A 160x192 background gives left 8, top
     * 8, right 168 and bottom 200.
     */
    public int getTop() {
        return (this.getHeight() / 2 - background.getHeight() / 2);
    }
	
    public int getLeft() {
        return (this.getWidth()/2 - background.getWidth()/2);
    }

    public int getBottom() {
        return (this.getHeight()/2 + background.getHeight()/2);
    }
    
    public int getRight() {
        return (this.getWidth()/2 + background.getWidth()/2);
    }
    
    public void paintTable(Graphics g) {
        paintHud(g);
        
        // All 24 slots are drawn face down while dealing. The cursor appears only after the deal
        // animation stops.
        for(int i = 0; i < 24; i++)
            this.cardSheet.drawFrame(g, 0,
                this.table.slotAt(i).currentX, this.table.slotAt(i).currentY);
        
        if(!this.table.running)
            this.paintCursor(g);
    }
    
	
    // Ставка телефона или "пас"
    public void paintBet(Graphics g) {
        // The -15 and +15 cancel, so the text is centred on the middle of the background. Left 0
        // and right 176 give centerX 73 and a text centre at x 88.
        int centerX = -15 + getLeft() + (getRight() - getLeft()) / 2;
        int curY = getTop() + 21; 
        String str1 = "пас";
        String str2 = new Integer(game.player1.bid).toString();
        g.setColor(0x000000);
        
        if(!game.player1.passed)
            scene.drawText(g, str2,
                centerX + 15 - scene.textWidth(str2) / 2,
                curY);
        
        else scene.drawText(g, str1,
                centerX + 15 - scene.textWidth(str1) / 2,
                curY);
    }

    public void paintTotals(Graphics g) {
        // Totals are drawn only while table.enabled is false.
        if(this.table.enabled) return;
        int margin = 9;
        String valStr = new Integer(game.player1.roundPoints).toString();
        scene.drawText(g, valStr,
                       getRight() - scene.textWidth(valStr) - margin,
                       getBottom() - 38);
        scene.drawText(g, valStr,
                       getRight() - scene.textWidth(valStr) - margin + 1,
                       getBottom() - 38);
        String userStr = new Integer(game.player2.roundPoints).toString();
        scene.drawText(g, userStr,
                       getRight() - scene.textWidth(userStr) - margin,
                       getBottom() - 28);
        scene.drawText(g, userStr,
                       getRight() - scene.textWidth(userStr) - margin + 1,
                       getBottom() - 28);
        // Each icon sits 6 pixels left of its number.
        this.userTelIcon.drawFrame(g, 0,
            getRight() - scene.textWidth(valStr) - margin - 6, getBottom() - 38);
        this.userTelIcon.drawFrame(g, 1,
            getRight() - scene.textWidth(userStr) - margin - 6, getBottom() - 28);
    }
    
    // Ставка пользователя или "пас"
    public void paintUserBid(Graphics g) {
        // The user's bid is centred at x left + 53 (36 + 17) and y top + 100.
        int centerX = getLeft() + 36;
        int curY = getTop() + 60 + 24 + 16; 
        String str1 = "пас";
        String str2 = new Integer(game.player2.bid).toString();

        if(!game.player2.passed)
            scene.drawText(g, str2,
                centerX + 17 - scene.textWidth(str2) / 2,
                curY);
        else scene.drawText(g, str1,
                centerX + 17 - scene.textWidth(str1) / 2,
                curY);
    }
    
    /**
     * Рисуем стрелку-указатель текущего хода.
     * Внизу при phase == 1, иначе вверху.
     */
    public void paintArrow(Graphics g) {
        if(this.game.phase == 1) {
            this.arrowImage.draw(g,
                getLeft() + 2, getBottom() - this.arrowImage.getHeight() - 20);
        } else {
            this.arrowImage.draw(g, getLeft() + 2, getTop() + 66);
        }
    }
}
