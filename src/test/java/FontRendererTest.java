/*
 * Checks FontRenderer's measuring: textWidth adds one width per glyph, with a space counting 5
 * here, and countLines treats each backslash as a break but ignores a trailing one.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FontRendererTest {
    private final FontRenderer font = new FontRenderer(new Rect(8, 8, 168, 200));

    @Test
    public void textWidthAddsGlyphWidthsAndSpaces() {
        assertEquals(6 + 6 + 5 + 6 + 8, font.textWidth("аб 1ф"));
        assertEquals(4 + 3 + 2, font.textWidth("(,!"));
    }

    @Test
    public void countLinesCountsBreaksButNotATrailingOne() {
        assertEquals(1, font.countLines("раунд 1\\"));
        assertEquals(2, font.countLines("маша : 0,\\ вы : 0\\"));
    }
}
