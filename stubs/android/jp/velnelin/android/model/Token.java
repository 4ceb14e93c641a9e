// Stand-in for the card payment SDK's token (not served): the id that stands for the card.
package jp.velnelin.android.model;

public class Token {
    private final String id;

    public Token(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
