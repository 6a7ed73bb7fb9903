/*
 * Pairs a rule with the action Validator runs when that rule fails; both can be replaced after
 * construction.
 */
package com.calledor.mentaldoctor.validate;

public class ValidateSet {

    /**
     * A null rule makes Validator fail the set without calling the action.
     */
    private IValidateRule rule = null;
    /**
     * A null action means a failing rule returns false silently.
     */
    private IValidateAction action = null;

    public static ValidateSet create(IValidateRule rule, IValidateAction action) {
        return new ValidateSet(rule, action);
    }

    public ValidateSet(IValidateRule rule, IValidateAction action) {
        this.rule = rule;
        this.action = action;
    }

    public IValidateRule getRule() {
        return rule;
    }

    public void setRule(IValidateRule rule) {
        this.rule = rule;
    }

    public IValidateAction getAction() {
        return action;
    }

    public void setAction(IValidateAction action) {
        this.action = action;
    }
}
