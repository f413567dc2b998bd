// Custom structure for holding information on removed cards.
class PickedCard {
    public Card card;
    public int index;
    public boolean selected;
    public String toString(){
        return card.toString();
    }
}
