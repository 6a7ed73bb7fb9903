/*
 * Validation action that shows its message as a short toast in the given context when a rule
 * fails.
 */
package com.calledor.mentaldoctor.validate.impl;

import android.content.Context;
import android.widget.Toast;

import com.calledor.mentaldoctor.validate.IValidateAction;

public class ValidateActionToast implements IValidateAction {

    private Context context = null;
    private String message = "";

    public ValidateActionToast(Context context, String message) {
        this.context = context;
        this.message = message;
    }

    @Override
    public void action() {
        // Builds a new toast on every call, so repeated failures show repeated toasts.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
