/*
 * Draws text from one font sprite strip. glyphChars lists the characters in strip order and
 * glyphWidths gives each one's width, so a glyph's x offset in the strip is the sum of the widths
 * before it. drawText lays glyphs left to right with a 1 px gap and 5 px per space, and textWidth
 * measures the same way. drawWrapped breaks text at backslashes, centres each line and scrolls it
 * up through cursorY. The logo and splash images are drawn centred in bounds.
 */
import javax.microedition.lcdui.Graphics;

class TextRenderer {

    public Sprite logo;
    public Sprite font;
    public Sprite splash;
    public Bounds bounds;
    private String glyphChars;
    /**
     * Parallel to glyphChars: the entry at index i is the width in pixels of the character at
     * index i.
     */
    private byte glyphWidths[];
    public String text;
    public Bounds box;
    public int cursorY;
    public byte mode;

    /**
     * Does nothing when the sprite or its image is null.
     */
    public void drawCentered(Graphics graphics, Sprite sprite) {
        if(sprite == null)
            return;
        if(sprite.image == null)
            return;
        sprite.draw(graphics, bounds.getCenter().x - sprite.getWidth() / 2, bounds.getCenter().y - sprite.getHeight() / 2);
    }

    public TextRenderer(Bounds bounds) {
        logo = null;
        font = null;
        splash = null;
        glyphChars = "\u0430\u0431\u0432\u0433\u0434\u0435\u0437\u0438\u0439\u043A\u043B\u043C\u043D\u043E\u043F\u0440\u0441\u0442\u0443\u0445\u0446\u0447\u044D\u044F\u044C1234567890\u0444\u0448\u0436\u044B\u044E\u0449()-,'!:iljtfrskzcadghxvbnqeyuopmw";
        glyphWidths = new byte[] {
            5, 5, 5, 5, 5, 5, 5, 5, 5, 5,
            5, 5, 5, 5, 5, 5, 5, 5, 5, 5,
            5, 5, 5, 5, 5, 5, 5, 5, 5, 5,
            5, 5, 5, 5, 5, 7, 7, 7, 7, 7,
            7, 3, 3, 3, 2, 2, 1, 1, 1, 1,
            2, 3, 3, 3, 4, 4, 5, 4, 5, 5,
            5, 5, 5, 5, 5, 5, 5, 5, 5, 5,
            5, 5, 7, 7
        };
        text = "";
        box = new Bounds(0, 0, 0, 0);
        cursorY = 0;
        mode = 2;
        this.bounds = bounds;
        logo = new Sprite("/logo.PNG", 1);
        font = new Sprite("/fnt.PNG", 1);
        splash = new Sprite("/splash.PNG", 1);
    }

    public void drawLogo(Graphics graphics) {
        drawCentered(graphics, logo);
    }

    public void drawSplash(Graphics graphics) {
        drawCentered(graphics, splash);
    }

    /**
     * A character not in glyphChars gives index -1, and the caught exception turns that into width
     * 0.
     */
    public int charWidth(char c) {
        int index = glyphChars.indexOf(c);
        byte width = 0;
        try {
            width = glyphWidths[index];
        }
        catch(ArrayIndexOutOfBoundsException err) {
            // characters missing from the font take no space
            width = 0;
        }
        return width;
    }

    /**
     * Sums the widths of every glyph before c in the table, so each call scans the table; an
     * unknown character gives offset 0.
     */
    public int charOffset(char c) {
        int index = glyphChars.indexOf(c);
        int offset = 0;
        for(int i = 0; i < index; i++)
            offset += charWidth(glyphChars.charAt(i));

        return offset;
    }

    /**
     * Backslashes are skipped without advancing, which is why drawWrapped can pass lines that
     * still contain them.
     */
    public void drawText(Graphics graphics, String s, int x, int y) {
        int offX = x;
        for(int i = 0; i < s.length(); i++)
            if(s.charAt(i) != '\\')
                if(s.charAt(i) != ' ')
                {
                    drawChar(graphics, s.charAt(i), offX, y);
                    offX += charWidth(s.charAt(i));
                    offX++;
                } else
                {
                    offX += 5;
                }

    }

    private void drawChar(Graphics graphics, char c, int x, int y) {
        // Copies an 11 px high region of the strip, charWidth wide, taken from charOffset.
        font.drawRegion(graphics, x, y, charOffset(c), charWidth(c), 11);
    }

    /**
     * For example, two 5 px glyphs with a space between them give 5+1+5+5+1 = 17. A backslash is
     * counted as width 0 plus the 1 px gap, while drawText skips it entirely.
     */
    public int textWidth(String s) {
        int width = 0;
        for(int i = 0; i < s.length(); i++)
            if(s.charAt(i) != ' ')
            {
                width += charWidth(s.charAt(i));
                width++;
            } else
            {
                width += 5;
            }

        return width;
    }

    /**
     * Text is drawn only up to its last backslash, so every line, the last included, must end with
     * one. Each line is centered in width starting at x.
     */
    public void drawWrapped(Graphics graphics, int x, int y, int width, int height, String s) {
        // Drawing starts at cursorY rather than y, so each call moves the whole block up as
        // cursorY counts down.
        int offY = cursorY;
        String line = "";
        char c;
        for(int i = 0; i < s.length(); i++)
        {
            c = s.charAt(i);
            // a backslash ends a line
            if(c == '\\')
            {
                drawText(graphics, line, x + width / 2 - textWidth(line) / 2, offY);
                // line still holds the same "" literal when nothing was appended, so this reference
                // comparison detects an empty line, which advances 5 px instead of 11.
                offY += line == "" ? 5 : 11;
                line = "";
            } else
            {
                line += c;
            }
        }

        // scroll up one pixel per call until the top is reached
        cursorY -= cursorY != y ? 1 : 0;
    }

    public void drawContent(Graphics graphics) {
        // Draws the text set by the menu inside box, centred on the box width.
        drawWrapped(graphics, box.x, box.y, box.getWidth(), box.getHeight(), text);
    }

    /**
     * Counts one line plus one for each backslash, not counting one in the last position, so
     * "ab\\cd\\" gives 2 and an empty string gives 1.
     */
    public int countLines(String s) {
        int lines = 1;
        for(int i = 0; i < s.length() - 1; i++)
            if(s.charAt(i) == '\\')
                lines++;

        return lines;
    }
}
