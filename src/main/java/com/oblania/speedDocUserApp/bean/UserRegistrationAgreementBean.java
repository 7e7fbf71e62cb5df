/*
 * Holds a single url string in a public mutable field.
 */
package com.oblania.speedDocUserApp.bean;


public final class UserRegistrationAgreementBean {
    public String url;
}
