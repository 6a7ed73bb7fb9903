/*
 * Subclass of ValidateRuleEmail that forwards the string to be matched as an email.
 */
package com.calledor.mentaldoctor.validate.impl;

public class VREmail extends ValidateRuleEmail {

    public VREmail(String value) {
        super(value);
    }
}
