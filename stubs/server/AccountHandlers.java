package server;

import server.StandInServer.Fail;
import server.StandInServer.Raw;
import server.StandInServer.Req;
import server.Store.Booking;
import server.Store.Doctor;
import server.Store.User;

import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Map;

import static server.Store.kv;
import static server.Store.map;

/**
 * Part of the stand-in for the app's backend: account endpoints (SMS codes, register, login,
 * profiles, password and phone changes, agreement, version check, share page).
 */
final class AccountHandlers {

    private final StandInServer server;
    private final Store store;

    AccountHandlers(StandInServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register() {
        // SEND_CODE, GET_VERIFICATION_CODE, PASSWORD_CODE_URL: GET, the phone glued to the URL
        server.route("sms/code", r -> {
            server.sendCode(r.p("phone"));
            return "验证码已发送";
        });
        // PHONE_CODE_URL: GET +token, phone = the new number
        server.route("sms/phoneCode", r -> {
            User me = store.me(r);
            String phone = r.need("phone", "请输入手机号");
            User owner = store.userByPhone(phone);
            if (owner != null && owner != me) throw new Fail("该手机号已被注册");
            server.sendCode(phone);
            return "验证码已发送";
        });
        server.route("user/register", this::register);
        server.route("user/login", this::login);
        // USER_INFO (+token: own profile), and with baseId: RONG_USER_INFO, RONG_USER_INFO_URL, USER_INFO_URL
        server.route("user/info", this::info);
        server.route("user/update", this::update);
        // FORGET_PASSWORD, UPDATE_PASSWORD_URL
        server.route("user/resetPassword", this::resetPassword);
        server.route("user/updatePhone", this::updatePhone);
        server.route("agreement", r -> {
            String type = r.p("type") == null ? "patient" : r.p("type");
            if (!type.equals("patient")) throw new Fail("没有该类型的协议");
            return map("url", r.root() + "agreement/page?type=" + type);
        });
        server.route("agreement/page", r -> new Raw("text/html; charset=utf-8", store.agreementHtml));
        server.route("share", r -> new Raw("text/html; charset=utf-8", store.shareHtml));
        // CONFIGURE, CONFIGURE_URL
        server.route("configure", r -> {
            if (!"patientVersion".equals(r.p("configureType"))) throw new Fail("未知的配置类型");
            return map("configureType", "patientVersion", "version", store.version);
        });
    }

    private Object register(Req r) {
        String phone = r.need("username", "请输入手机号");
        String password = r.need("password", "请输入密码");
        String code = r.need("verificationCode", "请输入验证码");
        if (store.userByPhone(phone) != null) throw new Fail("该手机号已注册");
        if (password.length() < 6 || password.length() > 12) throw new Fail("密码长度为6-12位");
        server.checkCode(phone, code);
        return session(store.newUser(phone, password));
    }

    private Object login(Req r) {
        User u = store.userByPhone(r.need("username", "请输入手机号"));
        if (u == null) throw new Fail("该手机号未注册");
        if (!u.password.equals(r.p("password"))) throw new Fail("密码错误");
        return session(u);
    }

    /** A RegisterBean with a new token. */
    private Map<String, Object> session(User u) {
        return map("token", store.newToken(u), "baseId", String.valueOf(u.baseId), "rongyunToken", "rongyun-" + u.baseId);
    }

    private Object info(Req r) {
        String baseId = r.p("baseId");
        if (baseId == null) return userBean(store.me(r), r);
        for (User u : store.users.values())
            if (String.valueOf(u.baseId).equals(baseId.trim()))
                return map("baseId", u.baseId, "realName", u.realName, "headPortrait", r.url(u.headPortrait), "customColumn", "");
        for (Doctor d : store.doctors.values())
            if (String.valueOf(d.baseId).equals(baseId.trim()))
                return map("baseId", d.baseId, "realName", d.realName, "headPortrait", r.url(d.headPortrait), "customColumn", consulting(d));
        throw new Fail("用户不存在");
    }

    /** A doctor's customColumn: the baseId of the patient whose online consultation is on now, else "". */
    private String consulting(Doctor d) {
        LocalDateTime now = store.now();
        for (Booking b : store.bookings.values())
            if (b.doctorId == d.id && b.status.equals("success") && !b.type.equals("hospital")
                    && !now.isBefore(b.date.atTime(LocalTime.parse(b.start))) && now.isBefore(b.date.atTime(LocalTime.parse(b.end))))
                return String.valueOf(store.users.get(b.userId).baseId);
        return "";
    }

    private Object update(Req r) {
        User u = store.me(r);
        if (r.p("realName") != null) u.realName = r.p("realName").trim();
        if (r.p("sex") != null) {
            if (!r.p("sex").equals("0") && !r.p("sex").equals("1")) throw new Fail("性别不正确");
            u.sex = r.p("sex");
        }
        if (r.p("age") != null) u.age = r.p("age").trim();
        if (r.p("identityNumber") != null) u.identityNumber = r.p("identityNumber").trim();
        if (r.p("adress") != null) u.adress = r.p("adress").trim();
        if (r.p("weixin") != null) u.weixin = r.p("weixin").trim();
        if (r.p("qq") != null) u.qq = r.p("qq").trim();
        if (r.p("emergencyPhone") != null) u.emergencyPhone = r.p("emergencyPhone").trim();
        if (r.files.containsKey("avatar")) u.headPortrait = store.saveFile(r.files.get("avatar")).file;
        return userBean(u, r);
    }

    private Object resetPassword(Req r) {
        String phone = r.need("phone", "请输入手机号");
        String password = r.need("password", "请输入密码");
        String code = r.need("verificationCode", "请输入验证码");
        User u = store.userByPhone(phone);
        if (u == null) throw new Fail("该手机号未注册");
        if (password.length() < 6 || password.length() > 12) throw new Fail("密码长度为6-12位");
        server.checkCode(phone, code);
        u.password = password;
        return session(u);
    }

    private Object updatePhone(Req r) {
        User u = store.me(r);
        String phone = r.need("phone", "请输入手机号");
        String code = r.need("verificationCode", "请输入验证码");
        if (!u.password.equals(r.p("password"))) throw new Fail("密码错误");
        User owner = store.userByPhone(phone);
        if (owner != null && owner != u) throw new Fail("该手机号已被注册");
        server.checkCode(phone, code);
        u.phone = phone;
        return session(u);
    }

    /** A UserBean. It has no qrCode image URL: the app draws the QR code itself from the baseId. */
    static Map<String, Object> userBean(User u, Req r) {
        return map("appUserId", u.appUserId, "userType", kv("patient", "患者"), "baseId", u.baseId,
                "userCheckStatus", kv("pass", "已认证"), "headPortrait", r.url(u.headPortrait), "realName", u.realName,
                "sex", u.sex, "age", u.age, "identityNumber", u.identityNumber, "adress", u.adress, "phone", u.phone,
                "qq", u.qq, "weixin", u.weixin, "emergencyPhone", u.emergencyPhone,
                "nameInitial", u.nameInitial, "username", u.phone);
    }
}
