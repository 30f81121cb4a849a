/*
 * Stand-in for com.ywl5320.wlmedia.enums.WlTrackType (wlmedia player library, not served by any
 * registry): kind of track whose data goes to onDeEncryptData; the app only names the type, and
 * this stand-in decrypts nothing, so it has no constants.
 */
package com.ywl5320.wlmedia.enums;

public enum WlTrackType {
}
