package com.syvitia.sdk.payment.bean;

/**
 * Currencies the payment server prices items in.
 */
public class IGGCurrency {

    public enum Currency {
        USD("US$");

        private final String display;

        Currency(String display) {
            this.display = display;
        }

        /**
         * The text shown before an amount, e.g. "US$".
         */
        public String getDisplay() {
            return display;
        }
    }
}
