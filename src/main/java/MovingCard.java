/**
 * Animates one card from a start point to a target point in fixed steps, moving each axis on its
 * own, with an optional up-and-down bob timed by the system clock. Call setStart before moving,
 * because it resets the current position and fixes the direction that isMoving and moveStep
 * compare against. finish snaps the card to its target and stops the bob.
 */
class MovingCard {
    public int startX;
    public int startY;
    public int targetX;
    public int targetY;
    public int currentX;
    public int currentY;
    public int step = 8;
    public int width;
    public int height;
    public boolean flipping = false;
    public boolean up = false;
    public byte bobAmount = 3;
    public long lastFlipTime = 0;
    public short flipDelay = 250;
    public Card card;

    /**
     * The direction comes from comparing the target with the start, not with the current position.
     */
    public boolean isMoving(){
        if(targetX < startX)
        {
            if (currentX > targetX) return true;
        }else{
            if (currentX < targetX) return true;
        }

        if (targetY < startY)
        {
            if (currentY > targetY) return true;
        }else{
            if (currentY < targetY) return true;
        }
        return false;
    }
    public void moveStep(){
        if(targetX < startX)
        {
            if (currentX > targetX){
                // Clamps so the card lands exactly on the target: start 0, target 20 and step 8
                // give 8, 16, 20.
                currentX -= step;
                if(currentX < targetX) currentX = targetX;
            }
        }else{
            if (currentX < targetX){
                currentX += step;
                if(currentX > targetX) currentX = targetX;
            }
        }

        if (targetY < startY)
        {
            if (currentY > targetY){
                currentY -= step;
                if(currentY < targetY) currentY = targetY;
            }
        }else{
            if (currentY < targetY){
                currentY += step;
                if(currentY > targetY) currentY = targetY;
            }
        }
    }
    public void setStart(int startX, int startY) {
        this.startX = startX;
        this.currentX = startX;
        this.startY = startY;
        this.currentY = startY;
    }
    public void bob(){
        if(!flipping) return;
        // Bobs at most once per flipDelay milliseconds. The first bob raises the card by bobAmount
        // and the next lowers it back.
        if(System.currentTimeMillis() < lastFlipTime + flipDelay) return;
        if(up) {
            currentY += bobAmount;
        }else {
            currentY -= bobAmount;
        }
        up = ! up;
        lastFlipTime = System.currentTimeMillis();
    }
    public void finish(){
        flipping = false;
        up = false;
        currentX = targetX;
        currentY = targetY;
    }
    public String toString(){
        return "card:" + card + "xto:" + targetX + ", yto:" + targetY + ", xcur:" + currentX + ", ycur:" + currentY;
    }
}
