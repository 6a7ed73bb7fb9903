/*
 * Callback that hands an int touch action to its implementer.
 */
package com.calledor.mentaldoctor.widget;

public interface ResponseOnTouch {
    public void onTouchResponse(int action);
}
