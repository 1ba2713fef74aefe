/*
 * Validates a card number with the Luhn checksum; the number is fixed at construction and check()
 * can run any number of times.
 */
package com.rentavan.meishikuaidian.utils;

/**
 * @FileName CardLuhn.java
 * @Description 银行卡号Luhn校验
 */
public class CardLuhn {

    private final String cardNumber;

    public CardLuhn(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    /**
     * 从右往左，偶数位乘2（大于9减9），各位之和能被10整除即合法
     */
    public boolean check() {
        // Null, single-digit or any non-digit input, spaces and dashes included, fails.
        if (cardNumber == null || !cardNumber.matches("\\d{2,}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < cardNumber.length(); i++) {
            int digit = cardNumber.charAt(cardNumber.length() - 1 - i) - '0';
            // Example: 79927398713 sums to 70 and passes.
            if (i % 2 == 1) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }
}
