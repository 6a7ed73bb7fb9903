/*
 * Rule that passes when a non-null value matches a caller-supplied pattern across the whole
 * string.
 */
package com.calledor.mentaldoctor.validate.impl;

import com.calledor.mentaldoctor.validate.IValidateRule;

import java.util.regex.Pattern;

public class ValidateRuleRegex implements IValidateRule {

    private String value;
    private String regex;

    public ValidateRuleRegex(String value, String regex) {
        this.value = value;
        this.regex = regex;
    }

    @Override
    public boolean check() {
        boolean result;
        if (value == null) {
            result = false;
        } else {
            // The pattern is compiled on every check, and regex must be valid and non-null or
            // Pattern.compile throws.
            Pattern ptr = Pattern.compile(regex);
            // matches() anchors both ends, so the pattern \d+ fails on "12a".
            result = ptr.matcher(value).matches();
        }
        return result;
    }
}
