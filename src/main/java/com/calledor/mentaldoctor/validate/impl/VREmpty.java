/*
 * Subclass of ValidateRuleEmpty that passes its single string argument unchanged to its parent.
 */
package com.calledor.mentaldoctor.validate.impl;

public class VREmpty extends ValidateRuleEmpty {

    public VREmpty(String value) {
        super(value);
    }
}
