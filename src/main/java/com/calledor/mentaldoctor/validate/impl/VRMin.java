/*
 * Subclass of ValidateRuleMin; passes when value is at least min.
 */
package com.calledor.mentaldoctor.validate.impl;

public class VRMin extends ValidateRuleMin {

    public VRMin(int value, int min) {
        super(value, min);
    }
}
