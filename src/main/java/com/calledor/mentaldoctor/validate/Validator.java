/*
 * Checks validation sets in order and stops at the first that fails, returning true only when all
 * of them pass or none are given.
 */
package com.calledor.mentaldoctor.validate;

import java.util.List;

public class Validator {

    public static boolean validate(ValidateSet... sets) {
        boolean ret = true;

        for (ValidateSet set : sets) {
            IValidateRule rule = set.getRule();
            IValidateAction action = set.getAction();

            // A null rule fails the whole validation without running any action.
            if (rule == null) {
                ret = false;
                break;
            }

            boolean validateRet = rule.check();
            if (validateRet) continue;

            ret = false;
            // Only the first failing set's action runs; later sets are never checked.
            if (action != null) action.action();
            break;
        }

        return ret;
    }

    public static boolean validate(List<ValidateSet> setList) {
        ValidateSet[] sets = new ValidateSet[setList.size()];
        setList.toArray(sets);
        return validate(sets);
    }
}
