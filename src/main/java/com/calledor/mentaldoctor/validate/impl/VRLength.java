/*
 * Subclass of ValidateRuleLength; passes only when value equals length exactly.
 */
package com.calledor.mentaldoctor.validate.impl;

public class VRLength extends ValidateRuleLength {

    public VRLength(int value, int length) {
        super(value, length);
    }
}
