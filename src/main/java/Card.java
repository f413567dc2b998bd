/**
 * Holds one card's suit, rank and a separate integer value, and builds its label once in the
 * constructor from a suit name and a rank name joined by a comma and ending in a newline; toString
 * returns that label.
 */
class Card {
    public byte suit; // 0=Пика, 1=Трефа, 2=Бубна, 3=Черва
    public byte rank; // 0=девятка ... 5=туз
    public int value;
    public String label;

    public Card(byte suit, byte rank, int value) {
        this.suit = suit;
        this.rank = rank;
        this.value = value;
        // Suit checks set the label first and rank checks then append to it, so suit 3 with rank 5
        // gives "Черва, туз" followed by a newline.
        if (suit == 0)
            label = "Пика";
        if (suit == 1)
            label = "Трефа";
        if (suit == 2)
            label = "Бубна";
        if (suit == 3)
            label = "Черва";
        if (rank == 0)
            label += ", девятка";
        if (rank == 1)
            label += ", десятка";
        if (rank == 2)
            label += ", валет";
        if (rank == 3)
            label += ", дама";
        if (rank == 4)
            label += ", король";
        if (rank == 5)
            label += ", туз";
        label += "\n";
    }

    public String toString() {
        return label;
    }
}
