/*
 * Reply envelope that JsonUtils.parseResult fills: two strings plus a payload of type T.
 */
package com.oblania.speedDocUserApp.bean;

public final class Result<T> {

    public String reCode;
    public String codeTxt;
    public T data;
}
