/*
 * Subclass of ValidateRulePhoneNumber; checks the string's digits against an 01-prefixed pattern.
 */
package com.calledor.mentaldoctor.validate.impl;

public class VRPhoneNumber extends ValidateRulePhoneNumber {

    public VRPhoneNumber(String value) {
        super(value);
    }
}
