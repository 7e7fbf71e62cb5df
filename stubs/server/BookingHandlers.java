package server;

import server.StandInServer.Fail;
import server.StandInServer.Raw;
import server.StandInServer.Req;
import server.Store.Booking;
import server.Store.Card;
import server.Store.Department;
import server.Store.DiagnosisPart;
import server.Store.Doctor;
import server.Store.DoctorCollection;
import server.Store.Hospital;
import server.Store.Level;
import server.Store.Notice;
import server.Store.Order;
import server.Store.Report;
import server.Store.Slot;
import server.Store.User;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static server.Store.kv;
import static server.Store.map;

/**
 * Part of the stand-in for the app's backend: hospitals, departments, doctors and their calendars,
 * time slots, orders and payment, bookings, diagnoses, reports to doctors, referrals and visit cards.
 */
final class BookingHandlers {

    private final StandInServer server;
    private final Store store;

    BookingHandlers(StandInServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register() {
        server.listRoute("hospital/list", this::hospitals);
        server.listRoute("hospitalCard/list", this::cards);
        server.route("hospitalCard/save", this::saveCard);
        server.route("hospitalCard/delete", this::deleteCards);
        server.listRoute("department/levelList", r -> departments(r, 0));
        server.listRoute("department/childList", r -> departments(r, r.i("pid", 0)));
        server.listRoute("department/hotList", this::hotDepartments);
        server.listRoute("doctor/levels", r -> {
            List<Object> rows = new ArrayList<>();
            for (Level l : store.levels)
                rows.add(map("id", l.id, "pid", 0, "name", l.name, "createTime", "", "updateTime", "", "isDisable", 0));
            return rows;
        });
        // DOCTOR_LIST, DOCTOR_LIST_URL
        server.listRoute("doctor/list", this::doctors);
        server.route("doctor/details", this::doctorDetails);
        server.route("doctor/collect", this::collectDoctor);
        server.listRoute("doctor/collectionList", this::collectedDoctors);
        server.listRoute("doctor/referralList", this::referralDoctors);
        server.listRoute("doctor/times", this::times);
        server.route("reserve/createOrder", this::createOrder);
        // BOOKING_LIST, BOOKING_LIST_URL
        server.listRoute("reserve/list", this::bookings);
        server.route("reserve/details", this::bookingDetails);
        server.route("reserve/diagnosis", this::diagnosis);
        server.route("order/pay", this::pay);
        server.route("order/notify", this::payNotify);
        server.listRoute("order/paymentList", this::payments);
        server.route("report/toDoctor", this::reportToDoctor);
        server.route("report/failedDetails", this::reportFailed);
    }

    private Doctor doctor(int id) {
        Doctor d = store.doctors.get(id);
        if (d == null) throw new Fail("医生不存在");
        return d;
    }

    // ---------------------------------------------------------------- hospitals, cards, departments

    private Map<String, Object> hospitalRow(Hospital h, Req r) {
        return map("id", h.id, "hospitalId", h.id, "name", h.name, "hospitalName", h.name, "icon", r.url(h.icon),
                "level", h.level, "brief", h.brief);
    }

    private Object hospitals(Req r) {
        String keyWord = r.p("keyWord") == null ? "" : r.p("keyWord").trim();
        List<Object> rows = new ArrayList<>();
        for (Hospital h : store.hospitals.values())
            if (h.name.contains(keyWord)) rows.add(hospitalRow(h, r));
        return Store.page(rows, r);
    }

    private Object cards(Req r) {
        User me = store.me(r);
        List<Object> rows = new ArrayList<>();
        for (Card c : store.cards.values()) {
            if (c.userId != me.appUserId) continue;
            Map<String, Object> row = hospitalRow(store.hospitals.get(c.hospitalId), r);
            row.put("id", c.id);
            row.put("appUserId", me.appUserId);
            row.put("cardNo", c.cardNo);
            row.put("realName", me.realName);
            row.put("identityNumber", me.identityNumber);
            rows.add(row);
        }
        return Store.page(rows, r);
    }

    /** Adds a visit card (hospitalId, cardNo) or, with id, changes one. */
    private Object saveCard(Req r) {
        User me = store.me(r);
        String cardNo = r.need("cardNo", "请输入就诊卡号");
        int id = r.i("id", 0);
        if (id > 0) {
            Card c = store.cards.get(id);
            if (c == null || c.userId != me.appUserId) throw new Fail("就诊卡不存在");
            c.cardNo = cardNo;
            return "修改成功";
        }
        Hospital h = store.hospitals.get(r.i("hospitalId", -1));
        if (h == null) throw new Fail("请选择医院");
        for (Card c : store.cards.values())
            if (c.userId == me.appUserId && c.hospitalId == h.id) throw new Fail("该医院的就诊卡已添加");
        Card c = new Card();
        c.id = store.next();
        c.userId = me.appUserId;
        c.hospitalId = h.id;
        c.cardNo = cardNo;
        store.cards.put(c.id, c);
        return "添加成功";
    }

    private Object deleteCards(Req r) {
        User me = store.me(r);
        int deleted = 0;
        for (String id : r.need("ids", "请选择要删除的就诊卡").split(",")) {
            Card c = store.cards.get(parseId(id));
            if (c != null && c.userId == me.appUserId) {
                store.cards.remove(c.id);
                deleted++;
            }
        }
        if (deleted == 0) throw new Fail("就诊卡不存在");
        return "删除成功";
    }

    static int parseId(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            throw new Fail("参数格式错误");
        }
    }

    private Object departments(Req r, int pid) {
        if (pid != 0 && !store.departments.containsKey(pid)) throw new Fail("科室不存在");
        List<Object> rows = new ArrayList<>();
        for (Department d : store.departments.values())
            if (d.pid == pid) rows.add(map("departmentId", d.id, "name", d.name, "brief", d.brief, "pid", d.pid));
        return Store.page(rows, r);
    }

    private Object hotDepartments(Req r) {
        List<Object> rows = new ArrayList<>();
        for (Department d : store.departments.values())
            if (d.hot) rows.add(map("departmentId", d.id, "name", d.name, "img", r.url(d.img), "brief", d.brief, "pid", d.pid));
        return Store.page(rows, r);
    }

    // ---------------------------------------------------------------- doctors

    private Object doctors(Req r) {
        String search = r.p("search") == null ? null : r.p("search").trim();
        int departmentId = r.i("departmentId", -1);
        int levelId = r.i("professionTitleId", 0);
        LocalDate from = Store.parseDate(r.p("startTime"));
        LocalDate to = Store.parseDate(r.p("endTime"));
        List<Doctor> found = new ArrayList<>();
        for (Doctor d : store.doctors.values()) {
            Department dept = store.departments.get(d.departmentId);
            Hospital h = store.hospitals.get(d.hospitalId);
            if (search != null && !(d.realName.contains(search) || d.specialty.contains(search)
                    || dept.name.contains(search) || h.name.contains(search))) continue;
            if (search == null && departmentId > 0 && d.departmentId != departmentId && dept.pid != departmentId) continue;
            if (levelId > 0 && d.levelId != levelId) continue;
            if (from != null && to != null && !store.hasFreeSlot(d, from, to)) continue;
            found.add(d);
        }
        if ("asc".equals(r.p("sort")) || "desc".equals(r.p("sort"))) {
            found.sort(Comparator.comparing((Doctor d) -> d.nameInitial).thenComparing(d -> d.realName));
            if ("desc".equals(r.p("sort"))) Collections.reverse(found);
        }
        List<Object> rows = new ArrayList<>();
        for (Doctor d : found) rows.add(store.doctorRow(d, r, from, to));
        return Store.page(rows, r);
    }

    private Object doctorDetails(Req r) {
        User me = store.me(r);
        Doctor d = doctor(r.i("doctorId", -1));
        LocalDate month = Store.parseDate(r.p("nowDay"));
        if (month == null) throw new Fail("日期格式错误");
        month = month.withDayOfMonth(1);
        List<Object> days = new ArrayList<>();
        for (LocalDate day = month; day.getMonth() == month.getMonth(); day = day.plusDays(1)) {
            boolean stop = d.stopDates.contains(day);
            int hospital = 0, network = 0, networkFree = 0;
            boolean scheduled = false;
            for (Slot s : store.slots.values()) {
                if (s.doctorId != d.id || !s.date.equals(day)) continue;
                scheduled = true;
                if (!store.open(s)) continue;
                hospital += s.hospital;
                network += s.network;
                networkFree += s.networkFree;
            }
            if (scheduled || stop)
                days.add(map("day", day.getDayOfMonth(), "hospitalNum", hospital, "netFeeNum", network,
                        "netFreeNum", networkFree, "isStop", stop));
        }
        String next = "";
        for (Booking b : store.bookings.values())
            if (b.userId == me.appUserId && b.doctorId == d.id && Store.active(b.status) && !b.date.isBefore(store.today())
                    && (next.isEmpty() || b.date.format(Store.DATE).compareTo(next) < 0))
                next = b.date.format(Store.DATE);
        Map<String, Object> m = store.doctorView(d, r);
        m.put("userCheckStatus", kv("pass", "已认证"));
        m.put("intro", d.intro);
        m.put("nextReserveDate", next);
        m.put("isCollect", store.collected(me, d));
        m.put("isReport", store.reported(me, d));
        m.put("days", days);
        return m;
    }

    private Object collectDoctor(Req r) {
        User me = store.me(r);
        Doctor d = doctor(r.i("doctorId", -1));
        for (DoctorCollection c : store.doctorCollections)
            if (c.userId == me.appUserId && c.doctorId == d.id) {
                store.doctorCollections.remove(c);
                return map("msg", "cancel");
            }
        DoctorCollection c = new DoctorCollection();
        c.userId = me.appUserId;
        c.doctorId = d.id;
        c.createTime = store.now();
        store.doctorCollections.add(c);
        return map("msg", "collect");
    }

    private Object collectedDoctors(Req r) {
        User me = store.me(r);
        List<DoctorCollection> mine = new ArrayList<>();
        for (DoctorCollection c : store.doctorCollections)
            if (c.userId == me.appUserId) mine.add(c);
        mine.sort(Comparator.comparing((DoctorCollection c) -> c.createTime).reversed());
        List<Object> rows = new ArrayList<>();
        for (DoctorCollection c : mine) rows.add(store.doctorRow(store.doctors.get(c.doctorId), r, null, null));
        return Store.page(rows, r);
    }

    /** The doctors the user's visit (referral) notices refer to, newest first. */
    private Object referralDoctors(Req r) {
        User me = store.me(r);
        List<Notice> visits = new ArrayList<>();
        for (Notice n : store.notices.values())
            if (n.userId == me.appUserId && n.type.equals("visit")) visits.add(n);
        visits.sort(Comparator.comparing((Notice n) -> n.createTime).reversed());
        Set<Integer> ids = new LinkedHashSet<>();
        for (Notice n : visits) ids.add(n.doctorId);
        List<Object> rows = new ArrayList<>();
        for (int id : ids) rows.add(store.doctorRow(store.doctors.get(id), r, null, null));
        return Store.page(rows, r);
    }

    private Object times(Req r) {
        Doctor d = doctor(r.i("doctorId", -1));
        LocalDate day = Store.parseDate(r.p("day"));
        if (day == null) throw new Fail("日期格式错误");
        List<Slot> found = new ArrayList<>();
        for (Slot s : store.slots.values())
            if (s.doctorId == d.id && s.date.equals(day) && (s.stop || store.open(s))) found.add(s);
        found.sort(Comparator.comparing((Slot s) -> s.start));
        List<Object> rows = new ArrayList<>();
        for (Slot s : found) {
            String created = s.createTime.format(Store.DATE_TIME);
            rows.add(map("id", s.id, "freeAddNum", s.stop ? 0 : s.networkFree, "feeAddNum", s.stop ? 0 : s.network,
                    "addFee", d.addFee, "addNumLimit", s.stop ? 0 : s.hospital, "day", s.date.format(Store.DATE),
                    "scheduleDayStatus", s.stop ? kv("stop", "停诊") : kv("open", "开放"),
                    "scheduleTimeType", kv(Store.TIME_TYPE, s.timeType), "startTime", s.start, "endTime", s.end,
                    "fee", d.fee, "address", store.hospitals.get(d.hospitalId).name + d.address,
                    "isDisable", 0, "isDelete", 0, "createTime", created, "updateTime", created));
        }
        return rows;
    }

    // ---------------------------------------------------------------- orders and payment

    private Object createOrder(Req r) {
        User me = store.me(r);
        Slot s = store.slots.get(r.i("scheduleId", -1));
        if (s == null) throw new Fail("该时段不存在");
        String type = r.p("reserveType");
        if (!Store.RESERVE_TYPE.containsKey(type)) throw new Fail("请选择预约类型");
        if (!s.date.equals(Store.parseDate(r.p("reserveStartTime")))) throw new Fail("预约日期与排班不符");
        if (s.stop) throw new Fail("医生该日停诊，请选择其他日期");
        if (!store.open(s)) throw new Fail("该时段已过，请选择其他时段");
        for (Booking b : store.bookings.values())
            if (b.userId == me.appUserId && b.slotId == s.id && Store.active(b.status)) throw new Fail("您已预约该时段");
        if (Store.left(s, type) <= 0) throw new Fail("该时段已约满，请选择其他时段");
        Store.take(s, type);
        Doctor d = store.doctors.get(s.doctorId);
        Booking b = new Booking();
        b.id = store.next();
        b.userId = me.appUserId;
        b.doctorId = d.id;
        b.slotId = s.id;
        b.date = s.date;
        b.start = s.start;
        b.end = s.end;
        b.timeType = s.timeType;
        b.type = type;
        b.status = "topay";
        b.fee = Store.feeOf(d, type);
        b.voices = new ArrayList<>();
        Order o = new Order();
        o.id = store.next();
        o.userId = me.appUserId;
        o.bookingId = b.id;
        o.money = b.fee;
        o.serialNumber = "SD" + store.now().format(Store.STAMP) + o.id;
        o.status = "topay";
        o.updateTime = store.now();
        b.orderId = o.id;
        store.bookings.put(b.id, b);
        store.orders.put(o.id, o);
        return map("id", b.id, "orderId", o.id);
    }

    private Object pay(Req r) {
        User me = store.me(r);
        Order o = store.orders.get(r.i("orderId", -1));
        if (o == null || o.userId != me.appUserId) throw new Fail("订单不存在");
        if (!o.status.equals("topay")) throw new Fail("该订单无需支付");
        String payType = r.p("payType");
        if ("alipay".equals(payType))
            return map("serialNumber", o.serialNumber, "orderManId", me.appUserId, "orderManName", me.realName,
                    "resourceId", o.bookingId, "orderType", kv("reserve", "预约挂号"), "orderStatus", kv("topay", "待支付"),
                    "money", o.money, "syncUrl", "", "asyncUrl", "/order/notify");
        if ("wechat".equals(payType))
            return map("appid", "wx-stand-in", "partnerid", "1900000109", "prepayId", "wx" + o.serialNumber,
                    "nonceStr", Integer.toHexString(o.serialNumber.hashCode()), "timeStamp",
                    String.valueOf(store.now().atZone(store.clock.getZone()).toEpochSecond()),
                    "sign", Integer.toHexString((o.serialNumber + o.money).hashCode()).toUpperCase(), "packageValue", "Sign=WXPay");
        throw new Fail("不支持的支付方式");
    }

    /** The payment provider's notification (asyncUrl): out_trade_no = the order's serialNumber. */
    private Object payNotify(Req r) {
        String serial = r.p("out_trade_no");
        for (Order o : store.orders.values()) {
            if (!o.serialNumber.equals(serial)) continue;
            if (o.status.equals("topay")) {
                Booking b = store.bookings.get(o.bookingId);
                Doctor d = store.doctors.get(b.doctorId);
                o.status = "success";
                o.updateTime = store.now();
                b.status = "success";
                Notice paid = store.addNotice(b.userId, "feeSuccess", d.id, "缴费成功",
                        "您已成功支付" + d.realName + "医生的" + Store.RESERVE_TYPE.get(b.type) + "费用 " + o.money + " 元。");
                paid.reserveId = b.id;
                Notice booked = store.addNotice(b.userId, "reserve", d.id, "预约成功",
                        "您已成功预约" + d.realName + "医生 " + b.date.format(Store.DATE) + " " + b.start + " 的" + Store.RESERVE_TYPE.get(b.type) + "。");
                booked.reserveId = b.id;
            }
            return new Raw("text/plain; charset=utf-8", "success");
        }
        return new Raw("text/plain; charset=utf-8", "fail");
    }

    private Object payments(Req r) {
        User me = store.me(r);
        List<Order> mine = new ArrayList<>();
        for (Order o : store.orders.values())
            if (o.userId == me.appUserId && (o.status.equals("success") || o.status.equals("returnOrder"))) mine.add(o);
        mine.sort(Comparator.comparing((Order o) -> o.updateTime).reversed());
        List<Object> rows = new ArrayList<>();
        for (Order o : mine)
            rows.add(map("id", o.id, "serialNumber", o.serialNumber, "money", String.valueOf(o.money),
                    "updateTime", o.updateTime.format(Store.DATE_TIME),
                    "orderStatus", o.status.equals("success") ? kv("success", "支付成功") : kv("returnOrder", "已退款")));
        // seeing the payment reminders reads them
        for (Notice n : store.notices.values())
            if (n.userId == me.appUserId && n.type.equals("feeSuccess")) n.isRead = true;
        return Store.page(rows, r);
    }

    // ---------------------------------------------------------------- bookings

    private int surplusSecs(Booking b) {
        LocalDateTime start = b.date.atTime(LocalTime.parse(b.start));
        return (int) Math.max(0, Duration.between(store.now(), start).getSeconds());
    }

    private static int chatSecs(Booking b) {
        return b.type.equals("network") ? 900 : b.type.equals("networkFree") ? 300 : 0;
    }

    private Object bookings(Req r) {
        User me = store.me(r);
        String status = r.p("reserveStatus");
        String search = r.p("search") == null ? "" : r.p("search").trim();
        List<Booking> found = new ArrayList<>();
        for (Booking b : store.bookings.values()) {
            if (b.userId != me.appUserId) continue;
            if ("successAndFailed".equals(r.p("typeOfUser")) && !b.status.equals("success") && !b.status.equals("failed")) continue;
            if (status != null && !status.isEmpty() && !b.status.equals(status)) continue;
            if ("true".equals(r.p("isVisit")) && !b.status.equals("visit")) continue;
            if ("false".equals(r.p("isVisit")) && b.status.equals("visit")) continue;
            Doctor d = store.doctors.get(b.doctorId);
            if (!search.isEmpty() && !(d.realName.contains(search) || store.departments.get(d.departmentId).name.contains(search)
                    || store.hospitals.get(d.hospitalId).name.contains(search))) continue;
            found.add(b);
        }
        found.sort(Comparator.comparing((Booking b) -> b.date.toString() + b.start).reversed());
        List<Object> rows = new ArrayList<>();
        for (Booking b : found) {
            Doctor d = store.doctors.get(b.doctorId);
            rows.add(map("id", b.id, "reserveStartTime", b.date.format(Store.DATE) + " " + b.start + ":00",
                    "reserveType", kv(Store.RESERVE_TYPE, b.type), "reserveStatus", kv(Store.RESERVE_STATUS, b.status),
                    "fee", String.valueOf(b.fee), "surplusChartSecs", chatSecs(b), "surplusSecs", surplusSecs(b),
                    "timeInterval", b.start + "-" + b.end, "orderId", b.orderId, "doctor", store.doctorView(d, r),
                    "address", store.hospitals.get(d.hospitalId).name + d.address,
                    "scheduleTimeType", kv(Store.TIME_TYPE, b.timeType)));
        }
        return Store.page(rows, r);
    }

    private Object bookingDetails(Req r) {
        Booking b = store.bookings.get(r.i("id", -1));
        if (b == null) throw new Fail("预约不存在");
        Doctor d = store.doctors.get(b.doctorId);
        for (Notice n : store.notices.values())
            if (n.userId == b.userId && n.reserveId == b.id && (n.type.equals("reserve") || n.type.equals("stop"))) n.isRead = true;
        return map("id", b.id, "doctor", store.doctorView(d, r),
                "reserveStartTime", b.date.format(Store.DATE) + " " + b.start + ":00",
                "reserveEndTime", b.date.format(Store.DATE) + " " + b.end + ":00",
                "address", store.hospitals.get(d.hospitalId).name + d.address, "fee", b.fee,
                "reserveType", kv(Store.RESERVE_TYPE, b.type), "reserveStatus", kv(Store.RESERVE_STATUS, b.status),
                "surplusChartSecs", chatSecs(b), "surplusSecs", surplusSecs(b), "timeInterval", b.start + "-" + b.end,
                "orderId", b.orderId, "failReason", b.failReason == null ? "" : b.failReason,
                "scheduleTimeType", kv(Store.TIME_TYPE, b.timeType),
                "voices", store.mediaList(b.voices == null ? new ArrayList<>() : b.voices, r, "voicePath", true));
    }

    private Object diagnosis(Req r) {
        Booking b = store.bookings.get(r.i("reserveId", -1));
        if (b == null) throw new Fail("预约不存在");
        if (b.diagnosis == null) throw new Fail("医生尚未填写诊断结果");
        Map<String, Object> m = map("id", b.id, "beforePath", r.base());
        for (String key : new String[]{"readme", "initial", "result", "suggestion"}) {
            DiagnosisPart p = b.diagnosis.get(key);
            m.put(key, map("reserveResultId", p.id, "contentType", key, "content", p.content,
                    "imgs", store.mediaList(p.imgs, r, "url", false), "voices", store.mediaList(p.voices, r, "url", false)));
        }
        return m;
    }

    // ---------------------------------------------------------------- reports to doctors

    private Object reportToDoctor(Req r) {
        User me = store.me(r);
        Doctor d = doctor(r.i("doctorId", -1));
        if (store.reported(me, d)) throw new Fail("您已经在该医生处报到过了");
        Report report = new Report();
        report.id = store.next();
        report.userId = me.appUserId;
        report.doctorId = d.id;
        report.status = "check";
        report.voices = new ArrayList<>();
        report.createTime = store.now();
        store.reports.put(report.id, report);
        return "报到成功，请耐心等待医生审核";
    }

    private Object reportFailed(Req r) {
        Report report = store.reports.get(r.i("reportId", -1));
        if (report == null) throw new Fail("报到记录不存在");
        for (Notice n : store.notices.values())
            if (n.reportId == report.id && n.type.equals("reportFail")) n.isRead = true;
        return map("reportId", report.id, "createTime", report.createTime.format(Store.DATE_TIME),
                "reportStatus", report.status.equals("fail") ? kv("fail", "报到失败")
                        : report.status.equals("pass") ? kv("pass", "报到成功") : kv("check", "待审核"),
                "doctor", store.doctorView(store.doctors.get(report.doctorId), r),
                "failReason", report.failReason == null ? "" : report.failReason,
                "voices", store.mediaList(report.voices == null ? new ArrayList<>() : report.voices, r, "voicePath", true));
    }
}
