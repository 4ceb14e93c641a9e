// Stand-in for the card payment SDK's card data (not served), in the order the app passes it.
package dravilia;

public class Card {
    final String number;
    final String expMonth;
    final String cvc;
    final String expYear;
    final String name;

    public Card(String number, String expMonth, String cvc, String expYear, String name, String tenant) {
        this.number = number;
        this.expMonth = expMonth;
        this.cvc = cvc;
        this.expYear = expYear;
        this.name = name;
    }
}
