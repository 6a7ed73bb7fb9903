package com.calledor.mentaldoctor.validate.impl;

import com.calledor.mentaldoctor.validate.IValidateRule;

public class ValidateRuleBetween implements IValidateRule {

    private int value;
    private int min;
    private int max;

    public ValidateRuleBetween(int value, int min, int max) {
        this.value = value;
        this.min = min;
        this.max = max;
    }

    @Override
    public boolean check() {
        // Both bounds are inclusive, so min 1, max 3 accepts 1 to 3.
        return min <= value && value <= max;
    }
}
