// Stand-in for the card payment SDK's client (not served). Tokenizing is the payment service's
// work: here a token is given for well-formed card data (a number that passes the Luhn check, a
// month and a four-digit year not past, a 3 or 4 digit code and a name) and refused otherwise.
package dravilia;

import android.os.Handler;
import android.os.Looper;

import java.util.Calendar;
import java.util.UUID;

import jp.velnelin.android.model.Token;

public class PaymentClient {
    private static PaymentConfig config;

    public static void init(PaymentConfig paymentConfig) {
        config = paymentConfig;
    }

    public static TokenService getTokenService() {
        return new TokenService();
    }

    /** A call whose result reaches the callback on the main thread, unless it is cancelled first. */
    private static class Pending<T> implements Task<T> {
        private final T result;
        private final Throwable error;
        private boolean cancelled;

        Pending(T result, Throwable error) {
            this.result = result;
            this.error = error;
        }

        @Override
        public void enqueue(final Callback<T> callback) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (cancelled) {
                        return;
                    }
                    if (error == null) {
                        callback.onSuccess(result);
                    } else {
                        callback.onError(error);
                    }
                }
            });
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }

    public static class TokenService {
        public Task<Token> createToken(Card card) {
            if (config == null) {
                return new Pending<>(null, new IllegalStateException("not initialised"));
            }
            if (!wellFormed(card)) {
                return new Pending<>(null, new IllegalArgumentException("invalid card"));
            }
            return new Pending<>(new Token("tok_" + UUID.randomUUID().toString().replace("-", "")), null);
        }

        private static boolean wellFormed(Card card) {
            if (card.number == null || !card.number.matches("[0-9]{14,16}") || !card.expMonth.matches("0[1-9]|1[0-2]")
                    || !card.expYear.matches("[0-9]{4}") || card.cvc == null || !card.cvc.matches("[0-9]{3,4}")
                    || card.name == null || card.name.trim().isEmpty()) {
                return false;
            }
            Calendar now = Calendar.getInstance();
            int months = Integer.parseInt(card.expYear) * 12 + Integer.parseInt(card.expMonth);
            if (months < now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1) {
                return false;
            }
            int sum = 0;
            for (int i = 0; i < card.number.length(); i++) {
                int d = card.number.charAt(card.number.length() - 1 - i) - '0';
                sum += i % 2 == 1 ? (d * 2 > 9 ? d * 2 - 9 : d * 2) : d;
            }
            return sum % 10 == 0;
        }
    }
}
