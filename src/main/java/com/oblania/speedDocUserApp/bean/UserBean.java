/*
 * Public mutable data holder for one user's profile: numeric ids, the type and check status as
 * key/value pairs, and identity, contact and name strings. Nothing is validated, so whatever fills
 * the object sets the fields directly. toString prints every field for logging. The two nested
 * types have no toString of their own, so they print as default object identities.
 */
package com.oblania.speedDocUserApp.bean;

public final class UserBean {


    public int appUserId;
    public UserType userType;
    public int baseId;
    public UserCheckStatus userCheckStatus;
    public String headPortrait;
    public String realName;
    public String sex;
    public String age;
    public String identityNumber;
    public String adress;
    public String phone;
    public String qq;
    public String weixin;
    public String emergencyPhone;
    public String qrCode;
    public String nameInitial;
    public String username;

    /**
     * Same key/value shape as UserCheckStatus, kept as a separate type.
     */
    public static class UserType{
        public String key;
        public String value;
    }
    public static class UserCheckStatus{
        public String key;
        public String value;
    }

    @Override
    public String toString() {
        return "UserBean{" +
                "appUserId=" + appUserId +
                ", baseId=" + baseId +
                ", userType=" + userType +
                ", userCheckStatus=" + userCheckStatus +
                ", headPortrait='" + headPortrait + '\'' +
                ", realName='" + realName + '\'' +
                ", sex='" + sex + '\'' +
                ", age='" + age + '\'' +
                ", identityNumber='" + identityNumber + '\'' +
                ", adress='" + adress + '\'' +
                ", phone='" + phone + '\'' +
                ", qq='" + qq + '\'' +
                ", weixin='" + weixin + '\'' +
                ", emergencyPhone='" + emergencyPhone + '\'' +
                ", qrCode='" + qrCode + '\'' +
                ", nameInitial='" + nameInitial + '\'' +
                ", username='" + username + '\'' +
                '}';
    }
}
