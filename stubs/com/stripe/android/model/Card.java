package com.stripe.android.model;

import java.util.Calendar;

/**
 * Stand-in for the Stripe SDK's card (not served): the fields that the payment screen enters,
 * checked here on the device (number by brand and Luhn, expiry not past, CVC length by brand).
 */
public final class Card {
    private final String number;
    private final Integer expMonth;
    private final Integer expYear;
    private final String cvc;
    private final String addressZip;

    private Card(Builder builder) {
        number = builder.number;
        expMonth = builder.expMonth;
        expYear = builder.expYear;
        cvc = builder.cvc;
        addressZip = builder.addressZip;
    }

    public String getNumber() {
        return number;
    }

    public Integer getExpMonth() {
        return expMonth;
    }

    public Integer getExpYear() {
        return expYear;
    }

    public String getCvc() {
        return cvc;
    }

    public String getAddressZip() {
        return addressZip;
    }

    public boolean validateCVC() {
        return CardBrand.of(number).isValidCvc(cvc);
    }

    public boolean validateCard() {
        return CardBrand.of(number).isValidNumber(number) && isValidExpiry(expMonth, expYear) && validateCVC();
    }

    public PaymentMethodCreateParams toPaymentMethodsParams() {
        return new PaymentMethodCreateParams(this);
    }

    /** A month 1 to 12 of a four-digit year, this month or later. */
    public static boolean isValidExpiry(Integer month, Integer year) {
        if (month == null || year == null || month < 1 || month > 12) return false;
        Calendar now = Calendar.getInstance();
        int thisYear = now.get(Calendar.YEAR);
        return year > thisYear || year == thisYear && month >= now.get(Calendar.MONTH) + 1;
    }

    public static final class Builder {
        private final String number;
        private final Integer expMonth;
        private final Integer expYear;
        private final String cvc;
        private String addressZip;

        public Builder(String number, Integer expMonth, Integer expYear, String cvc) {
            this.number = number;
            this.expMonth = expMonth;
            this.expYear = expYear;
            this.cvc = cvc;
        }

        public Builder addressZip(String addressZip) {
            this.addressZip = addressZip;
            return this;
        }

        /** The zip check is the card network's answer; no network is asked here, so it is not kept. */
        public Builder addressZipCheck(String addressZipCheck) {
            return this;
        }

        public Card build() {
            return new Card(this);
        }
    }
}
