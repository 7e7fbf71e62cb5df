package com.oblania.speedDocUserApp.bean;

/**
 * JavaBean of Handle Collection Result
 */

public final class CollectionBean {
    /**
     * Carries only the msg string.
     */
    public String msg;
}
