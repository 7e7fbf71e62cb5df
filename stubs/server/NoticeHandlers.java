package server;

import server.StandInServer.Fail;
import server.StandInServer.Req;
import server.StandInServer.Upload;
import server.Store.Article;
import server.Store.ArticleCollection;
import server.Store.Feedback;
import server.Store.InfoType;
import server.Store.Instruction;
import server.Store.Notice;
import server.Store.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static server.Store.kv;
import static server.Store.map;

/**
 * Part of the stand-in for the app's backend: the user's notices of each type and the latest-news
 * feed built from them, unread counts, articles and their favourites, operating instructions and
 * feedback.
 */
final class NoticeHandlers {

    /** Notice types the latest-news feed shows (the ones its screens can open). */
    private static final List<String> NEWS_TYPES = Arrays.asList("reserve", "stop", "visit", "followup", "feeSuccess", "reportFail");

    private final StandInServer server;
    private final Store store;

    NoticeHandlers(StandInServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register() {
        // NOTICE_LIST, NOTICES_URL
        server.listRoute("notice/list", this::notices);
        // NOTICE_URL, NOT_READ_MESSAGE_COUNT
        server.route("notice/notReadCount", this::unreadCounts);
        // NOTICE_DETAILS_URL, VISIT_DETAILS
        server.route("notice/details", this::noticeDetails);
        server.listRoute("notice/latestList", this::latestNews);
        server.route("information/details", this::articleDetails);
        server.route("information/collect", this::collectArticle);
        server.listRoute("information/collectionList", this::collectedArticles);
        server.listRoute("instruction/list", this::instructions);
        server.route("feedback", this::feedback);
    }

    private List<Notice> mine(User me) {
        List<Notice> list = new ArrayList<>();
        for (Notice n : store.notices.values())
            if (n.userId == me.appUserId) list.add(n);
        list.sort(Comparator.comparing((Notice n) -> n.createTime).reversed());
        return list;
    }

    private static boolean matches(String search, String... texts) {
        for (String t : texts)
            if (t != null && t.contains(search)) return true;
        return false;
    }

    private Map<String, Object> infoType(Article a) {
        InfoType t = store.infoTypes.get(a.infoTypeId);
        String time = a.createTime.format(Store.DATE_TIME);
        return map("id", t.id, "infoTypes", t.code, "name", t.name, "pid", 0, "fullName", t.name, "ownerId", 0,
                "createTime", time, "updateTime", time, "isDisable", 0, "isDelete", 0);
    }

    private List<Map<String, Object>> files(List<Store.Media> files, Req r) {
        return store.mediaList(files, r, "path", true);
    }

    // ---------------------------------------------------------------- notices

    private Object notices(Req r) {
        User me = store.me(r);
        String type = r.p("noticesType"), detailType = r.p("noticesDetailType");
        String search = r.p("search") == null ? "" : r.p("search").trim();
        List<Object> rows = new ArrayList<>();
        for (Notice n : mine(me)) {
            if (type != null && !type.isEmpty() && !n.type.equals(type)) continue;
            if (detailType != null && !detailType.isEmpty() && !detailType.equals(n.detailType)) continue;
            Article a = store.articles.get(n.informationId);
            if (!search.isEmpty() && !matches(search, n.title, n.content)
                    && (a == null || !matches(search, a.title, a.author, a.abstra, a.keyes))) continue;
            Map<String, Object> row = map("id", n.id, "isWrite", n.isWrite, "isRead", n.isRead,
                    "noticesType", kv(Store.NOTICE_TYPE, n.type),
                    "noticesDetailType", n.detailType == null ? null : kv(Store.NOTICE_DETAIL_TYPE, n.detailType),
                    "doctor", store.doctorView(store.doctors.get(n.doctorId), r),
                    "title", a == null ? n.title : a.title, "content", a == null ? n.content : a.abstra,
                    "isCollect", a != null && store.collected(me, a), "createTime", n.createTime.format(Store.DATE_TIME));
            if (a != null)
                row.put("information", map("informationId", a.id, "type", kv(Store.NOTICE_TYPE, a.type),
                        "infoType", infoType(a), "source", a.source, "keyes", a.keyes, "title", a.title,
                        "abstra", a.abstra, "content", a.content, "files", files(a.files, r), "author", a.author));
            rows.add(row);
        }
        return Store.page(rows, r);
    }

    /** Unread notices counted per box of the notice centre. */
    private Object unreadCounts(Req r) {
        User me = store.me(r);
        Map<String, Object> counts = map("back", 0, "front", 0, "followup", 0, "reserve", 0, "pay", 0, "recover", 0,
                "other", 0, "visit", 0, "test", 0);
        for (Notice n : mine(me)) {
            if (n.isRead) continue;
            String box = n.type.equals("feeSuccess") ? "pay"
                    : n.type.equals("stop") || n.type.equals("reportFail") ? "reserve" : n.type;
            counts.put(box, (Integer) counts.get(box) + 1);
        }
        return counts;
    }

    /** A notice's details (WzDetailsBean); reading them marks the notice read. */
    private Object noticeDetails(Req r) {
        User me = store.me(r);
        Notice n = store.notices.get(r.i("id", -1));
        if (n == null || n.userId != me.appUserId) throw new Fail("通知不存在");
        n.isRead = true;
        Article a = store.articles.get(n.informationId);
        if (a != null) {
            Map<String, Object> m = articleView(a, r);
            m.put("id", n.id);
            m.put("type", kv(Store.NOTICE_TYPE, n.type));
            m.put("isCollect", store.collected(me, a));
            return m;
        }
        String time = n.createTime.format(Store.DATE_TIME);
        return map("id", n.id, "informationId", 0,
                "infoType", map("id", 0, "infoTypes", n.type, "name", Store.NOTICE_TYPE.get(n.type), "pid", 0,
                        "fullName", Store.NOTICE_TYPE.get(n.type), "ownerId", 0, "createTime", time, "updateTime", time,
                        "isDisable", 0, "isDelete", 0),
                "type", kv(Store.NOTICE_TYPE, n.type), "isCollect", false, "title", n.title, "content", n.content,
                "author", store.doctors.get(n.doctorId).realName, "abstra", "", "source", "", "keyes", "",
                "remark", n.remark == null ? "" : n.remark, "files", files(n.files, r));
    }

    private Object latestNews(Req r) {
        User me = store.me(r);
        List<Object> rows = new ArrayList<>();
        for (Notice n : mine(me)) {
            if (!NEWS_TYPES.contains(n.type)) continue;
            Article a = store.articles.get(n.informationId);
            rows.add(map("id", n.id, "createTime", n.createTime.format(Store.DATE_TIME),
                    "doctor", store.doctorView(store.doctors.get(n.doctorId), r),
                    "noticesType", kv(Store.NOTICE_TYPE, n.type),
                    "noticesDetailType", n.detailType == null ? null : kv(Store.NOTICE_DETAIL_TYPE, n.detailType),
                    "informationId", n.informationId, "followUpId", "followupTable".equals(n.detailType) ? n.id : 0,
                    "title", a == null ? n.title : a.title, "content", a == null ? n.content : a.abstra,
                    "reserveId", n.reserveId, "reportId", n.reportId, "isWrite", n.isWrite, "isRead", n.isRead));
        }
        return Store.page(rows, r);
    }

    // ---------------------------------------------------------------- articles

    private Map<String, Object> articleView(Article a, Req r) {
        return map("id", a.id, "informationId", a.id, "infoType", infoType(a), "type", kv(Store.NOTICE_TYPE, a.type),
                "isCollect", false, "title", a.title, "content", a.content, "author", a.author, "abstra", a.abstra,
                "source", a.source, "keyes", a.keyes, "remark", "", "files", files(a.files, r));
    }

    private Article article(int id) {
        Article a = store.articles.get(id);
        if (a == null) throw new Fail("文章不存在");
        return a;
    }

    private Object articleDetails(Req r) {
        return articleView(article(r.i("informationId", -1)), r);
    }

    private Object collectArticle(Req r) {
        User me = store.me(r);
        Article a = article(r.i("id", -1));
        for (ArticleCollection c : store.articleCollections)
            if (c.userId == me.appUserId && c.informationId == a.id) {
                store.articleCollections.remove(c);
                return map("msg", "cancel");
            }
        ArticleCollection c = new ArticleCollection();
        c.id = store.next();
        c.userId = me.appUserId;
        c.informationId = a.id;
        c.createTime = store.now();
        store.articleCollections.add(c);
        return map("msg", "collect");
    }

    private Object collectedArticles(Req r) {
        User me = store.me(r);
        String search = r.p("search") == null ? "" : r.p("search").trim();
        List<ArticleCollection> found = new ArrayList<>();
        for (ArticleCollection c : store.articleCollections) {
            Article a = store.articles.get(c.informationId);
            if (c.userId == me.appUserId && (search.isEmpty() || matches(search, a.title, a.author, a.abstra, a.keyes, a.source)))
                found.add(c);
        }
        found.sort(Comparator.comparing((ArticleCollection c) -> c.createTime).reversed());
        List<Object> rows = new ArrayList<>();
        for (ArticleCollection c : found) {
            Article a = store.articles.get(c.informationId);
            String time = c.createTime.format(Store.DATE_TIME), articleTime = a.createTime.format(Store.DATE_TIME);
            List<Map<String, Object>> files = files(a.files, r);
            for (Map<String, Object> f : files) {
                f.put("createTime", articleTime);
                f.put("updateTime", articleTime);
            }
            rows.add(map("id", c.id, "appUserId", me.appUserId, "isDisable", 0, "isDelete", 0, "createTime", time,
                    "updateTime", time, "information", map("id", a.id, "title", a.title, "content", a.content,
                            "author", a.author, "abstra", a.abstra, "source", a.source, "keyes", a.keyes,
                            "infoType", infoType(a), "isDisable", 0, "isDelete", 0, "createTime", articleTime,
                            "updateTime", articleTime, "informationFiles", files)));
        }
        return Store.page(rows, r);
    }

    // ---------------------------------------------------------------- instructions and feedback

    private Object instructions(Req r) {
        String type = r.p("type");
        List<Object> rows = new ArrayList<>();
        for (Instruction i : store.instructions)
            if (type == null || type.equals(i.type))
                rows.add(map("id", i.id, "title", i.title, "content", i.content, "files", files(i.files, r)));
        return Store.slice(rows, r);
    }

    private Object feedback(Req r) {
        Feedback f = new Feedback();
        f.userId = store.me(r).appUserId;
        f.content = r.need("content", "请输入反馈内容");
        f.id = store.next();
        f.files = new ArrayList<>();
        for (Upload u : r.files.values()) f.files.add(store.saveFile(u));
        f.createTime = store.now();
        store.feedbacks.add(f);
        return "感谢您的反馈，我们会尽快处理";
    }
}
