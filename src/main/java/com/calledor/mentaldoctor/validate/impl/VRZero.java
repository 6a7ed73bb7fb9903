/*
 * Subclass of ValidateRuleZero; passes for any value other than zero.
 */
package com.calledor.mentaldoctor.validate.impl;

public class VRZero extends ValidateRuleZero {

    public VRZero(int value) {
        super(value);
    }
}
