/*
 * Rule that passes when a list's size falls within an inclusive range; a null list always fails.
 */
package com.calledor.mentaldoctor.validate.impl;

import com.calledor.mentaldoctor.validate.IValidateRule;

import java.util.List;

public class ValidateRuleListSize implements IValidateRule {

    private List list;
    private int min;
    private int max;

    public ValidateRuleListSize(List list, int min, int max) {
        this.list = list;
        this.min = min;
        this.max = max;
    }

    @Override
    public boolean check() {
        boolean result = false;
        if (list != null) {
            int size = list.size();
            // Both ends count: with min 1 and max 3, sizes 1 and 3 pass, while 0 and 4 fail.
            if (min <= size && size <= max) result = true;
        }
        return result;
    }
}
