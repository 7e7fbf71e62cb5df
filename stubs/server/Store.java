/*
 * Builds the whole data set once, in the constructor, from a Gson-read seed: media strings are
 * Base64-decoded into the file map, records are indexed by id in insertion-ordered maps, and each
 * dayOffset becomes a date or time relative to the clock's current day. Each doctor's weekly rules
 * (ISO weekday numbers, Monday 1 to Sunday 7) generate slots for each of the next SLOT_DAYS days,
 * and a slot falling on a stop day is marked stopped. Seeded bookings in an active status take a
 * place from each slot matching their doctor, date and start time, and each booking gets a
 * generated order whose status follows the booking's status. One counter, seq, hands out every
 * generated id from 1001 upward, so slots, media, sections, orders and new users never share an
 * id. The remaining helpers answer the handlers' lookups and build the maps that Gson turns into
 * reply JSON, including the paging envelope.
 */
package server;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The stand-in server's in-memory store: everything the app's backend would keep in its database,
 * seeded from seed.json beside this class. Seed dates are days relative to "today" (dayOffset), so
 * the calendar always has bookable days; the doctors' time slots are generated from their weekly
 * rules for the next SLOT_DAYS days. All access goes through StandInServer, one request at a time.
 */
final class Store {

    static final int SLOT_DAYS = 60;
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    /** Section keys of a medical case, in the order the screens show them. */
    static final String[] CASE_SECTIONS = {"clinical", "inspection", "diagnosticResults", "dischargeReport", "drugList", "remark"};
    /** Categories of the basic health information. */
    static final String[] HEALTH_CATEGORIES = {"operation", "allergicDrug", "foodAllergy", "habit", "medicalHistory"};

    // ---------------------------------------------------------------- records

    static final class Media {
        int id;
        String file;
        String fileName;
    }

    static final class Level {
        int id;
        String name;
    }

    static final class Hospital {
        int id;
        String name, level, icon, brief;
    }

    static final class Department {
        int id, pid;
        String name, brief, img;
        boolean hot;
    }

    static final class Rule {
        List<Integer> weekdays;
        String timeType, start, end;
        int hospital, network, networkFree;
    }

    static final class Doctor {
        int id, baseId, levelId, hospitalId, departmentId, fee, addFee;
        String realName, nameInitial, sex, age, phone, address, specialty, major, intro, headPortrait;
        List<Rule> rules;
        List<Integer> stopDays;
        transient Set<LocalDate> stopDates;
    }

    /** One bookable time slot of a doctor on one day; the counts are the places still free. */
    static final class Slot {
        int id, doctorId;
        transient LocalDate date;
        String timeType, start, end;
        int hospital, network, networkFree;
        boolean stop;
        transient LocalDateTime createTime;
    }

    static final class InfoType {
        int id;
        String code, name;
    }

    static final class Article {
        int id, infoTypeId, dayOffset;
        String type, title, author, source, keyes, abstra, content;
        List<Media> files;
        transient LocalDateTime createTime;
    }

    static final class Instruction {
        int id;
        String type, title, content;
        List<Media> files;
    }

    static final class Category {
        int id;
        String content;
        List<Media> voices;
        transient LocalDateTime updateTime;
    }

    static final class Health {
        int id;
        String marriageStatus;
        Map<String, Category> categories;
    }

    static final class User {
        int appUserId, baseId;
        String phone, password, token, realName, nameInitial, sex, age, identityNumber, adress, qq, weixin,
                emergencyPhone, headPortrait;
        Health health;
    }

    static final class Report {
        int id, userId, doctorId, dayOffset;
        String status, failReason;
        List<Media> voices;
        transient LocalDateTime createTime;
    }

    static final class DiagnosisPart {
        int id;
        String content;
        List<Media> imgs, voices;
    }

    static final class Booking {
        int id, userId, doctorId, dayOffset, slotId, orderId, fee;
        String start, end, timeType, type, status, failReason;
        List<Media> voices;
        Map<String, DiagnosisPart> diagnosis;
        transient LocalDate date;
    }

    static final class Order {
        int id, userId, bookingId, money;
        String serialNumber, status;
        transient LocalDateTime updateTime;
    }

    static final class Card {
        int id, userId, hospitalId;
        String cardNo;
    }

    static final class Section {
        int id;
        String careContent;
        List<Media> images, voices;
        transient LocalDateTime updateTime;
    }

    static final class MedicalCase {
        int id, userId, dayOffset;
        String title, hospitalName;
        Map<String, Section> sections;
        transient LocalDate caseTime;
        transient LocalDateTime createTime;
    }

    static final class Notice {
        int id, userId, doctorId, informationId, reserveId, reportId, dayOffset;
        String type, detailType, time, title, content, remark, departName, diagnose, situation;
        boolean isRead, isWrite;
        List<Media> files;
        Map<String, String> answers;
        List<Media> answerFiles;
        transient LocalDateTime createTime;
    }

    static final class ArticleCollection {
        int id, userId, informationId, dayOffset;
        transient LocalDateTime createTime;
    }

    static final class DoctorCollection {
        int userId, doctorId, dayOffset;
        transient LocalDateTime createTime;
    }

    static final class Feedback {
        int id, userId;
        String content;
        List<Media> files;
        transient LocalDateTime createTime;
    }

    /** The seed file's shape. */
    private static final class Seed {
        String version, agreementHtml, shareHtml;
        Map<String, String> media;
        List<Level> levels;
        List<Hospital> hospitals;
        List<Department> departments;
        List<Doctor> doctors;
        List<InfoType> infoTypes;
        List<Article> articles;
        List<Instruction> instructions;
        List<User> users;
        List<Report> reports;
        List<Booking> bookings;
        List<Card> cards;
        List<MedicalCase> cases;
        List<Notice> notices;
        List<ArticleCollection> articleCollections;
        List<DoctorCollection> doctorCollections;
    }

    // ---------------------------------------------------------------- data

    final Clock clock;
    final String version, agreementHtml, shareHtml;
    /** Stored files by name: the seed's media and every upload. */
    final Map<String, byte[]> files = new HashMap<>();
    final List<Level> levels;
    final Map<Integer, Hospital> hospitals = new LinkedHashMap<>();
    final Map<Integer, Department> departments = new LinkedHashMap<>();
    final Map<Integer, Doctor> doctors = new LinkedHashMap<>();
    final Map<Integer, Slot> slots = new LinkedHashMap<>();
    final Map<Integer, InfoType> infoTypes = new LinkedHashMap<>();
    final Map<Integer, Article> articles = new LinkedHashMap<>();
    final List<Instruction> instructions;
    final Map<Integer, User> users = new LinkedHashMap<>();
    /** Login sessions: token → appUserId. */
    final Map<String, Integer> tokens = new HashMap<>();
    final Map<Integer, Report> reports = new LinkedHashMap<>();
    final Map<Integer, Booking> bookings = new LinkedHashMap<>();
    final Map<Integer, Order> orders = new LinkedHashMap<>();
    final Map<Integer, Card> cards = new LinkedHashMap<>();
    final Map<Integer, MedicalCase> cases = new LinkedHashMap<>();
    final Map<Integer, Notice> notices = new LinkedHashMap<>();
    final List<ArticleCollection> articleCollections;
    final List<DoctorCollection> doctorCollections;
    final List<Feedback> feedbacks = new ArrayList<>();
    private int seq = 1000;

    Store(Clock clock, InputStream seedJson) {
        this.clock = clock;
        Seed seed = new Gson().fromJson(new InputStreamReader(seedJson, StandardCharsets.UTF_8), Seed.class);
        LocalDate today = today();
        version = seed.version;
        agreementHtml = seed.agreementHtml;
        shareHtml = seed.shareHtml;
        for (Map.Entry<String, String> e : seed.media.entrySet())
            files.put(e.getKey(), Base64.getDecoder().decode(e.getValue()));
        levels = seed.levels;
        for (Hospital h : seed.hospitals) hospitals.put(h.id, h);
        for (Department d : seed.departments) departments.put(d.id, d);
        for (InfoType t : seed.infoTypes) infoTypes.put(t.id, t);
        for (Article a : seed.articles) {
            a.createTime = at(today, a.dayOffset, "09:00");
            ids(a.files);
            articles.put(a.id, a);
        }
        instructions = seed.instructions;
        for (Instruction i : instructions) ids(i.files);
        for (Doctor d : seed.doctors) {
            doctors.put(d.id, d);
            d.stopDates = new HashSet<>();
            for (int day : d.stopDays) d.stopDates.add(today.plusDays(day));
            for (int day = 0; day < SLOT_DAYS; day++) {
                LocalDate date = today.plusDays(day);
                for (Rule rule : d.rules) {
                    if (!rule.weekdays.contains(date.getDayOfWeek().getValue())) continue;
                    Slot s = new Slot();
                    s.id = next();
                    s.doctorId = d.id;
                    s.date = date;
                    s.timeType = rule.timeType;
                    s.start = rule.start;
                    s.end = rule.end;
                    s.hospital = rule.hospital;
                    s.network = rule.network;
                    s.networkFree = rule.networkFree;
                    s.stop = d.stopDates.contains(date);
                    s.createTime = at(today, -1, "08:00");
                    slots.put(s.id, s);
                }
            }
        }
        for (User u : seed.users) {
            users.put(u.appUserId, u);
            if (u.token != null) tokens.put(u.token, u.appUserId);
            if (u.health == null) u.health = new Health();
            initHealth(u.health);
        }
        for (Report r : seed.reports) {
            r.createTime = at(today, r.dayOffset, "10:00");
            ids(r.voices);
            reports.put(r.id, r);
        }
        for (Booking b : seed.bookings) {
            b.date = today.plusDays(b.dayOffset);
            b.fee = feeOf(doctors.get(b.doctorId), b.type);
            ids(b.voices);
            if (b.diagnosis != null)
                for (DiagnosisPart p : b.diagnosis.values()) {
                    p.id = next();
                    ids(p.imgs);
                    ids(p.voices);
                }
            if (active(b.status))
                for (Slot s : slots.values())
                    if (s.doctorId == b.doctorId && s.date.equals(b.date) && s.start.equals(b.start)) {
                        b.slotId = s.id;
                        take(s, b.type);
                    }
            Order o = new Order();
            o.id = next();
            o.userId = b.userId;
            o.bookingId = b.id;
            o.money = b.fee;
            o.updateTime = at(today, Math.min(b.dayOffset - 1, 0), "12:00");
            o.serialNumber = "SD" + o.updateTime.format(STAMP) + o.id;
            o.status = b.status.equals("topay") || b.status.equals("cancel") ? b.status
                    : b.status.equals("failed") || b.status.equals("stop") ? "returnOrder" : "success";
            orders.put(o.id, o);
            b.orderId = o.id;
            bookings.put(b.id, b);
        }
        for (Card c : seed.cards) cards.put(c.id, c);
        for (MedicalCase c : seed.cases) {
            c.caseTime = today.plusDays(c.dayOffset);
            c.createTime = at(today, c.dayOffset, "20:00");
            for (String key : CASE_SECTIONS) {
                Section s = c.sections.get(key);
                if (s == null) {
                    s = new Section();
                    s.careContent = "";
                    c.sections.put(key, s);
                }
                s.id = next();
                s.updateTime = c.createTime;
                if (s.images == null) s.images = new ArrayList<>();
                if (s.voices == null) s.voices = new ArrayList<>();
                ids(s.images);
                ids(s.voices);
            }
            cases.put(c.id, c);
        }
        for (Notice n : seed.notices) {
            n.createTime = at(today, n.dayOffset, n.time);
            if (n.files == null) n.files = new ArrayList<>();
            ids(n.files);
            if (n.answerFiles == null) n.answerFiles = new ArrayList<>();
            notices.put(n.id, n);
        }
        articleCollections = seed.articleCollections;
        for (ArticleCollection c : articleCollections) c.createTime = at(today, c.dayOffset, "21:00");
        doctorCollections = seed.doctorCollections;
        for (DoctorCollection c : doctorCollections) c.createTime = at(today, c.dayOffset, "21:00");
    }

    // ---------------------------------------------------------------- time

    LocalDate today() {
        return LocalDate.now(clock);
    }

    LocalDateTime now() {
        return LocalDateTime.now(clock);
    }

    private static LocalDateTime at(LocalDate today, int dayOffset, String time) {
        return today.plusDays(dayOffset).atTime(LocalTime.parse(time));
    }

    /** Reads a date the app sends in any of its forms: 2017/3/5, 2017/03/05, 2017-03-05, with or without a time after a space. */
    static LocalDate parseDate(String text) {
        if (text == null) return null;
        String[] parts = text.trim().split(" ")[0].split("[/-]");
        try {
            return LocalDate.of(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- ids, files, sessions

    int next() {
        return ++seq;
    }

    private void ids(List<Media> media) {
        if (media == null) return;
        for (Media m : media) {
            m.id = next();
            if (m.fileName == null) m.fileName = m.file;
        }
    }

    /** Keeps an uploaded file under a new name and returns it as a media record. */
    Media saveFile(StandInServer.Upload upload) {
        Media m = new Media();
        m.id = next();
        String name = upload.fileName == null ? "" : upload.fileName;
        int dot = name.lastIndexOf('.');
        m.file = "up" + m.id + (dot >= 0 ? name.substring(dot).toLowerCase() : "");
        m.fileName = name;
        files.put(m.file, upload.bytes);
        return m;
    }

    String newToken(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.appUserId);
        return token;
    }

    /** The user whose token the request carries; an unknown or missing token is refused. */
    User me(StandInServer.Req r) {
        Integer id = tokens.get(r.p("token") == null ? "" : r.p("token"));
        if (id == null) throw new StandInServer.Fail(StandInServer.BAD_TOKEN, "登录已失效，请重新登录");
        return users.get(id);
    }

    User userByPhone(String phone) {
        for (User u : users.values())
            if (u.phone.equals(phone)) return u;
        return null;
    }

    User newUser(String phone, String password) {
        User u = new User();
        u.appUserId = next();
        u.baseId = next();
        u.phone = phone;
        u.password = password;
        u.realName = "";
        u.nameInitial = "";
        u.sex = "";
        u.age = "";
        u.identityNumber = "";
        u.adress = "";
        u.qq = "";
        u.weixin = "";
        u.emergencyPhone = "";
        u.headPortrait = "avatar.png";
        u.health = new Health();
        initHealth(u.health);
        users.put(u.appUserId, u);
        return u;
    }

    private void initHealth(Health h) {
        h.id = next();
        if (h.marriageStatus == null) h.marriageStatus = "";
        if (h.categories == null) h.categories = new LinkedHashMap<>();
        for (String key : HEALTH_CATEGORIES) {
            Category c = h.categories.get(key);
            if (c == null) {
                c = new Category();
                c.content = "";
                h.categories.put(key, c);
            }
            c.id = next();
            c.updateTime = now();
            if (c.voices == null) c.voices = new ArrayList<>();
            ids(c.voices);
        }
    }

    // ---------------------------------------------------------------- bookings

    static int feeOf(Doctor d, String reserveType) {
        return "hospital".equals(reserveType) ? d.addFee : "network".equals(reserveType) ? d.fee : 0;
    }

    /** Bookings that hold their slot's place. */
    static boolean active(String status) {
        return status.equals("topay") || status.equals("check") || status.equals("success");
    }

    static int left(Slot s, String reserveType) {
        return "hospital".equals(reserveType) ? s.hospital : "network".equals(reserveType) ? s.network
                : "networkFree".equals(reserveType) ? s.networkFree : 0;
    }

    static void take(Slot s, String reserveType) {
        if ("hospital".equals(reserveType)) s.hospital--;
        else if ("network".equals(reserveType)) s.network--;
        else if ("networkFree".equals(reserveType)) s.networkFree--;
    }

    /** Whether a slot can still be booked now (not stopped, not begun). */
    boolean open(Slot s) {
        return !s.stop && s.date.atTime(LocalTime.parse(s.start)).isAfter(now());
    }

    boolean hasFreeSlot(Doctor d, LocalDate from, LocalDate to) {
        for (Slot s : slots.values())
            if (s.doctorId == d.id && open(s) && s.hospital + s.network + s.networkFree > 0
                    && (from == null || !s.date.isBefore(from)) && (to == null || !s.date.isAfter(to)))
                return true;
        return false;
    }

    boolean reported(User u, Doctor d) {
        for (Report r : reports.values())
            if (r.userId == u.appUserId && r.doctorId == d.id && !r.status.equals("fail")) return true;
        return false;
    }

    boolean collected(User u, Doctor d) {
        for (DoctorCollection c : doctorCollections)
            if (c.userId == u.appUserId && c.doctorId == d.id) return true;
        return false;
    }

    boolean collected(User u, Article a) {
        for (ArticleCollection c : articleCollections)
            if (c.userId == u.appUserId && c.informationId == a.id) return true;
        return false;
    }

    Notice addNotice(int userId, String type, int doctorId, String title, String content) {
        Notice n = new Notice();
        n.id = next();
        n.userId = userId;
        n.type = type;
        n.doctorId = doctorId;
        n.title = title;
        n.content = content;
        n.files = new ArrayList<>();
        n.answerFiles = new ArrayList<>();
        n.createTime = now();
        notices.put(n.id, n);
        return n;
    }

    // ---------------------------------------------------------------- reply shapes shared by several screens

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    /** A {key, value} pair as the beans' status classes read it. */
    static Map<String, Object> kv(String key, String value) {
        return map("key", key, "value", value);
    }

    static final Map<String, String> RESERVE_STATUS = names("success", "预约成功", "failed", "预约失败", "check", "待审核",
            "topay", "待支付", "visit", "已就诊", "stop", "停诊", "cancel", "已取消", "auditRefund", "退款审核中");
    static final Map<String, String> RESERVE_TYPE = names("hospital", "医院加号", "network", "网络问诊", "networkFree", "免费咨询");
    static final Map<String, String> TIME_TYPE = names("am", "上午", "pm", "下午", "night", "晚上");
    static final Map<String, String> NOTICE_TYPE = names("reserve", "预约提醒", "stop", "停诊通知", "visit", "就诊提醒",
            "followup", "随访消息", "feeSuccess", "缴费成功", "reportFail", "报到失败", "front", "诊前须知", "back", "诊后指导",
            "recover", "康复指导", "other", "其他信息", "test", "检查信息");
    static final Map<String, String> NOTICE_DETAIL_TYPE = names("followupTable", "随访表", "followup", "随访提醒");
    static final Map<String, String> MARRIAGE = names("married", "已婚", "unmarried", "未婚", "divorce", "离异", "widowed", "丧偶");

    private static Map<String, String> names(String... keysAndValues) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put(keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    static Map<String, Object> kv(Map<String, String> names, String key) {
        return kv(key, names.get(key));
    }

    /** One page of rows in the list envelope {page, perPage, totalPage, totalRows, data}. */
    static Map<String, Object> page(List<?> rows, StandInServer.Req r) {
        int page = Math.max(1, r.i("page", 1));
        int perPage = Math.max(1, r.i("rows", 10));
        return map("page", page, "perPage", perPage, "totalPage", (int) ((rows.size() + (long) perPage - 1) / perPage),
                "totalRows", rows.size(), "data", slice(rows, r));
    }

    /** The rows of the requested page. */
    static List<?> slice(List<?> rows, StandInServer.Req r) {
        long page = Math.max(1, r.i("page", 1));
        long perPage = Math.max(1, r.i("rows", 10));
        long from = (page - 1) * perPage;
        if (from >= rows.size()) return new ArrayList<>();
        return rows.subList((int) from, (int) Math.min(rows.size(), from + perPage));
    }

    String levelName(Doctor d) {
        for (Level l : levels)
            if (l.id == d.levelId) return l.name;
        return "";
    }

    /** Doctor fields common to the doctor beans; each screen ignores what its bean lacks. */
    Map<String, Object> doctorView(Doctor d, StandInServer.Req r) {
        Hospital h = hospitals.get(d.hospitalId);
        return map("baseId", d.baseId, "doctorId", d.id, "realName", d.realName, "sex", d.sex, "age", d.age,
                "phone", d.phone, "professionTitle", levelName(d), "levelName", h.level, "hospitalName", h.name,
                "departName", departments.get(d.departmentId).name, "specialty", d.specialty, "major", d.major,
                "headPortrait", r.url(d.headPortrait));
    }

    /** A DoctorListBean row. */
    Map<String, Object> doctorRow(Doctor d, StandInServer.Req r, LocalDate from, LocalDate to) {
        Map<String, Object> m = doctorView(d, r);
        m.put("userCheckStatus", kv("pass", "已认证"));
        m.put("haved", hasFreeSlot(d, from, to) ? 1 : 0);
        return m;
    }

    List<Map<String, Object>> mediaList(List<Media> media, StandInServer.Req r, String urlKey, boolean absolute) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Media m : media) {
            Map<String, Object> v = map("id", m.id, urlKey, absolute ? r.url(m.file) : m.file, "fileName", m.fileName,
                    "isDelete", 0, "isDisable", 0);
            list.add(v);
        }
        return list;
    }
}
