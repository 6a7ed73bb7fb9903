/*
 * Subclass of ValidateRuleEquals; passes only when both strings are non-null and equal.
 */
package com.calledor.mentaldoctor.validate.impl;

public class VREquals extends ValidateRuleEquals {

    public VREquals(String value1, String value2) {
        super(value1, value2);
    }
}
