package com.calledor.mentaldoctor.validate.impl;

import com.calledor.mentaldoctor.validate.IValidateRule;

public class ValidateRuleEmpty implements IValidateRule {

    private String value;

    public ValidateRuleEmpty(String value) {
        this.value = value;
    }

    @Override
    public boolean check() {
        // Passes for any non-empty text. Null and "" fail.
        return value != null && value.length() != 0;
    }
}
