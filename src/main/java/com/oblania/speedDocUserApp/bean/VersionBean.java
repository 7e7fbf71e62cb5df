/*
 * Holds two integers, version and versionCode, as public mutable fields.
 */
package com.oblania.speedDocUserApp.bean;

public class VersionBean {

   public int version;
   public int versionCode;
}
