/*
 * Pairs a type string with a CharSequence, which, unlike a String, can carry styled spans.
 */
package com.oblania.speedDocUserApp.bean;

public final class ReserveTypeBean {
    public String type;
    public CharSequence charSequence;
}
