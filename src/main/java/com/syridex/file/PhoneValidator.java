/*
 * matches tests the whole string, so surrounding spaces, a country prefix or a twelfth digit all
 * fail, and null gives false.
 */
package com.syridex.file;

/**
 * Checks a mainland mobile number: 11 digits starting with 13 to 19.
 */
public class PhoneValidator {

    public static boolean isValid(String phone) {
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }
}
