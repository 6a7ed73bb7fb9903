/*
 * Subclass of ValidateRuleBoolean; check returns the boolean given at construction.
 */
package com.calledor.mentaldoctor.validate.impl;

public class VRBoolean extends ValidateRuleBoolean {

    public VRBoolean(boolean value) {
        super(value);
    }
}
