/*
 * Rule that compares two strings with equals and fails if either is null.
 */
package com.calledor.mentaldoctor.validate.impl;

import com.calledor.mentaldoctor.validate.IValidateRule;

public class ValidateRuleEquals implements IValidateRule {

    private String value1;
    private String value2;

    public ValidateRuleEquals(String value1, String value2) {
        this.value1 = value1;
        this.value2 = value2;
    }

    @Override
    public boolean check() {
        boolean result;
        // Null is checked first, so two nulls fail rather than count as equal.
        if (value1 == null || value2 == null) {
            result = false;
        } else {
            result = value1.equals(value2);
        }
        return result;
    }
}
