/*
 * An empty public class in com.norbenor.ui with no members.
 */
package com.norbenor.ui;

public class PuPlayerActivity$21_$$ExternalSynthetic0 {
}
