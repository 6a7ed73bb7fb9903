/*
 * Subclass of ValidateRuleRegex; passes when the whole non-null value matches regex.
 */
package com.calledor.mentaldoctor.validate.impl;

public class VRRegex extends ValidateRuleRegex {

    public VRRegex(String value, String regex) {
        super(value, regex);
    }
}
