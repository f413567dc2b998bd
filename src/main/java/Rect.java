/**
 * Stores the edges of a rectangle, and computes width, height and an integer centre from them on
 * each call.
 */
class Rect {
    public int left;
    public int top;
    public int right;
    public int bottom;
    public Rect(int left, int top, int right, int bottom){
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
    public int width(){
        return right - left;
    }
    public int height(){
        return bottom - top;
    }
    public IntPoint center(){
        // Integer division rounds down, so Rect(0, 0, 11, 20) gives centre (5, 10).
        return new IntPoint(left + width() / 2, top + height() / 2);
    }
}
