/*
 * Subclass of ValidateRuleListSize; passes for a non-null list sized min to max inclusive.
 */
package com.calledor.mentaldoctor.validate.impl;

import java.util.List;

public class VRListSize extends ValidateRuleListSize {

    public VRListSize(List list, int min, int max) {
        super(list, min, max);
    }
}
