/**
 * Holds a fixed 24-card deck that is built once in the constructor and reordered in place by
 * random swaps. The dealer reads the array slots by position after each shuffle, so array position
 * is the only order that matters. The same Card objects are reused for every deal.
 */
class CardDeck {
    /**
     * Always exactly 24 entries, because shuffle and toString hard-code that length.
     */
    public Card cards[] = new Card[24];
    public String text;

    CardDeck()
    {
        // Each group of four shares its second and third arguments while the first runs 0 to 3.
        // The second argument runs 0 to 5 across the six groups.
        cards[0] = new Card((byte) 0, (byte) 0, 0);
        cards[1] = new Card((byte) 1, (byte) 0, 0);
        cards[2] = new Card((byte) 2, (byte) 0, 0);
        cards[3] = new Card((byte) 3, (byte) 0, 0);

        cards[4] = new Card((byte) 0, (byte) 1, 10);
        cards[5] = new Card((byte) 1, (byte) 1, 10);
        cards[6] = new Card((byte) 2, (byte) 1, 10);
        cards[7] = new Card((byte) 3, (byte) 1, 10);

        cards[8] = new Card((byte) 0, (byte) 2, 2);
        cards[9] = new Card((byte) 1, (byte) 2, 2);
        cards[10] = new Card((byte) 2, (byte) 2, 2);
        cards[11] = new Card((byte) 3, (byte) 2, 2);

        cards[12] = new Card((byte) 0, (byte) 3, 3);
        cards[13] = new Card((byte) 1, (byte) 3, 3);
        cards[14] = new Card((byte) 2, (byte) 3, 3);
        cards[15] = new Card((byte) 3, (byte) 3, 3);

        cards[16] = new Card((byte) 0, (byte) 4, 4);
        cards[17] = new Card((byte) 1, (byte) 4, 4);
        cards[18] = new Card((byte) 2, (byte) 4, 4);
        cards[19] = new Card((byte) 3, (byte) 4, 4);

        cards[20] = new Card((byte) 0, (byte) 5, 11);
        cards[21] = new Card((byte) 1, (byte) 5, 11);
        cards[22] = new Card((byte) 2, (byte) 5, 11);
        cards[23] = new Card((byte) 3, (byte) 5, 11);
    }
    public void shuffle(){
        int i1 = 0;
        int i2 = 0;
        // Makes thirty swaps of two distinct random slots. The while loop redraws the second index
        // until it differs from the first.
        for(int i = 0; i < 30; i++){
            i1 = RandomUtil.nextNonNegative() % 24;
            i2 = RandomUtil.nextNonNegative() % 24;
            while(i2 == i1){
                i2 = RandomUtil.nextNonNegative() % 24;
                if(i2 != i1) break;
            }
            try {
                Card temp = cards[i2];
                cards[i2] = cards[i1];
                cards[i1] = temp;
            }catch(ArrayIndexOutOfBoundsException ex){
                System.out.println("i1:" + i1 + ", i2:" + i2);
            }
        }
    }
    public String toString(){
        // The result is also kept in the text field, and each call rebuilds it from an empty
        // string.
        text = "";
        for (int i = 0; i < 24; i++) {
            text += cards[i].toString();
        }
        return text;
    }
}
