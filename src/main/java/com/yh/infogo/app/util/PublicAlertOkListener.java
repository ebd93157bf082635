/*
 * Two ok callbacks, one carrying a string value.
 */
package com.yh.infogo.app.util;

public interface PublicAlertOkListener {
    void ok();
    void ok(String inputInfo);
}
