/*
 * Collects card fields through setters and turns them into a payment token. requestToken
 * initializes the payment client with the publishable key, builds a Card and enqueues an
 * asynchronous token request. On success the token id is stored and passed to the TokenListener;
 * on error a fixed Japanese message goes to the TokenErrorListener. The key and both listeners
 * must be set before the request, because the callbacks call the listeners without a null check.
 */
package app.payment.ui;

import java.util.Locale;

import jp.velnelin.android.model.Token;

import dravilia.Card;
import dravilia.PaymentClient;
import dravilia.PaymentConfig;
import dravilia.Task;
import com.android.volley.RequestQueue;

public class CardTokenizer {
    private TokenListener tokenListener;
    private TokenErrorListener errorListener;
    private String cardNumber;
    private String expiryMonth;
    private String securityCode;
    private String expiryYear;
    private String holderName;
    private String postalCode;
    private String token;
    private RequestQueue requestQueue;
    private String publishableKey;

    /**
     * Each field setter returns the value it stored.
     */
    public String setPostalCode(String postalCode) {
        this.postalCode = postalCode;
        return postalCode;
    }

    public String setExpiryMonth(String expiryMonth) {
        this.expiryMonth = expiryMonth;
        return expiryMonth;
    }

    public String setSecurityCode(String securityCode) {
        this.securityCode = securityCode;
        return securityCode;
    }

    public String setExpiryYear(String expiryYear) {
        this.expiryYear = expiryYear;
        return expiryYear;
    }

    public String setHolderName(String holderName) {
        this.holderName = holderName;
        return holderName;
    }

    public String setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
        return cardNumber;
    }

    public void requestToken() {
        // The client is initialized again on every request, with debug output off and a Japanese
        // locale.
        PaymentClient.init(
                new PaymentConfig.Builder(publishableKey)
                        .setDebugEnabled(false)
                        .setLocale(Locale.JAPAN)
                        .build());

        Card card = new Card(cardNumber, expiryMonth, securityCode,
                expiryYear, holderName, null);

        // The callback runs later; onSuccess receives an untyped result and casts it to Token.
        PaymentClient.getTokenService().createToken(card).enqueue(new Task.Callback() {
            public void onTokenCreated(Token token) {
                // The id is kept in the token field before the listener is told.
                CardTokenizer.this.token = token.getId();
                tokenListener.onToken(CardTokenizer.this.token);
            }

            @Override
            public void onSuccess(Object o) {
                onTokenCreated((Token) o);
            }

            @Override
            public void onError(Throwable throwable) {
                // The throwable is not passed on, so every failure yields the same message.
                errorListener.onError("予期せぬエラーによりカードの認証に失敗しました。");
            }
        });
    }

    public void setPublishableKey(String publishableKey) {
        this.publishableKey = publishableKey;
    }

    public void setErrorListener(TokenErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setTokenListener(TokenListener tokenListener) {
        this.tokenListener = tokenListener;
    }

    public void setRequestQueue(RequestQueue requestQueue) {
        this.requestQueue = requestQueue;
    }

    // Callback interfaces
    public interface TokenListener {
        void onToken(String token);
    }

    public interface TokenErrorListener {
        void onError(String errorMessage);
    }

}
