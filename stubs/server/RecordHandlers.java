package server;

import server.StandInServer.Fail;
import server.StandInServer.Req;
import server.StandInServer.Upload;
import server.Store.Category;
import server.Store.Health;
import server.Store.Media;
import server.Store.MedicalCase;
import server.Store.Notice;
import server.Store.Section;
import server.Store.User;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static server.Store.kv;
import static server.Store.map;

/**
 * Part of the stand-in for the app's backend: medical cases with their photos and voices, the basic
 * health information, and follow-up questionnaires.
 */
final class RecordHandlers {

    private final StandInServer server;
    private final Store store;

    RecordHandlers(StandInServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register() {
        server.listRoute("case/list", this::cases);
        server.route("case/details", this::caseDetails);
        server.route("case/add", this::addCase);
        server.route("case/update", this::updateCase);
        server.route("healthInfo/details", this::healthInfo);
        server.route("healthInfo/edit", this::editHealthInfo);
        server.route("followUp/details", this::followUp);
        server.route("followUp/submit", this::submitFollowUp);
    }

    // ---------------------------------------------------------------- medical cases

    private static String caseTime(MedicalCase c) {
        return c.caseTime.format(Store.DATE) + " 00:00:00";
    }

    private Object cases(Req r) {
        User me = store.me(r);
        List<MedicalCase> mine = new ArrayList<>();
        for (MedicalCase c : store.cases.values())
            if (c.userId == me.appUserId) mine.add(c);
        mine.sort(Comparator.comparing((MedicalCase c) -> c.caseTime).thenComparing(c -> c.createTime).reversed());
        List<Object> rows = new ArrayList<>();
        for (MedicalCase c : mine) {
            List<Media> images = new ArrayList<>(), voices = new ArrayList<>();
            for (String key : Store.CASE_SECTIONS) {
                images.addAll(c.sections.get(key).images);
                voices.addAll(c.sections.get(key).voices);
            }
            rows.add(map("id", c.id, "caseTime", caseTime(c), "hospitalName", c.hospitalName, "beforePath", r.base(),
                    "title", c.title, "imgs", store.mediaList(images, r, "url", false),
                    "voices", store.mediaList(voices, r, "url", false)));
        }
        return Store.page(rows, r);
    }

    private Object caseDetails(Req r) {
        MedicalCase c = store.cases.get(r.i("id", -1));
        if (c == null) throw new Fail("病例不存在");
        Map<String, Object> m = map("id", c.id, "title", c.title, "hospitalName", c.hospitalName,
                "caseTime", caseTime(c), "beforePath", r.base());
        for (String key : Store.CASE_SECTIONS) {
            Section s = c.sections.get(key);
            if (s.careContent.isEmpty() && s.images.isEmpty() && s.voices.isEmpty()) continue;
            String time = s.updateTime.format(Store.DATE_TIME);
            m.put(key + "Content", map("id", s.id, "patientCaseId", c.id, "contentType", key, "careContent", s.careContent,
                    "images", store.mediaList(s.images, r, "url", false), "voices", store.mediaList(s.voices, r, "url", false),
                    "updateTime", time, "createTime", time, "isDisable", 0, "isDelete", 0));
        }
        return m;
    }

    /** The text key of a case section: the diagnosis section's text is diagnosticCareContent. */
    private static String textKey(String section) {
        return section.equals("diagnosticResults") ? "diagnosticCareContent" : section + "CareContent";
    }

    private Object addCase(Req r) {
        User me = store.me(r);
        MedicalCase c = new MedicalCase();
        c.title = r.need("title", "请输入病例标题");
        c.caseTime = Store.parseDate(r.need("caseTime", "请选择病例时间"));
        if (c.caseTime == null) throw new Fail("病例时间格式错误");
        c.hospitalName = r.need("hospitalName", "请输入医院名称");
        c.id = store.next();
        c.userId = me.appUserId;
        c.createTime = store.now();
        c.sections = new LinkedHashMap<>();
        for (String key : Store.CASE_SECTIONS) {
            Section s = new Section();
            s.id = store.next();
            s.images = new ArrayList<>();
            s.voices = new ArrayList<>();
            c.sections.put(key, s);
        }
        fillSections(c, r);
        store.cases.put(c.id, c);
        return "添加成功";
    }

    /**
     * Saves the edit form (the screen sends every non-blank text, so a missing text is an empty one),
     * adds the new photos and voices, and deletes the photos (delImgIds) and voices (delVoiceIds)
     * named by id in a comma list ("0" names nothing).
     */
    private Object updateCase(Req r) {
        User me = store.me(r);
        MedicalCase c = store.cases.get(r.i("id", -1));
        if (c == null || c.userId != me.appUserId) throw new Fail("病例不存在");
        String title = r.need("title", "请输入病例标题");
        LocalDate caseTime = r.p("caseTime") == null ? c.caseTime : Store.parseDate(r.p("caseTime"));
        if (caseTime == null) throw new Fail("病例时间格式错误");
        Set<Integer> delImages = ids(r.p("delImgIds")), delVoices = ids(r.p("delVoiceIds"));
        if (r.p("delImgIds") != null && !contains(c, delImages, true)) throw new Fail("要删除的图片不存在");
        if (r.p("delVoiceIds") != null && !contains(c, delVoices, false)) throw new Fail("要删除的语音不存在");
        c.title = title;
        c.caseTime = caseTime;
        if (r.p("hospitalName") != null) c.hospitalName = r.p("hospitalName").trim();
        for (Section s : c.sections.values()) {
            s.images.removeIf(m -> delImages.contains(m.id));
            s.voices.removeIf(m -> delVoices.contains(m.id));
        }
        fillSections(c, r);
        return r.p("delImgIds") != null || r.p("delVoiceIds") != null ? "删除成功" : "保存成功";
    }

    private void fillSections(MedicalCase c, Req r) {
        for (String key : Store.CASE_SECTIONS) {
            Section s = c.sections.get(key);
            s.careContent = r.p(textKey(key)) == null ? "" : r.p(textKey(key)).trim();
            for (Map.Entry<String, Upload> e : r.files.entrySet()) {
                if (e.getKey().startsWith(key + "Img")) s.images.add(store.saveFile(e.getValue()));
                if (e.getKey().equals(key + "Voice")) {
                    s.voices.clear();
                    s.voices.add(store.saveFile(e.getValue()));
                }
            }
            s.updateTime = store.now();
        }
    }

    /** Ids in a comma list such as "0,12" or "012"; 0 stands for nothing. */
    static Set<Integer> ids(String list) {
        Set<Integer> ids = new HashSet<>();
        if (list == null) return ids;
        for (String id : list.split(","))
            if (!id.trim().isEmpty() && BookingHandlers.parseId(id) != 0) ids.add(BookingHandlers.parseId(id));
        return ids;
    }

    private static boolean contains(MedicalCase c, Set<Integer> ids, boolean images) {
        for (Section s : c.sections.values())
            for (Media m : images ? s.images : s.voices)
                if (ids.contains(m.id)) return true;
        return false;
    }

    // ---------------------------------------------------------------- basic health information

    private Object healthInfo(Req r) {
        User me = store.me(r);
        Health h = me.health;
        Map<String, Object> m = map("beforePath", r.base(), "id", String.valueOf(h.id),
                "marriageStatus", h.marriageStatus.isEmpty() ? kv("", "未填写") : kv(Store.MARRIAGE, h.marriageStatus));
        for (String key : Store.HEALTH_CATEGORIES) {
            Category c = h.categories.get(key);
            List<Object> voices = new ArrayList<>();
            for (Media v : c.voices) voices.add(map("id", v.id, "voicePath", v.file));
            String time = c.updateTime.format(Store.DATE_TIME);
            m.put(key, map("id", c.id, "type", key, "content", c.content, "voices", voices, "createTime", time,
                    "updateTime", time, "healthInfoId", h.id, "isDisable", 0, "isDelete", 0));
        }
        return m;
    }

    /** The whole form: a category whose text is not sent is emptied; a new voice replaces the old one. */
    private Object editHealthInfo(Req r) {
        User me = store.me(r);
        Health h = me.health;
        String marriage = r.p("marriageStatus");
        if (marriage != null && !Store.MARRIAGE.containsKey(marriage)) throw new Fail("婚姻状况不正确");
        Set<Integer> delVoices = ids(r.p("delVoiceIds"));
        if (r.p("delVoiceIds") != null) {
            boolean found = false;
            for (Category c : h.categories.values())
                for (Media v : c.voices) found |= delVoices.contains(v.id);
            if (!found) throw new Fail("要删除的语音不存在");
        }
        if (marriage != null) h.marriageStatus = marriage;
        for (String key : Store.HEALTH_CATEGORIES) {
            Category c = h.categories.get(key);
            c.content = r.p(key + "Content") == null ? "" : r.p(key + "Content").trim();
            c.voices.removeIf(v -> delVoices.contains(v.id));
            if (r.files.containsKey(key + "Voice")) {
                c.voices.clear();
                c.voices.add(store.saveFile(r.files.get(key + "Voice")));
            }
            c.updateTime = store.now();
        }
        return r.p("delVoiceIds") != null ? "删除成功" : "保存成功";
    }

    // ---------------------------------------------------------------- follow-up questionnaires

    /** A follow-up questionnaire is a notice of detail type followupTable; its id is the notice's. */
    private Notice questionnaire(Req r, User me) {
        Notice n = store.notices.get(r.i("id", -1));
        if (n == null || n.userId != me.appUserId || !"followupTable".equals(n.detailType)) throw new Fail("随访表不存在");
        return n;
    }

    private Object followUp(Req r) {
        Notice n = questionnaire(r, store.me(r));
        n.isRead = true;
        return map("id", n.id, "title", n.title, "departName", n.departName,
                "status", n.isWrite ? kv("write", "已填写") : kv("unWrite", "未填写"),
                "situation", n.situation, "diagnose", n.diagnose);
    }

    private Object submitFollowUp(Req r) {
        Notice n = questionnaire(r, store.me(r));
        if (n.isWrite) throw new Fail("该随访表已提交");
        Map<String, String> answers = new LinkedHashMap<>();
        answers.put("sleepContent", r.need("sleepContent", "请输入睡眠情况"));
        answers.put("eatContent", r.need("eatContent", "请输入饮食情况"));
        answers.put("illnessContent", r.need("illnessContent", "请输入病情情况"));
        answers.put("medicineContent", r.need("medicineContent", "请输入用药情况"));
        for (Upload u : r.files.values()) n.answerFiles.add(store.saveFile(u));
        n.answers = answers;
        n.isWrite = true;
        n.isRead = true;
        return "提交成功";
    }
}
