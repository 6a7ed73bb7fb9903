/*
 * Subclass of ValidateSet that adds nothing; its factory and constructor forward the rule and
 * action unchanged.
 */
package com.calledor.mentaldoctor.validate;

public class VS extends ValidateSet {

    public static VS create(IValidateRule rule, IValidateAction action) {
        return new VS( rule, action);
    }

    public VS(IValidateRule rule, IValidateAction action) {
        super( rule, action);
    }
}
