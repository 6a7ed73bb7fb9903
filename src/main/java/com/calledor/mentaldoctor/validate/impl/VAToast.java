/*
 * Subclass of ValidateActionToast forwarding context and message, so a failure shows a short
 * toast.
 */
package com.calledor.mentaldoctor.validate.impl;

import android.content.Context;

public class VAToast extends ValidateActionToast {

    public VAToast(Context context, String message) {
        super(context, message);
    }
}
