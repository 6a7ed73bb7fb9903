/*
 * Subclass of ValidateRuleBetween that passes value, min and max unchanged to its parent
 * constructor.
 */
package com.calledor.mentaldoctor.validate.impl;

public class VRBetween extends ValidateRuleBetween {

    public VRBetween(int value, int min, int max) {
        super(value, min, max);
    }
}
