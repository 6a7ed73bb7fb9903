/*
 * Rule that strips every non-digit from the string, then requires 01, one of 0, 1, 6, 7, 8 or 9,
 * three or four digits, and four more.
 */
package com.calledor.mentaldoctor.validate.impl;

import com.calledor.mentaldoctor.validate.IValidateRule;

public class ValidateRulePhoneNumber implements IValidateRule {

    private String value;

    public ValidateRulePhoneNumber(String value) {
        this.value = value;
    }

    @Override
    public boolean check() {
        boolean result;
        if (value == null) {
            result = false;
        } else {
            // The stripped string replaces the stored value, so "010-1234-5678" becomes
            // "01012345678", which passes.
            value = value.replaceAll("\\D", "");
            result = value.matches("(01[016789])(\\d{3,4})(\\d{4})");
        }
        return result;
    }
}
