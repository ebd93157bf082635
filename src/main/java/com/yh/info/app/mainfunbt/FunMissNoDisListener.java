/*
 * Declares an empty interface with no methods, fields or constants.
 */
package com.yh.info.app.mainfunbt;

public interface FunMissNoDisListener {
}
