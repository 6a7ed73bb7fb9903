/*
 * Rule that passes when value is at least min; 5 against a min of 5 passes, and 4 fails.
 */
package com.calledor.mentaldoctor.validate.impl;

import com.calledor.mentaldoctor.validate.IValidateRule;

public class ValidateRuleMin implements IValidateRule {

    private int value;
    private int min;

    public ValidateRuleMin(int value, int min) {
        this.value = value;
        this.min = min;
    }

    @Override
    public boolean check() {
        return value >= min;
    }
}
