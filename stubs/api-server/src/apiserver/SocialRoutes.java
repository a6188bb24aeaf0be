package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the app's backend API: moments (posts and reposts; run moments come from RunRoutes)
 * and everything that takes comments and likes (store.docs: also answers and articles), follows,
 * user search, the user's timeline, notifications and the ranks computed from store.sportRecords.
 *
 * Follow status (as the viewer sees a user): bits NOT_FOLLOWING 1, FOLLOWING 2, FOLLOWER 4.
 * Notification tabs: 0 likes, follows and reposts; 1 comments and replies; 2 system.
 * Lists are newest first; a page after id X (maxId, or sinceId for fans/follows) holds the items
 * that come after X in that order.
 */
public class SocialRoutes {

    static final int NOT_FOLLOWING = 1;
    static final int FOLLOWING = 2;
    static final int FOLLOWER = 4;
    static final int COMMENT_MAX_LENGTH = 500;

    private static class Follow {
        final String id;
        final String from;
        final String to;

        Follow(String id, String from, String to) {
            this.id = id;
            this.from = from;
            this.to = to;
        }
    }

    private final Store store;
    /** Comments of each doc, oldest first: id, userId, content, createTime, replyUserId. */
    private final Map<String, List<JsonObject>> comments = new HashMap<>();
    /** Who liked each doc or comment (by its id), in the order they did. */
    private final Map<String, Set<String>> likes = new HashMap<>();
    private final List<Follow> follows = new ArrayList<>();
    private final List<JsonObject> reports = new ArrayList<>();
    /** Each user's notifications, oldest first. */
    private final Map<String, List<JsonObject>> notifications = new HashMap<>();

    SocialRoutes(Store store) {
        this.store = store;
    }

    void register(Router router) {
        router.post("/moments", this::publish);
        router.post("/moments/repost", this::repost);
        router.get("/moments/best", this::best);
        router.get("/moments/follow", this::followMoments);
        router.get("/moments/shuffle", this::shuffle);
        router.get("/moments/list", this::searchMoments);
        router.get("/moments/{id}", this::detail);
        router.delete("/moments/{id}", this::delete);
        router.post("/moments/{id}/like", call -> like(call, true));
        router.delete("/moments/{id}/like", call -> like(call, false));
        router.get("/moments/{id}/likers", this::likers);
        router.post("/moments/{id}/comment", this::comment);
        router.delete("/moments/{id}/comment/{commentId}", this::deleteComment);
        router.post("/moments/{id}/comment/{commentId}/like", call -> likeComment(call, true));
        router.delete("/moments/{id}/comment/{commentId}/like", call -> likeComment(call, false));
        router.post("/moments/{id}/report", this::report);
        router.post("/moments/{id}/comment/{commentId}/report", this::report);
        router.get("/users/{id}/moments", this::timeline);
        router.post("/users/{id}/follow", call -> follow(call, true));
        router.delete("/users/{id}/follow", call -> follow(call, false));
        router.get("/users/{id}/follow", call -> followList(call, false));
        router.get("/users/{id}/fan", call -> followList(call, true));
        router.get("/users/list", this::searchUsers);
        router.get("/lessons/list", this::searchLessons);
        router.get("/users/recommendation", this::recommendation);
        router.get("/users/rank", this::rank);
        router.get("/notifications/{type}", this::notificationList);
        router.put("/notifications/{type}", this::readNotifications);
    }

    // ----- docs

    /** The doc of the path's {id}; refuses a missing (2044) or deleted (2043) one. */
    private JsonObject doc(Call call) {
        JsonObject doc = store.docs.get(call.pathParam("id"));
        if (doc == null) {
            throw new ApiError(ApiError.NOT_FOUND, "内容不存在");
        }
        if (doc.has("deleted") && doc.get("deleted").getAsBoolean()) {
            throw new ApiError(ApiError.DELETED, "该内容已被删除");
        }
        return doc;
    }

    private JsonObject newDoc(Account author, String docType, String content) {
        JsonObject doc = new JsonObject();
        doc.addProperty("id", store.newId());
        doc.addProperty("userId", author.id);
        doc.addProperty("docType", docType);
        doc.addProperty("createTime", System.currentTimeMillis());
        doc.addProperty("content", content);
        store.docs.put(doc.get("id").getAsString(), doc);
        return doc;
    }

    /** content, trainId and an image (multipart), to /moments?momentType=T. */
    private Object publish(Call call) {
        Account user = store.user(call);
        Map<String, String> fields = new HashMap<>();
        String image = null;
        for (Multipart.Part part : call.parts()) {
            if (part.isFile()) {
                image = store.saveFile(part.fileName, part.contentType, part.bytes);
            } else if (part.name != null) {
                fields.put(part.name, part.text());
            }
        }
        String content = fields.get("content");
        // A training's moment (trainId, play part) may come without text or picture: the feedback screen's "publish".
        if ((content == null || content.trim().isEmpty()) && image == null && fields.get("trainId") == null) {
            throw new ApiError(ApiError.BAD_REQUEST, "内容不能为空");
        }
        JsonObject doc = newDoc(user, "moment", content);
        doc.addProperty("momentType", call.queryInt("momentType", 0));
        doc.addProperty("trainId", fields.get("trainId"));
        JsonObject training = store.trainings.get(fields.get("trainId"));
        // A training's moment shows its title and totals (see Store.trainings).
        if (training != null) {
            for (String key : new String[]{"title", "totalDuration", "totalCalorie", "totalTimes"}) {
                doc.add(key, training.get(key));
            }
        }
        doc.addProperty("img", image);
        return momentModel(doc, user, null, 0, null);
    }

    /** {momentId, content}: a new moment that shows the reposted one. */
    private Object repost(Call call) {
        Account user = store.user(call);
        JsonObject original = store.docs.get(call.required("momentId"));
        if (original == null || (original.has("deleted") && original.get("deleted").getAsBoolean())) {
            throw new ApiError(ApiError.DELETED, "原动态已被删除");
        }
        JsonObject doc = newDoc(user, "repost", call.string("content"));
        doc.addProperty("momentType", 2);
        doc.addProperty("repostId", Call.string(original, "id"));
        String originalText = Call.string(original, "title") != null ? Call.string(original, "title") : Call.string(original, "content");
        doc.addProperty("title", originalText);
        doc.addProperty("titleImg", Call.string(original, "img"));
        Account author = store.account(Call.string(original, "userId"));
        doc.addProperty("subTitle", author == null ? null : author.name);
        notifyUser(Call.string(original, "userId"), user, 0, "转发了你的动态", Call.string(original, "id"));
        return null;
    }

    private Object detail(Call call) {
        Account viewer = store.optionalUser(call);
        JsonObject doc = doc(call);
        return momentModel(doc, viewer, call.query("commentMaxId"), call.queryInt("commentCount", 20), call.query("commentId"));
    }

    private Object delete(Call call) {
        Account user = store.user(call);
        JsonObject doc = doc(call);
        if (!user.id.equals(Call.string(doc, "userId"))) {
            throw new ApiError(ApiError.BAD_REQUEST, "只能删除自己的内容");
        }
        doc.addProperty("deleted", true);
        return null;
    }

    private Object like(Call call, boolean like) {
        Account user = store.user(call);
        JsonObject doc = doc(call);
        Set<String> likers = likers(Call.string(doc, "id"));
        if (like && likers.add(user.id)) {
            notifyUser(Call.string(doc, "userId"), user, 0, "赞了你的动态", Call.string(doc, "id"));
        } else if (!like) {
            likers.remove(user.id);
        }
        return null;
    }

    private Set<String> likers(String id) {
        Set<String> set = likes.get(id);
        if (set == null) {
            set = new LinkedHashSet<>();
            likes.put(id, set);
        }
        return set;
    }

    /** The likers, newest first; maxId = the user id the page comes after. */
    private Object likers(Call call) {
        Account viewer = store.optionalUser(call);
        JsonObject doc = doc(call);
        List<String> ids = new ArrayList<>(likers(Call.string(doc, "id")));
        Collections.reverse(ids);
        JsonArray result = new JsonArray();
        for (String id : page(ids, call.query("maxId"), call.queryInt("count", 20))) {
            Account account = store.account(id);
            if (account != null) {
                result.add(userBrief(account, viewer));
            }
        }
        return result;
    }

    /** {content, replyId}: answers the new comment. */
    private Object comment(Call call) {
        Account user = store.user(call);
        JsonObject doc = doc(call);
        String content = call.string("content");
        if (content == null || content.trim().isEmpty()) {
            throw new ApiError(ApiError.BAD_REQUEST, "评论内容不能为空");
        }
        if (content.length() > COMMENT_MAX_LENGTH) {
            throw new ApiError(ApiError.BAD_REQUEST, "评论内容太长");
        }
        String docId = Call.string(doc, "id");
        JsonObject comment = new JsonObject();
        comment.addProperty("id", store.newId());
        comment.addProperty("userId", user.id);
        comment.addProperty("content", content);
        comment.addProperty("createTime", System.currentTimeMillis());
        String replyId = call.string("replyId");
        JsonObject replied = replyId == null ? null : findComment(docId, replyId);
        if (replied != null) {
            comment.addProperty("replyUserId", Call.string(replied, "userId"));
        }
        commentsOf(docId).add(comment);
        notifyUser(Call.string(doc, "userId"), user, 1, "评论了你: " + content, docId);
        if (replied != null && !Call.string(replied, "userId").equals(Call.string(doc, "userId"))) {
            notifyUser(Call.string(replied, "userId"), user, 1, "回复了你: " + content, docId);
        }
        return commentModel(doc, comment, user);
    }

    private List<JsonObject> commentsOf(String docId) {
        List<JsonObject> list = comments.get(docId);
        if (list == null) {
            list = new ArrayList<>();
            comments.put(docId, list);
        }
        return list;
    }

    private JsonObject findComment(String docId, String commentId) {
        for (JsonObject comment : commentsOf(docId)) {
            if (commentId.equals(Call.string(comment, "id"))) {
                return comment;
            }
        }
        return null;
    }

    private JsonObject comment(Call call, JsonObject doc) {
        JsonObject comment = findComment(Call.string(doc, "id"), call.pathParam("commentId"));
        if (comment == null) {
            throw new ApiError(ApiError.NOT_FOUND, "评论不存在");
        }
        return comment;
    }

    private Object deleteComment(Call call) {
        Account user = store.user(call);
        JsonObject doc = doc(call);
        JsonObject comment = comment(call, doc);
        if (!user.id.equals(Call.string(comment, "userId")) && !user.id.equals(Call.string(doc, "userId"))) {
            throw new ApiError(ApiError.BAD_REQUEST, "不能删除别人的评论");
        }
        commentsOf(Call.string(doc, "id")).remove(comment);
        return null;
    }

    private Object likeComment(Call call, boolean like) {
        Account user = store.user(call);
        JsonObject comment = comment(call, doc(call));
        if (like) {
            likers(Call.string(comment, "id")).add(user.id);
        } else {
            likers(Call.string(comment, "id")).remove(user.id);
        }
        return null;
    }

    private Object report(Call call) {
        Account user = store.user(call);
        JsonObject doc = doc(call);
        JsonObject report = new JsonObject();
        report.addProperty("userId", user.id);
        report.addProperty("docId", Call.string(doc, "id"));
        report.addProperty("commentId", call.pathParam("commentId"));
        report.addProperty("reason", call.string("reason"));
        reports.add(report);
        return null;
    }

    // ----- what a doc looks like to a viewer

    private JsonObject momentModel(JsonObject doc, Account viewer, String commentMaxId, int commentCount, String firstCommentId) {
        JsonObject model = doc.deepCopy();
        String docId = Call.string(doc, "id");
        Account author = store.account(Call.string(doc, "userId"));
        boolean self = viewer != null && author != null && viewer.id.equals(author.id);
        model.addProperty("name", author == null ? null : author.name);
        model.addProperty("avatarUrl", author == null ? null : author.avatar);
        model.addProperty("self", self);
        model.addProperty("canDeleted", self);
        // (articles part) The viewer's favourite of an article or answer, kept by ArticleRoutes.
        model.addProperty("favorited", viewer != null && doc.has("favoritedBy")
                && doc.getAsJsonArray("favoritedBy").contains(new JsonPrimitive(viewer.id)));
        model.remove("favoritedBy");
        model.addProperty("followStatus", followStatus(viewer, author));
        model.addProperty("liked", viewer != null && likers(docId).contains(viewer.id));
        model.addProperty("likeCount", likers(docId).size());
        model.addProperty("commentCount", commentsOf(docId).size());
        List<JsonObject> ordered = new ArrayList<>(commentsOf(docId));
        Collections.reverse(ordered);
        if (firstCommentId != null) {
            JsonObject first = findComment(docId, firstCommentId);
            if (first != null) {
                ordered.remove(first);
                ordered.add(0, first);
            }
        }
        JsonArray page = new JsonArray();
        for (JsonObject comment : pageOf(ordered, commentMaxId, commentCount)) {
            page.add(commentModel(doc, comment, viewer));
        }
        model.add("comments", page);
        return model;
    }

    private JsonObject commentModel(JsonObject doc, JsonObject comment, Account viewer) {
        Account author = store.account(Call.string(comment, "userId"));
        Account replied = store.account(Call.string(comment, "replyUserId"));
        String commentId = Call.string(comment, "id");
        boolean self = viewer != null && author != null && viewer.id.equals(author.id);
        JsonObject model = new JsonObject();
        model.addProperty("id", commentId);
        model.addProperty("userId", Call.string(comment, "userId"));
        model.addProperty("userName", author == null ? null : author.name);
        model.addProperty("avatarUrl", author == null ? null : author.avatar);
        model.addProperty("content", Call.string(comment, "content"));
        model.add("createTime", comment.get("createTime"));
        model.addProperty("replyUserName", replied == null ? null : replied.name);
        model.addProperty("self", self);
        model.addProperty("canDeleted", self || (viewer != null && viewer.id.equals(Call.string(doc, "userId"))));
        model.addProperty("liked", viewer != null && likers(commentId).contains(viewer.id));
        model.addProperty("likeCount", likers(commentId).size());
        return model;
    }

    /** A doc as the lists show it (MomentInfo). */
    private JsonObject momentInfo(JsonObject doc, Account viewer) {
        String docId = Call.string(doc, "id");
        Account author = store.account(Call.string(doc, "userId"));
        JsonObject info = new JsonObject();
        info.addProperty("id", docId);
        info.addProperty("userId", Call.string(doc, "userId"));
        info.addProperty("userName", author == null ? null : author.name);
        info.addProperty("avatarUrl", author == null ? null : author.avatar);
        info.addProperty("content", Call.string(doc, "content"));
        info.addProperty("title", Call.string(doc, "title"));
        info.addProperty("imgUrl", Call.string(doc, "img"));
        info.addProperty("sImgUrl", Call.string(doc, "img"));
        info.addProperty("type", momentType(doc));
        info.addProperty("docType", Call.string(doc, "docType"));
        info.add("createTime", doc.get("createTime"));
        info.addProperty("self", viewer != null && author != null && viewer.id.equals(author.id));
        info.addProperty("liked", viewer != null && likers(docId).contains(viewer.id));
        info.addProperty("likeCount", likers(docId).size());
        info.addProperty("commentCount", commentsOf(docId).size());
        return info;
    }

    /**
     * The feed's type of a doc (it picks the detail screen): 0 moment, 1 article, 2 repost, 3 run
     * moment, 4 team post; the one the doc was posted with, else by its kind.
     */
    private static int momentType(JsonObject doc) {
        if (doc.has("momentType")) {
            return doc.get("momentType").getAsInt();
        }
        String docType = Call.string(doc, "docType");
        return "article".equals(docType) ? 1 : "repost".equals(docType) ? 2 : "run".equals(docType) ? 3 : 0;
    }

    /** The live docs of these types (all when null), newest first, by this author (any when null). */
    private List<JsonObject> liveDocs(Set<String> docTypes, String userId) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject doc : store.docs.values()) {
            boolean deleted = doc.has("deleted") && doc.get("deleted").getAsBoolean();
            if (!deleted && (docTypes == null || docTypes.contains(Call.string(doc, "docType")))
                    && (userId == null || userId.equals(Call.string(doc, "userId")))) {
                result.add(doc);
            }
        }
        Collections.reverse(result);
        return result;
    }

    private static Set<String> types(String... names) {
        Set<String> set = new LinkedHashSet<>();
        Collections.addAll(set, names);
        return set;
    }

    private static final Set<String> MOMENT_TYPES = types("moment", "run", "repost");

    /** The moments of the feed (team posts stay in the team's own list). */
    private List<JsonObject> feedDocs(String userId) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject doc : liveDocs(MOMENT_TYPES, userId)) {
            if (momentType(doc) != 4) {
                result.add(doc);
            }
        }
        return result;
    }

    private JsonArray momentInfos(List<JsonObject> docs, Account viewer) {
        JsonArray array = new JsonArray();
        for (JsonObject doc : docs) {
            array.add(momentInfo(doc, viewer));
        }
        return array;
    }

    /**
     * BestTimeLineModel: banners (seed "banners", first page only) and the newest moments and
     * articles of the feed types the request names (momentType=0,1,2,..; articles are type 1).
     */
    private Object best(Call call) {
        Account viewer = store.optionalUser(call);
        JsonObject result = new JsonObject();
        JsonElement banners = store.seed("banners");
        result.add("banners", call.query("momentMaxId") == null && banners != null ? banners : new JsonArray());
        String asked = "," + call.query("momentType") + ",";
        List<JsonObject> docs = new ArrayList<>();
        for (JsonObject doc : liveDocs(types("moment", "run", "repost", "article"), null)) {
            if (asked.contains("," + momentType(doc) + ",")) {
                docs.add(doc);
            }
        }
        JsonArray moments = momentInfos(pageOf(docs, call.query("momentMaxId"),
                call.queryInt("momentCount", 20)), viewer);
        for (JsonElement moment : moments) {
            // the feed row shows an article by its title (its content is the Markdown body)
            if (moment.getAsJsonObject().get("type").getAsInt() == 1) {
                moment.getAsJsonObject().add("content", moment.getAsJsonObject().get("title"));
            }
        }
        result.add("moments", moments);
        return result;
    }

    private Object followMoments(Call call) {
        Account viewer = store.user(call);
        List<JsonObject> docs = new ArrayList<>();
        for (JsonObject doc : feedDocs(null)) {
            if (isFollowing(viewer.id, Call.string(doc, "userId"))) {
                docs.add(doc);
            }
        }
        return momentInfos(pageOf(docs, call.query("momentMaxId"), call.queryInt("momentCount", 20)), viewer);
    }

    /** A moment of another user (UserShuffleMoment), the newest one; null when there is none. */
    private Object shuffle(Call call) {
        Account viewer = store.optionalUser(call);
        for (JsonObject doc : feedDocs(null)) {
            Account author = store.account(Call.string(doc, "userId"));
            if (author != null && (viewer == null || !viewer.id.equals(author.id))) {
                JsonObject moment = new JsonObject();
                moment.addProperty("id", Call.string(doc, "id"));
                moment.addProperty("userName", author.name);
                moment.addProperty("avatar", author.avatar);
                moment.addProperty("content", Call.string(doc, "content"));
                moment.addProperty("liked", viewer != null && likers(Call.string(doc, "id")).contains(viewer.id));
                return moment;
            }
        }
        return null;
    }

    private Object searchMoments(Call call) {
        Account viewer = store.optionalUser(call);
        String text = call.query("text");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject doc : feedDocs(null)) {
            String content = Call.string(doc, "content");
            if (text != null && content != null && content.contains(text)) {
                found.add(doc);
            }
        }
        return searchPage(call, found, new ItemJson() {
            @Override
            public JsonObject toJson(Object item) {
                return momentInfo((JsonObject) item, viewer);
            }
        });
    }

    // ----- users

    private boolean isFollowing(String from, String to) {
        for (Follow follow : follows) {
            if (follow.from.equals(from) && follow.to.equals(to)) {
                return true;
            }
        }
        return false;
    }

    private int followStatus(Account viewer, Account user) {
        if (viewer == null || user == null) {
            return NOT_FOLLOWING;
        }
        int status = (isFollowing(viewer.id, user.id) ? FOLLOWING : 0) | (isFollowing(user.id, viewer.id) ? FOLLOWER : 0);
        return status == 0 ? NOT_FOLLOWING : status;
    }

    /** SimpleUserInfo / FansAndFollowBean. */
    private JsonObject userBrief(Account account, Account viewer) {
        JsonObject user = new JsonObject();
        user.addProperty("userId", account.id);
        user.addProperty("userName", account.name);
        user.addProperty("avatar", account.avatar);
        user.addProperty("province", store.provinceName(account.provinceValue));
        user.addProperty("city", store.cityName(account.provinceValue, account.cityValue));
        user.addProperty("sign", account.sign);
        user.addProperty("followStatus", followStatus(viewer, account));
        user.addProperty("self", viewer != null && viewer.id.equals(account.id));
        return user;
    }

    /** The user of the {id} path segment; "my" is the signed-in user (the me tab's own pages). */
    private Account account(Call call) {
        Account account = "my".equals(call.pathParam("id")) ? store.user(call) : store.account(call.pathParam("id"));
        if (account == null) {
            throw new ApiError(ApiError.NOT_FOUND, "用户不存在");
        }
        return account;
    }

    private Object follow(Call call, boolean follow) {
        Account user = store.user(call);
        Account target = account(call);
        if (target.id.equals(user.id)) {
            throw new ApiError(ApiError.BAD_REQUEST, "不能关注自己");
        }
        if (follow && !isFollowing(user.id, target.id)) {
            follows.add(new Follow(store.newId(), user.id, target.id));
            notifyUser(target.id, user, 0, "关注了你", null);
        } else if (!follow) {
            for (int i = follows.size() - 1; i >= 0; i--) {
                if (follows.get(i).from.equals(user.id) && follows.get(i).to.equals(target.id)) {
                    follows.remove(i);
                }
            }
        }
        return null;
    }

    /** Fans (or followed users) of {id}, newest first; each with "id", the follow's id. */
    private Object followList(Call call, boolean fans) {
        Account viewer = store.optionalUser(call);
        Account user = account(call);
        List<String> ids = new ArrayList<>();
        Map<String, Account> byFollowId = new LinkedHashMap<>();
        for (int i = follows.size() - 1; i >= 0; i--) {
            Follow follow = follows.get(i);
            if ((fans ? follow.to : follow.from).equals(user.id)) {
                ids.add(follow.id);
                byFollowId.put(follow.id, store.account(fans ? follow.from : follow.to));
            }
        }
        JsonArray result = new JsonArray();
        for (String id : page(ids, call.query("sinceId"), call.queryInt("count", 20))) {
            JsonObject bean = userBrief(byFollowId.get(id), viewer);
            bean.addProperty("id", id);
            result.add(bean);
        }
        return result;
    }

    private Object searchUsers(Call call) {
        Account viewer = store.optionalUser(call);
        String text = call.query("text");
        List<Account> found = new ArrayList<>();
        for (Account account : store.accounts()) {
            if (text != null && account.name != null && account.name.contains(text)) {
                found.add(account);
            }
        }
        return searchPage(call, found, new ItemJson() {
            @Override
            public JsonObject toJson(Object item) {
                return userBrief((Account) item, viewer);
            }
        });
    }

    /** The lessons (store.lessons) whose name or description holds the text, as CourseIntroduction. */
    private Object searchLessons(Call call) {
        String text = call.query("text");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject lesson : store.lessons.values()) {
            String name = Call.string(lesson, "name");
            String description = Call.string(lesson, "description");
            if (text != null && ((name != null && name.contains(text)) || (description != null && description.contains(text)))) {
                found.add(lesson);
            }
        }
        return searchPage(call, found, new ItemJson() {
            @Override
            public JsonObject toJson(Object item) {
                JsonObject lesson = (JsonObject) item;
                JsonObject intro = new JsonObject();
                intro.add("id", lesson.get("id"));
                intro.add("name", lesson.get("name"));
                intro.add("description", lesson.get("description"));
                intro.add("days", lesson.get("days"));
                intro.addProperty("cover", store.baseUrl + "/files/course_cover.png");
                return intro;
            }
        });
    }

    /** Users the viewer doesn't follow yet, the most followed first (UserRecommendation). */
    private Object recommendation(Call call) {
        Account viewer = store.optionalUser(call);
        List<Account> candidates = new ArrayList<>();
        for (Account account : store.accounts()) {
            if (account.name != null && (viewer == null || (!viewer.id.equals(account.id) && !isFollowing(viewer.id, account.id)))) {
                candidates.add(account);
            }
        }
        final Map<String, Integer> fans = new HashMap<>();
        for (Follow follow : follows) {
            fans.merge(follow.to, 1, Integer::sum);
        }
        candidates.sort(new Comparator<Account>() {
            @Override
            public int compare(Account a, Account b) {
                return fans.getOrDefault(b.id, 0) - fans.getOrDefault(a.id, 0);
            }
        });
        JsonArray result = new JsonArray();
        for (Account account : candidates.subList(0, Math.min(candidates.size(), call.queryInt("count", 10)))) {
            result.add(userBrief(account, viewer));
        }
        return result;
    }

    /**
     * TimeLineModel of {id}: the user, the sport badges and achievement progress, a page of the
     * album (albumCount after albumMaxId) and a page of the docs (momentCount after momentMaxId;
     * type 0 moments, 1 articles, 2 answers).
     */
    private Object timeline(Call call) {
        Account viewer = store.optionalUser(call);
        Account user = account(call);
        JsonObject result = new JsonObject();
        result.add("userInfo", momentUserInfo(user, viewer));
        addAchievements(result, user);
        List<JsonObject> albumDocs = new ArrayList<>();
        for (JsonObject doc : feedDocs(user.id)) {
            if (Call.string(doc, "img") != null) {
                albumDocs.add(doc);
            }
        }
        JsonArray albums = new JsonArray();
        for (JsonObject doc : pageOf(albumDocs, call.query("albumMaxId"), call.queryInt("albumCount", 20))) {
            JsonObject album = new JsonObject();
            album.addProperty("id", Call.string(doc, "id"));
            album.addProperty("imgUrl", Call.string(doc, "img"));
            albums.add(album);
        }
        result.add("albums", albums);
        int type = call.queryInt("type", 0);
        List<JsonObject> docs = type == 1 ? liveDocs(types("article"), user.id)
                : type == 2 ? liveDocs(types("answer"), user.id) : feedDocs(user.id);
        result.add("moments", momentInfos(pageOf(docs, call.query("momentMaxId"), call.queryInt("momentCount", 20)), viewer));
        return result;
    }

    private JsonObject momentUserInfo(Account user, Account viewer) {
        int fans = 0;
        int following = 0;
        for (Follow follow : follows) {
            fans += follow.to.equals(user.id) ? 1 : 0;
            following += follow.from.equals(user.id) ? 1 : 0;
        }
        int liked = 0;
        for (JsonObject doc : liveDocs(null, user.id)) {
            liked += likers(Call.string(doc, "id")).size();
        }
        JsonObject info = new JsonObject();
        info.addProperty("name", user.name);
        info.addProperty("avatarUrl", user.avatar);
        info.addProperty("oAvatarUrl", user.avatar);
        info.addProperty("coverUrl", user.cover);
        info.addProperty("province", store.provinceName(user.provinceValue));
        info.addProperty("city", store.cityName(user.provinceValue, user.cityValue));
        info.addProperty("gender", user.gender < 0 ? null : user.gender);
        info.addProperty("sign", user.sign);
        info.addProperty("self", viewer != null && viewer.id.equals(user.id));
        info.addProperty("followStatus", followStatus(viewer, user));
        info.addProperty("fan", fans);
        info.addProperty("follow", String.valueOf(following));
        info.addProperty("likedCount", liked);
        // teams part: team mode and the running team (Account, kept by TeamRoutes)
        info.addProperty("enableTeam", user.enableTeam);
        info.addProperty("teamId", user.teamId);
        double calorie = 0;
        long latest = 0;
        int count = 0;
        Set<String> trainDays = new LinkedHashSet<>();
        Set<String> runDays = new LinkedHashSet<>();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        for (JsonObject record : store.sportRecords) {
            if (user.id.equals(Call.string(record, "userId"))) {
                calorie += number(record, "calorie");
                long time = (long) number(record, "time");
                latest = Math.max(latest, time);
                count++;
                String date = day.format(new java.util.Date(time));
                ("run".equals(Call.string(record, "kind")) ? runDays : trainDays).add(date);
            }
        }
        info.addProperty("calorie", (int) calorie);
        // the latest training's time, shown as the time of a post (0: none)
        info.addProperty("time", latest);
        info.addProperty("count", count);
        info.add("mkeepTrainBadge", badge(trainDays.size()));
        info.add("mkeepRunBadge", badge(runDays.size()));
        return info;
    }

    /** A sport badge: shown (unlocked) after the first day of that sport. */
    private static JsonObject badge(int days) {
        JsonObject badge = new JsonObject();
        badge.addProperty("show", days > 0);
        badge.addProperty("days", days);
        return badge;
    }

    /**
     * The achievements (seed "achievementLevels": training minutes each needs) with the ones the
     * user has reached, and the progress towards the next.
     */
    private void addAchievements(JsonObject result, Account user) {
        JsonElement levels = store.seed("achievementLevels");
        if (levels == null) {
            return;
        }
        double minutes = 0;
        for (JsonObject record : store.sportRecords) {
            if (user.id.equals(Call.string(record, "userId"))) {
                minutes += number(record, "minutes");
            }
        }
        JsonArray list = new JsonArray();
        String current = "";
        double progress = 1;
        for (JsonElement element : levels.getAsJsonArray()) {
            JsonObject level = element.getAsJsonObject();
            double needed = number(level, "minutes");
            boolean got = minutes >= needed;
            JsonObject achievement = new JsonObject();
            achievement.addProperty("id", Call.string(level, "id"));
            achievement.addProperty("name", Call.string(level, "name"));
            achievement.addProperty("description", Call.string(level, "description"));
            achievement.addProperty("imgUrl", Call.string(level, "imgUrl"));
            achievement.addProperty("get", got);
            list.add(achievement);
            if (got) {
                current = Call.string(level, "name");
            } else if (progress == 1) {
                progress = needed == 0 ? 1 : minutes / needed;
            }
        }
        JsonObject summary = new JsonObject();
        summary.addProperty("progress", progress);
        summary.addProperty("progressStr", (int) (progress * 100) + "%");
        summary.addProperty("currentName", current);
        result.add("achievements", list);
        result.add("achievement", summary);
    }

    // ----- ranks

    /**
     * RankModelResponse: type 0 = this week among the viewer and the users they follow, 1 = all
     * time among everyone. Its run (by distance), sport (runs and trainings, by minutes) and train
     * (by minutes) lists each give the viewer's own place (sort 0 when unranked).
     */
    private Object rank(Call call) {
        Account viewer = store.user(call);
        int type = call.queryInt("type", 0);
        long start = 0;
        long end = Long.MAX_VALUE;
        Set<String> members = null;
        if (type == 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setFirstDayOfWeek(Calendar.MONDAY);
            calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            if (calendar.getTimeInMillis() > System.currentTimeMillis()) {
                calendar.add(Calendar.DAY_OF_MONTH, -7);
            }
            start = calendar.getTimeInMillis();
            end = start + 7L * 24 * 3600 * 1000 - 1000;
            members = new LinkedHashSet<>();
            members.add(viewer.id);
            for (Follow follow : follows) {
                if (follow.from.equals(viewer.id)) {
                    members.add(follow.to);
                }
            }
        } else {
            for (JsonObject record : store.sportRecords) {
                long time = (long) number(record, "time");
                start = start == 0 ? time : Math.min(start, time);
            }
            end = System.currentTimeMillis();
        }
        JsonObject result = new JsonObject();
        result.addProperty("type", type);
        result.addProperty("prefix", type == 0 ? "本周运动" : "累计运动");
        result.add("run", rankSection(viewer, members, start, end, types("run"), true));
        result.add("sport", rankSection(viewer, members, start, end, types("run", "train"), false));
        result.add("train", rankSection(viewer, members, start, end, types("train"), false));
        return result;
    }

    private JsonObject rankSection(Account viewer, Set<String> members, long start, long end,
                                   Set<String> kinds, final boolean byDistance) {
        final Map<String, JsonObject> places = new LinkedHashMap<>();
        for (JsonObject record : store.sportRecords) {
            String userId = Call.string(record, "userId");
            long time = (long) number(record, "time");
            if (userId == null || !kinds.contains(Call.string(record, "kind")) || time < start || time > end
                    || (members != null && !members.contains(userId))) {
                continue;
            }
            JsonObject place = places.get(userId);
            if (place == null) {
                place = new JsonObject();
                Account account = store.account(userId);
                place.addProperty("name", account == null ? null : account.name);
                place.addProperty("avatar", account == null ? null : account.avatar);
                place.addProperty("time", 0);
                place.addProperty("count", 0);
                place.addProperty("calorie", 0.0);
                place.addProperty("distance", 0.0);
                places.put(userId, place);
            }
            place.addProperty("time", place.get("time").getAsInt() + (int) number(record, "minutes"));
            place.addProperty("count", place.get("count").getAsInt() + 1);
            place.addProperty("calorie", place.get("calorie").getAsDouble() + number(record, "calorie"));
            place.addProperty("distance", Math.round((place.get("distance").getAsDouble() + number(record, "distance")) * 100) / 100.0);
        }
        List<JsonObject> ranked = new ArrayList<>(places.values());
        ranked.sort(new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                String key = byDistance ? "distance" : "time";
                return Double.compare(b.get(key).getAsDouble(), a.get(key).getAsDouble());
            }
        });
        JsonArray list = new JsonArray();
        for (int i = 0; i < ranked.size(); i++) {
            ranked.get(i).addProperty("sort", i + 1);
            list.add(ranked.get(i));
        }
        JsonObject myself = places.get(viewer.id);
        if (myself == null) {
            myself = new JsonObject();
            myself.addProperty("name", viewer.name);
            myself.addProperty("avatar", viewer.avatar);
            myself.addProperty("sort", 0);
        }
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        JsonObject section = new JsonObject();
        section.add("myself", myself);
        section.add("rankList", list);
        section.addProperty("startTime", iso.format(new java.util.Date(start == 0 ? System.currentTimeMillis() : start)));
        section.addProperty("endTime", iso.format(new java.util.Date(end == Long.MAX_VALUE ? System.currentTimeMillis() : end)));
        return section;
    }

    // ----- notifications

    /** Adds the notification to the user's list and returns it (null for a notification to oneself). */
    JsonObject notifyUser(String userId, Account from, int type, String content, String momentId) {
        if (userId == null || userId.equals(from.id)) {
            return null;
        }
        JsonObject notification = new JsonObject();
        notification.addProperty("id", store.newId());
        notification.addProperty("type", type);
        notification.addProperty("userId", from.id);
        notification.addProperty("content", content);
        notification.addProperty("momentId", momentId);
        notification.addProperty("createTime", System.currentTimeMillis());
        notification.addProperty("unread", true);
        List<JsonObject> list = notifications.get(userId);
        if (list == null) {
            list = new ArrayList<>();
            notifications.put(userId, list);
        }
        list.add(notification);
        return notification;
    }

    /** Takes the notification of that id off the user's list (an answered team invitation). */
    void removeNotification(String userId, String id) {
        notifications.getOrDefault(userId, new ArrayList<JsonObject>()).removeIf(n -> id.equals(Call.string(n, "id")));
    }

    /** The signed-in user's notifications of tab {type}, newest first (NotificationAttach). */
    private Object notificationList(Call call) {
        Account user = store.user(call);
        int type = Integer.parseInt(call.pathParam("type"));
        JsonArray result = new JsonArray();
        List<JsonObject> list = new ArrayList<>(notifications.getOrDefault(user.id, new ArrayList<JsonObject>()));
        Collections.reverse(list);
        for (JsonObject notification : list) {
            if (notification.get("type").getAsInt() == type) {
                JsonObject attach = notification.deepCopy();
                Account from = store.account(Call.string(notification, "userId"));
                attach.addProperty("userName", from == null ? null : from.name);
                attach.addProperty("avatarUrl", from == null ? null : from.avatar);
                result.add(attach);
            }
        }
        return result;
    }

    /** Marks the notifications of tab {type} read (-1: all tabs). */
    private Object readNotifications(Call call) {
        Account user = store.user(call);
        int type = Integer.parseInt(call.pathParam("type"));
        for (JsonObject notification : notifications.getOrDefault(user.id, new ArrayList<JsonObject>())) {
            if (type == -1 || notification.get("type").getAsInt() == type) {
                notification.addProperty("unread", false);
            }
        }
        return null;
    }

    // ----- paging

    private interface ItemJson {
        JsonObject toJson(Object item);
    }

    /** A search page: items, currentPage (from 0), totalPage. */
    private static JsonObject searchPage(Call call, List<?> found, ItemJson itemJson) {
        int page = Math.max(0, call.queryInt("page", 0));
        int count = Math.max(1, call.queryInt("count", 20));
        JsonArray items = new JsonArray();
        for (int i = page * count; i < Math.min(found.size(), (page + 1) * count); i++) {
            items.add(itemJson.toJson(found.get(i)));
        }
        JsonObject result = new JsonObject();
        result.add("items", items);
        result.addProperty("currentPage", page);
        result.addProperty("totalPage", (found.size() + count - 1) / count);
        return result;
    }

    /** At most count docs coming after the one with id afterId (from the start when null). */
    private static List<JsonObject> pageOf(List<JsonObject> items, String afterId, int count) {
        List<String> ids = new ArrayList<>();
        Map<String, JsonObject> byId = new HashMap<>();
        for (JsonObject item : items) {
            ids.add(Call.string(item, "id"));
            byId.put(Call.string(item, "id"), item);
        }
        List<JsonObject> result = new ArrayList<>();
        for (String id : page(ids, afterId, count)) {
            result.add(byId.get(id));
        }
        return result;
    }

    private static List<String> page(List<String> ids, String afterId, int count) {
        int from = afterId == null ? 0 : ids.indexOf(afterId) + 1;
        if (afterId != null && from == 0) {
            return new ArrayList<>();
        }
        return new ArrayList<>(ids.subList(from, Math.min(ids.size(), from + Math.max(count, 0))));
    }

    private static double number(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? 0 : value.getAsDouble();
    }

    // For TeamRoutes (teams part), GET /teams/moments: the live team moments (momentType 4) as MomentInfo, newest first.
    JsonArray teamMoments(String maxId, int count, Account viewer) {
        List<JsonObject> docs = new ArrayList<>();
        for (JsonObject doc : liveDocs(MOMENT_TYPES, null)) {
            if (doc.has("momentType") && doc.get("momentType").getAsInt() == 4) {
                docs.add(doc);
            }
        }
        return momentInfos(pageOf(docs, maxId, count), viewer);
    }

    // (articles part) A doc as the lists show it to a viewer, for ArticleRoutes' articles and answers.
    JsonObject listInfo(JsonObject doc, Account viewer) {
        return momentInfo(doc, viewer);
    }
}
