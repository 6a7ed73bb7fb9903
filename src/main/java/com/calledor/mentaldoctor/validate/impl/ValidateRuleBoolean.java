/*
 * Rule whose result is fixed at construction, so a precomputed condition can take part in
 * Validator.
 */
package com.calledor.mentaldoctor.validate.impl;

import com.calledor.mentaldoctor.validate.IValidateRule;

public class ValidateRuleBoolean implements IValidateRule {

    private boolean value;

    public ValidateRuleBoolean(boolean value) {
        this.value = value;
    }

    @Override
    public boolean check() {
        return value;
    }
}
