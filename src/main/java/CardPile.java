/*
 * Wraps a Vector of Card objects as one player's hand. The hand is filled from an array, grown one
 * card at a time, and shrunk by removing a card by index or at random. Removal returns the card,
 * and drawRandomCard also returns the card's former index in a PickedCard. sortCards orders the
 * hand in place by suit and then value, using isCardLess and swapCards.
 */
import java.util.Vector;

// This class tries to encapsulate player deck management.
class CardPile {
    public Vector cards = new Vector(20);
    /**
     * Replaces the whole pile with the first count entries of the array. A count larger than the
     * array length throws ArrayIndexOutOfBoundsException.
     */
    public void setCards(Card[] cards, int count)
    {
        clear();
        for (int i = 0; i < count; i++) {
            this.cards.addElement(cards[i]);
        }
    }
    public void addCard(Card card){
        this.cards.addElement(card);
    }
    public void clear()
    {
        cards.removeAllElements();
    }
    public Card cardAt(int index){
        return (Card) cards.elementAt(index);
    }
    public void swapCards(int oneIndex, int twoIndex)
    {
        Card temp = cardAt(twoIndex);
        cards.setElementAt(cardAt(oneIndex), twoIndex);
        cards.setElementAt(temp, oneIndex);
    }
    // Picks a random card and removes it from the pile.
    public PickedCard drawRandomCard(){
        // On an empty pile the modulo divides by zero and throws ArithmeticException.
        int index = RandomUtil.nextNonNegative() % cards.size();
        PickedCard card = new PickedCard();
        card.card = (Card) cards.elementAt(index);
        card.index = index;
        cards.removeElementAt(index);
        cards.trimToSize();
        return card;
    }
    public Card removeCardAt(int index){
        Card temp = (Card) cards.elementAt(index);
        cards.removeElementAt(index);
        cards.trimToSize();
        return temp;
    }
    public int size(){
        cards.trimToSize();
        return cards.size();
    }
    // True if card1 is less than card2
    static boolean isCardLess(Card card1, Card card2)
    {
        if(card1.suit < card2.suit) return true;
        if(card1.suit != card2.suit) return false;
        return card1.value < card2.value;
    }
    /**
     * Uses selection sort: each pass finds the least remaining card and swaps it into position i.
     * For example, suit and value pairs (1,2), (0,5), (1,0) become (0,5), (1,0), (1,2). Passing
     * false leaves the pile unchanged.
     */
    public void sortCards(boolean ascending){
        if(ascending)
        {
            for(int i = 0; i < size() - 1; i++)
            {
                int iLess = i;
                for(int j = i + 1; j < size(); j++)
                {
                    if(isCardLess(cardAt(j), cardAt(iLess))) iLess = j;
                }
                swapCards(i, iLess);
            }
        }
    }
    public String toString()
    {
        String res = "";
        for (int i = 0; i < size(); i++) {
            res += cardAt(i).toString();
        }
        return res;
    }
}
