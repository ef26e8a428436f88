package com.stripe.android.model;

import java.util.regex.Pattern;

/**
 * Stand-in for the Stripe SDK's card brands (not served): each brand's leading digits, number
 * length (none for an unknown brand, whose numbers are refused) and CVC length, and an icon (a
 * framework placeholder: a lock for a known brand, a question mark otherwise).
 */
public enum CardBrand {
    Visa("4", 16, 3),
    MasterCard("5[1-5]|2[2-7]", 16, 3),
    AmericanExpress("3[47]", 15, 4),
    DinersClub("3(0[0-5]|[689])", 14, 3),
    JCB("35", 16, 3),
    Discover("6(011|5|4[4-9])", 16, 3),
    UnionPay("62", 16, 3),
    Unknown("", 0, 3);

    public final int icon;
    private final Pattern prefix;
    private final int length;
    private final int cvcLength;

    CardBrand(String prefix, int length, int cvcLength) {
        this.prefix = Pattern.compile(prefix);
        this.length = length;
        this.cvcLength = cvcLength;
        this.icon = prefix.isEmpty() ? android.R.drawable.ic_menu_help : android.R.drawable.ic_secure;
    }

    /** The brand of a number, spaces and dashes aside. */
    public static CardBrand of(String number) {
        String digits = number == null ? "" : number.replaceAll("[ -]", "");
        for (CardBrand brand : values()) {
            if (brand.prefix.matcher(digits).lookingAt()) return brand;
        }
        return Unknown;
    }

    /** The brand's length of digits and a right Luhn check digit. */
    public boolean isValidNumber(String number) {
        String digits = number == null ? "" : number.replaceAll("[ -]", "");
        if (digits.length() != length || !digits.matches("\\d+")) return false;
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int digit = digits.charAt(digits.length() - 1 - i) - '0';
            if (i % 2 == 1) digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            sum += digit;
        }
        return sum % 10 == 0;
    }

    public boolean isValidCvc(String cvc) {
        return cvc != null && cvc.trim().length() == cvcLength && cvc.trim().matches("\\d+");
    }
}
