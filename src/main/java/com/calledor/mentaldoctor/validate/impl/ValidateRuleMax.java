/*
 * Rule that passes when value is at most max; 5 against a max of 5 passes, and 6 fails.
 */
package com.calledor.mentaldoctor.validate.impl;

import com.calledor.mentaldoctor.validate.IValidateRule;

public class ValidateRuleMax implements IValidateRule {

    private int value;
    private int max;

    public ValidateRuleMax(int value, int max) {
        this.value = value;
        this.max = max;
    }

    @Override
    public boolean check() {
        return value <= max;
    }
}
