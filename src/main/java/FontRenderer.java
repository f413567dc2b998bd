/*
 * Loads the logo, font and splash images and draws bitmap text from the font strip. Glyphs sit
 * side by side in the strip in the order of alphabet, with widths set by charWidth. A character's
 * strip position is the sum of the widths before it, and drawText clips out one 11-pixel-high
 * glyph at a time. Text uses a backslash as a line break, and drawCenteredLines centres each line
 * in the box and scrolls the block up toward its target one pixel per call.
 */
import javax.microedition.lcdui.Graphics;

class FontRenderer {
    public SpriteImage logoImage = null;
    public SpriteImage fontImage = null;
    public SpriteImage splashImage = null;
    public Rect area;
    /**
     * This order must match the glyph order in the font image, and the index ranges in charWidth
     * depend on it.
     */
    private String alphabet = "абвгдезийклмнопрстухцчэяь1234567890фшжыющ()-,'!:";
    public String text = "";
    public Rect textBox = new Rect(0, 0, 0, 0);
    public int textY = 0;
    public byte returnState = 2;
    public void drawCentered(Graphics g, SpriteImage spr){
        if(spr == null) return;
        if(spr.image == null) return;
        spr.draw(g, area.center().x - spr.getWidth() / 2, area.center().y - spr.getHeight() / 2);
    }
    public FontRenderer(Rect area) {
        this.area = area;
        logoImage = new SpriteImage("/logo.PNG", 1);
        fontImage = new SpriteImage("/fnt.PNG", 1);
        splashImage = new SpriteImage("/splash.PNG", 1);
    }
    public void drawLogo(Graphics g){
        drawCentered(g, logoImage);
    }
    public void drawSplash(Graphics g){
        drawCentered(g, splashImage);
    }
    public int charWidth(char ch){
        int index = alphabet.indexOf(ch);
        // Widths by index are: 0–34 give 5, 35–40 give 7, 41–43 give 3, 44–45 give 2 and 46–47
        // give 1. A character not in alphabet gives index -1 and so width 5.
        if(index < 35){
            return 5;
        }else if(index > 34 && index < 41){
            return 7;
        }else if(index > 40 && index < 44){
            return 3;
        }else if(index > 43 && index < 46){
            return 2;
        }else if(index > 45 && index < 48){
            return 1;
        }
        return index;
    }
    // Horizontal position of the glyph in the font strip.
    public int charOffset(char ch){
        int index = alphabet.indexOf(ch);
        int off = 0;
        // For example, the character at index 35 starts at 35 × 5 = 175, since every earlier glyph
        // is 5 wide.
        for (int i = 0; i < index; i++) {
            off += charWidth(alphabet.charAt(i));
        }
        return off;
    }
    public void drawText(Graphics g, String text, int x, int y){
        int offX = x, offY = y;
        for (int i = 0; i < text.length(); i++) {
            // A backslash is skipped without drawing or advancing.
            if(text.charAt(i) == '\\'){
            }else if(text.charAt(i) == ' '){
                offX += 5;
            }else{
                drawChar(g, text.charAt(i), offX, offY);
                offX += charWidth(text.charAt(i));
                // Adds one pixel of spacing after each glyph, the same as textWidth adds, so
                // measured and drawn widths agree.
                offX++;
            }
        }
    }
    private void drawChar(Graphics g, char ch, int x, int y){
        fontImage.drawClipped(g, x, y, charOffset(ch), charWidth(ch), 11);
    }
    public int textWidth(String text){
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            if(text.charAt(i) != ' '){
                width += charWidth(text.charAt(i));
                width++;
            }else{
                width += 5;
            }
        }
        return width;
    }
    public void drawCenteredLines(Graphics g, int x, int y, int width, int height, String text){
        int offY = textY;
        String line = "";
        // A line is drawn only when its closing backslash is reached. An empty line advances 5
        // pixels and any other line advances 11.
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if(ch == '\\'){
                drawText(g, line, x + width / 2 - textWidth(line) / 2, offY);
                offY += line == "" ? 5 : 11;
                line = "";
            }
            else line = line + ch;
        }
        // Each call moves the text up one pixel until textY reaches y, which gives a scroll-in
        // effect.
        textY -= textY == y ? 0 : 1;
    }
    public void drawTextBox(Graphics g){
        drawCenteredLines(g, textBox.left, textBox.top, textBox.width(), textBox.height(), text);
    }
    // Returns amount of lines in string.
    public int countLines(String str){
        int lines = 1;
        // The last character is not checked, so a trailing backslash adds no line: "a\b" gives 2
        // and "a\" gives 1.
        for (int i = 0; i < str.length() - 1; i++) {
            if(str.charAt(i) == '\\') lines++;
        }
        return lines;
    }
}
