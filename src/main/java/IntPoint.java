/**
 * Mutable pair of integer coordinates, used as the centre point returned by Rect.
 */
class IntPoint {
    public int x;
    public int y;

    public IntPoint(int x, int y){
        this.x = x;
        this.y = y;
    }
}
