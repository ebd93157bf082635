/*
 * Callbacks PublicAlert fires around showing, closing, cancel and ok.
 */
package com.yh.infogo.app.util;

public interface PublicAlertListener {
    void showBefore();
    void dismiss();
    void cancel();
    void ok();
    void ok(String inputInfo);
}
