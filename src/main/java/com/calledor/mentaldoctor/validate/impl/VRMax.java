/*
 * Subclass of ValidateRuleMax; passes when value is at most max.
 */
package com.calledor.mentaldoctor.validate.impl;

public class VRMax extends ValidateRuleMax {

    public VRMax(int value, int max) {
        super(value, max);
    }
}
