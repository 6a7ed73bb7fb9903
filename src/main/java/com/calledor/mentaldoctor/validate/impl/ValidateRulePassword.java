/*
 * Rule that passes for a non-null string of at least six characters containing a letter, a digit
 * or one of the listed symbols.
 */
package com.calledor.mentaldoctor.validate.impl;

import com.calledor.mentaldoctor.validate.IValidateRule;

import java.util.regex.Pattern;

public class ValidateRulePassword implements IValidateRule {

    private String value;

    public ValidateRulePassword(String value) {
        this.value = value;
    }

    @Override
    public boolean check() {
        boolean result;
        if (value == null) {
            result = false;
        } else {
            // matches() needs the whole string to fit, so "abc12" with five characters fails and
            // "abc123" passes; "." never matches a line break.
            Pattern ptr = Pattern.compile("(?=.*[!@#$%^*+=-]|.*[a-zA-Z0-9]+).{6,}$" );
            result = ptr.matcher(value).matches();
        }
        return result;
    }
}
