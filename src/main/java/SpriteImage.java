/*
 * Loads one image resource and draws it whole, as a horizontal slice, or as one of frameCount
 * equal-width frames laid side by side. Slice and frame drawing shift the image left under a
 * temporary clip and then restore the caller's clip.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteImage {
    Image image = null;
    int frameCount = 0;
    int frameIndex = 0;
    public SpriteImage(String fileName, int frameCount) {
        try {
            image = Image.createImage(fileName);
        } catch (Exception e) {
            System.out.println("Error loading image:" + fileName);
            System.out.println(e.getClass().toString());
            System.out.println(e.getMessage());
        }
        this.frameCount = frameCount;
    }
    public void draw(Graphics g, int x, int y){
        g.drawImage(image, x, y, 0);
    }
    public void drawClipped(Graphics g, int x, int y, int ofsX, int fw, int fh)
    {
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        g.setClip(x, y, fw, fh);
        g.drawImage(image, x - ofsX, y, 0);
        g.setClip(cx, cy, cw, ch);
    }
    public void drawFrame(Graphics g, int frame, int x, int y){
        // For example, a 60-pixel-wide image with 3 frames has 20-pixel frames, and frame 2 is
        // drawn at x - 40.
        int width = image.getWidth() / frameCount;
        int height = image.getHeight();
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        g.setClip(x, y, width, height);
        g.drawImage(image, x - frame * width, y, 0);
        g.setClip(clipX, clipY, clipW, clipH);
    }
    public int getWidth() { return image.getWidth(); }
    public int getHeight() { return image.getHeight(); }
}
