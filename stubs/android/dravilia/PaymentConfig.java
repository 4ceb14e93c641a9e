// Stand-in for the card payment SDK's client settings (not served): the called members only.
package dravilia;

import java.util.Locale;

public class PaymentConfig {
    public static class Builder {
        public Builder(String publicKey) {
        }

        public Builder setDebugEnabled(boolean enabled) {
            return this;
        }

        public Builder setLocale(Locale locale) {
            return this;
        }

        public PaymentConfig build() {
            return new PaymentConfig();
        }
    }
}
