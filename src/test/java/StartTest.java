import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class StartTest extends MidletTestCase {
    @Test
    public void startShowsLogoThenMainMenuWithImagesLoaded() {
        start(1);
        assertEquals(1, canvas.state);
        assertNotNull(canvas.background.image);
        assertNotNull(canvas.cardSheet.image);
        assertNotNull(canvas.mmImage.image);
        assertNotNull(canvas.scene.fontImage.image);
        awaitState(2);
        assertEquals(null, canvas.scene.logoImage);
    }
}
