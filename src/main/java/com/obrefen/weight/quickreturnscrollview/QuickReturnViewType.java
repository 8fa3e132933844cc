/*
 * Lists the view layouts a quick-return scroll view can use.
 */
package com.obrefen.weight.quickreturnscrollview;

public enum QuickReturnViewType {
    HEADER,
    FOOTER,
    BOTH,
    GOOGLE_PLUS,
    TWITTER;
}
