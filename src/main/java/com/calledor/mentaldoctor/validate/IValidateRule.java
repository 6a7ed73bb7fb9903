/*
 * Check whose false result makes Validator stop and run the paired action.
 */
package com.calledor.mentaldoctor.validate;

public interface IValidateRule {
    boolean check();
}
