/*
 * Rule that passes when a non-null string matches a simple address pattern across the whole
 * string.
 */
package com.calledor.mentaldoctor.validate.impl;

import com.calledor.mentaldoctor.validate.IValidateRule;

import java.util.regex.Pattern;

public class ValidateRuleEmail implements IValidateRule {

    private String value;

    public ValidateRuleEmail(String value) {
        this.value = value;
    }

    @Override
    public boolean check() {
        boolean result;
        if (value == null) {
            result = false;
        } else {
            Pattern ptr = Pattern.compile("[\\w\\-\\.]+@[\\w\\-]+(\\.[\\w\\-]+)+" );
            result = ptr.matcher(value).matches();
        }
        return result;
    }
}
