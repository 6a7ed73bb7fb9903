/*
 * Subclass of ValidateRulePassword; passes for non-null strings of six or more characters.
 */
package com.calledor.mentaldoctor.validate.impl;

public class VRPassword extends ValidateRulePassword {

    public VRPassword(String value) {
        super(value);
    }
}
