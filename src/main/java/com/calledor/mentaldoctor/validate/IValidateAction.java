/*
 * Callback that Validator runs when its set's rule fails.
 */
package com.calledor.mentaldoctor.validate;

public interface IValidateAction {
    void action();
}
