/*
 * Rule that passes only when the given int equals the expected length exactly; 5 against 6 fails.
 */
package com.calledor.mentaldoctor.validate.impl;

import com.calledor.mentaldoctor.validate.IValidateRule;

public class ValidateRuleLength implements IValidateRule {

    private int value;
    private int length;

    public ValidateRuleLength(int value, int length) {
        this.value = value;
        this.length = length;
    }

    @Override
    public boolean check() {
        return value == length;
    }
}
