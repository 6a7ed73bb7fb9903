/*
 * Rule that passes for any nonzero int, positive or negative; only 0 fails.
 */
package com.calledor.mentaldoctor.validate.impl;

import com.calledor.mentaldoctor.validate.IValidateRule;

public class ValidateRuleZero implements IValidateRule {

    private int value;

    public ValidateRuleZero(int value) {
        this.value = value;
    }

    @Override
    public boolean check() {
        return value != 0;
    }
}
