package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's backend API: articles and answers (docs of store.docs, docType "article"
 * with momentType 1, or "answer"; their comments, likes and deletion are SocialRoutes'), the
 * article tags, the questions (kept here, from the seed's "questions", newest first) and the
 * user's favourites (favourite type 0 answer, 1 article, 2 question).
 *
 * An article: title, content (Markdown), titleImg (cover), tags [{text}], version (each edit names
 * the version it started from and raises it). An answer: questionId, title (the question's),
 * content (Markdown), version. A favourite is kept in the favourite's "favoritedBy" (user ids) and
 * "favoritesCount". Lists are newest first; the page after id X holds what comes after X.
 */
public class ArticleRoutes {

    static final int FAVORITE_ANSWER = 0;
    static final int FAVORITE_ARTICLE = 1;
    static final int FAVORITE_QUESTION = 2;
    /** An edit names a version that was edited since. */
    static final int VERSION_CONFLICT = 2050;

    private static final Pattern IMAGE = Pattern.compile("!\\[[^\\]]*\\]\\(\\s*([^\\s\"]+)");

    private final Store store;
    private final SocialRoutes social;
    private final List<JsonObject> questions = new ArrayList<>();
    /** Each user's favourites, newest first: {"type", "id"}. */
    private final Map<String, List<JsonObject>> favorites = new HashMap<>();
    private final List<String> seedTags = new ArrayList<>();

    ArticleRoutes(Store store, SocialRoutes social) {
        this.store = store;
        this.social = social;
        JsonElement seeded = store.seed("questions");
        if (seeded != null) {
            for (JsonElement question : seeded.getAsJsonArray()) {
                questions.add(question.getAsJsonObject());
            }
        }
        JsonElement tags = store.seed("articleTags");
        if (tags != null) {
            for (JsonElement tag : tags.getAsJsonArray()) {
                seedTags.add(tag.getAsString());
            }
        }
    }

    void register(Router router) {
        router.post("/articles", call -> saveArticle(call, null));
        router.post("/articles/{id}", call -> saveArticle(call, call.pathParam("id")));
        router.get("/articles", this::articles);
        router.get("/articles/tags", this::searchTags);
        router.get("/articles/list", call -> search(call, "article"));
        router.get("/articles/{id}", this::articleEdit);
        router.get("/questions", this::questionList);
        router.get("/questions/hot", this::hotQuestions);
        router.get("/questions/{id}", this::questionDetail);
        router.get("/questions/{id}/answers", this::answers);
        router.post("/questions/{id}/answers", this::postAnswer);
        router.get("/answers/hot", this::hotAnswers);
        router.get("/answers/list", call -> search(call, "answer"));
        router.get("/answers/{id}", this::answerEdit);
        router.put("/answers/{id}", this::editAnswer);
        router.get("/favorites/answers", call -> favoriteList(call, FAVORITE_ANSWER));
        router.get("/favorites/articles", call -> favoriteList(call, FAVORITE_ARTICLE));
        router.get("/favorites/questions", call -> favoriteList(call, FAVORITE_QUESTION));
        router.post("/favorites", call -> favorite(call, true));
        router.delete("/favorites", call -> favorite(call, false));
    }

    // ----- articles

    /** Multipart cover (file), title, tags (one part each) and content; an edit also version. */
    private Object saveArticle(Call call, String id) {
        Account user = store.user(call);
        String cover = null;
        String title = null;
        String content = null;
        Integer version = null;
        JsonArray tags = new JsonArray();
        for (Multipart.Part part : call.parts()) {
            if (part.isFile() && "cover".equals(part.name)) {
                cover = store.saveFile(part.fileName + ".jpg", part.contentType, part.bytes);
            } else if ("title".equals(part.name)) {
                title = part.text().trim();
            } else if ("content".equals(part.name)) {
                content = part.text();
            } else if ("tags".equals(part.name) && !part.text().trim().isEmpty()) {
                JsonObject tag = new JsonObject();
                tag.addProperty("text", part.text().trim());
                tags.add(tag);
            } else if ("version".equals(part.name)) {
                version = Integer.valueOf(part.text().trim());
            }
        }
        if (title == null || title.isEmpty()) {
            throw new ApiError(ApiError.BAD_REQUEST, "标题不能为空");
        }
        if (content == null || content.trim().isEmpty()) {
            throw new ApiError(ApiError.BAD_REQUEST, "内容不能为空");
        }
        JsonObject article;
        if (id == null) {
            article = newDoc(user, "article");
            article.addProperty("momentType", 1);
            article.addProperty("version", 0);
        } else {
            article = ownDoc(user, id, "article");
            if (version == null || version != article.get("version").getAsInt()) {
                throw new ApiError(VERSION_CONFLICT, "心得已在别处修改，请重新打开");
            }
            article.addProperty("version", version + 1);
        }
        article.addProperty("title", title);
        article.addProperty("content", content);
        article.add("tags", tags);
        if (cover != null) {
            article.addProperty("titleImg", cover);
        }
        return null;
    }

    /** ArticlesInfoResponse: type 1 the caller's own articles, else all, or those of tagId. */
    private Object articles(Call call) {
        Account viewer = store.optionalUser(call);
        String owner = null;
        if (call.queryInt("type", 0) == 1) {
            owner = store.user(call).id;
        }
        String tag = call.query("tagId");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject article : liveDocs("article")) {
            if ((owner == null || owner.equals(Call.string(article, "userId"))) && (tag == null || hasTag(article, tag))) {
                found.add(article);
            }
        }
        JsonArray page = new JsonArray();
        for (JsonObject article : page(found, call.query("articleMaxId"), call.queryInt("articleCount", 20))) {
            page.add(articleInfo(article, viewer));
        }
        JsonObject result = new JsonObject();
        result.add("articles", page);
        result.addProperty("articlesCount", found.size());
        return result;
    }

    /** ArticleEditModel of the caller's own article. */
    private Object articleEdit(Call call) {
        JsonObject article = ownDoc(store.user(call), call.pathParam("id"), "article");
        JsonObject model = new JsonObject();
        model.addProperty("title", Call.string(article, "title"));
        model.addProperty("content", Call.string(article, "content"));
        model.addProperty("coverUrl", Call.string(article, "titleImg"));
        model.add("version", article.get("version"));
        JsonArray tagInfos = new JsonArray();
        for (JsonElement tag : article.getAsJsonArray("tags")) {
            JsonObject info = new JsonObject();
            info.add("tag", tag.getAsJsonObject().get("text"));
            tagInfos.add(info);
        }
        model.add("tagInfos", tagInfos);
        return model;
    }

    /** Up to 10 known tags (the seed's and those given to articles) containing the text. */
    private Object searchTags(Call call) {
        String text = call.query("tag");
        Set<String> known = new LinkedHashSet<>(seedTags);
        for (JsonObject article : liveDocs("article")) {
            for (JsonElement tag : article.getAsJsonArray("tags")) {
                known.add(Call.string(tag.getAsJsonObject(), "text"));
            }
        }
        JsonArray result = new JsonArray();
        for (String tag : known) {
            if (text != null && result.size() < 10 && tag.toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT))) {
                JsonObject found = new JsonObject();
                found.addProperty("tag", tag);
                result.add(found);
            }
        }
        return result;
    }

    /** ArticlesSearchResponse / AnswerSearchResponse: pages (from 0) of the docs containing text. */
    private Object search(Call call, String docType) {
        Account viewer = store.optionalUser(call);
        String text = call.query("text") == null ? "" : call.query("text");
        int count = Math.max(call.queryInt("count", 20), 1);
        int pageIndex = Math.max(call.queryInt("page", 0), 0);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject doc : liveDocs(docType)) {
            String title = Call.string(doc, "title");
            String content = Call.string(doc, "content");
            if ((title != null && title.contains(text)) || (content != null && content.contains(text))) {
                found.add(doc);
            }
        }
        JsonArray items = new JsonArray();
        for (int i = pageIndex * count; i < Math.min(found.size(), (pageIndex + 1) * count); i++) {
            items.add("article".equals(docType) ? articleInfo(found.get(i), viewer) : answerInfo(found.get(i), viewer));
        }
        JsonObject result = new JsonObject();
        result.add("items", items);
        result.addProperty("currentPage", pageIndex);
        result.addProperty("totalPage", (found.size() + count - 1) / count);
        return result;
    }

    // ----- questions and answers

    private Object questionList(Call call) {
        JsonArray result = new JsonArray();
        for (JsonObject question : page(questions, call.query("maxId"), call.queryInt("count", 20))) {
            result.add(questionInfo(question));
        }
        return result;
    }

    private Object hotQuestions(Call call) {
        List<JsonObject> sorted = new ArrayList<>(questions);
        sorted.sort((a, b) -> answersOf(Call.string(b, "id")).size() - answersOf(Call.string(a, "id")).size());
        JsonArray result = new JsonArray();
        for (JsonObject question : sorted.subList(0, Math.min(sorted.size(), call.queryInt("count", 5)))) {
            result.add(questionInfo(question));
        }
        return result;
    }

    /** QuestionDetail, with the caller's favourite and answer. */
    private Object questionDetail(Call call) {
        Account viewer = store.optionalUser(call);
        JsonObject question = question(call.pathParam("id"));
        JsonObject detail = questionInfo(question);
        detail.addProperty("favoritesCount", favoritedBy(question).size());
        detail.addProperty("favorited", viewer != null && contains(favoritedBy(question), viewer.id));
        for (JsonObject answer : answersOf(Call.string(question, "id"))) {
            if (viewer != null && viewer.id.equals(Call.string(answer, "userId"))) {
                detail.addProperty("myAnswerId", Call.string(answer, "id"));
                break;
            }
        }
        return detail;
    }

    private Object answers(Call call) {
        Account viewer = store.optionalUser(call);
        JsonObject question = question(call.pathParam("id"));
        JsonArray result = new JsonArray();
        for (JsonObject answer : page(answersOf(Call.string(question, "id")), call.query("answerMaxId"), call.queryInt("count", 20))) {
            result.add(answerInfo(answer, viewer));
        }
        return result;
    }

    /** {content}: a new answer of the caller. */
    private Object postAnswer(Call call) {
        Account user = store.user(call);
        JsonObject question = question(call.pathParam("id"));
        String content = call.string("content");
        if (content == null || content.trim().isEmpty()) {
            throw new ApiError(ApiError.BAD_REQUEST, "回答不能为空");
        }
        JsonObject answer = newDoc(user, "answer");
        answer.addProperty("questionId", Call.string(question, "id"));
        answer.addProperty("title", Call.string(question, "title"));
        answer.addProperty("content", content);
        answer.addProperty("version", 0);
        return null;
    }

    private Object hotAnswers(Call call) {
        Account viewer = store.optionalUser(call);
        List<JsonObject> infos = new ArrayList<>();
        for (JsonObject answer : liveDocs("answer")) {
            infos.add(answerInfo(answer, viewer));
        }
        infos.sort((a, b) -> b.get("likeCount").getAsInt() - a.get("likeCount").getAsInt());
        JsonArray result = new JsonArray();
        for (JsonObject info : infos.subList(0, Math.min(infos.size(), call.queryInt("count", 5)))) {
            result.add(info);
        }
        return result;
    }

    /** AnswerEditModel of the caller's own answer. */
    private Object answerEdit(Call call) {
        JsonObject answer = ownDoc(store.user(call), call.pathParam("id"), "answer");
        JsonObject model = new JsonObject();
        model.addProperty("markdownContent", Call.string(answer, "content"));
        model.add("version", answer.get("version"));
        return model;
    }

    /** {content, version}. */
    private Object editAnswer(Call call) {
        JsonObject answer = ownDoc(store.user(call), call.pathParam("id"), "answer");
        String content = call.string("content");
        if (content == null || content.trim().isEmpty()) {
            throw new ApiError(ApiError.BAD_REQUEST, "回答不能为空");
        }
        Integer version = call.integer("version");
        if (version == null || version != answer.get("version").getAsInt()) {
            throw new ApiError(VERSION_CONFLICT, "回答已在别处修改，请重新打开");
        }
        answer.addProperty("content", content);
        answer.addProperty("version", version + 1);
        return null;
    }

    // ----- favourites

    /** ?type&docId: the caller favourites (or no longer favourites) an answer, article or question. */
    private Object favorite(Call call, boolean add) {
        Account user = store.user(call);
        int type = call.queryInt("type", -1);
        String id = call.query("docId");
        JsonObject target = favoriteTarget(type, id);
        if (target == null) {
            throw new ApiError(ApiError.NOT_FOUND, "内容不存在");
        }
        JsonArray by = favoritedBy(target);
        List<JsonObject> own = favorites.computeIfAbsent(user.id, key -> new ArrayList<>());
        own.removeIf(f -> f.get("type").getAsInt() == type && id.equals(Call.string(f, "id")));
        for (int i = by.size() - 1; i >= 0; i--) {
            if (user.id.equals(by.get(i).getAsString())) {
                by.remove(i);
            }
        }
        if (add) {
            by.add(user.id);
            JsonObject entry = new JsonObject();
            entry.addProperty("type", type);
            entry.addProperty("id", id);
            own.add(0, entry);
        }
        target.addProperty("favoritesCount", by.size());
        return null;
    }

    private Object favoriteList(Call call, int type) {
        Account user = store.user(call);
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject entry : favorites.getOrDefault(user.id, new ArrayList<>())) {
            JsonObject target = entry.get("type").getAsInt() == type ? favoriteTarget(type, Call.string(entry, "id")) : null;
            if (target != null) {
                items.add(target);
            }
        }
        JsonArray result = new JsonArray();
        for (JsonObject item : page(items, call.query("maxId"), call.queryInt("count", 20))) {
            JsonObject info = new JsonObject();
            info.addProperty("id", Call.string(item, "id"));
            if (type == FAVORITE_QUESTION) {
                info.addProperty("title", Call.string(item, "title"));
                info.addProperty("answersCount", answersOf(Call.string(item, "id")).size());
            } else {
                info.addProperty("userName", authorName(item));
                if (type == FAVORITE_ARTICLE) {
                    info.addProperty("title", Call.string(item, "title"));
                    info.addProperty("coverUrl", Call.string(item, "titleImg"));
                } else {
                    info.addProperty("questionTitle", Call.string(item, "title"));
                    info.addProperty("answerShortContent", excerpt(Call.string(item, "content")));
                }
            }
            result.add(info);
        }
        return result;
    }

    /** The answer, article or question of a favourite, or null when it is missing or deleted. */
    private JsonObject favoriteTarget(int type, String id) {
        if (type == FAVORITE_QUESTION) {
            for (JsonObject question : questions) {
                if (Call.string(question, "id").equals(id)) {
                    return question;
                }
            }
            return null;
        }
        JsonObject doc = id == null ? null : store.docs.get(id);
        String docType = type == FAVORITE_ANSWER ? "answer" : type == FAVORITE_ARTICLE ? "article" : null;
        return doc != null && !deleted(doc) && Call.string(doc, "docType").equals(docType) ? doc : null;
    }

    // ----- helpers

    private JsonObject newDoc(Account author, String docType) {
        JsonObject doc = new JsonObject();
        doc.addProperty("id", store.newId());
        doc.addProperty("userId", author.id);
        doc.addProperty("docType", docType);
        doc.addProperty("createTime", System.currentTimeMillis());
        store.docs.put(Call.string(doc, "id"), doc);
        return doc;
    }

    /** The caller's live doc of this type; refuses a missing (2044), deleted (2043) or other's one. */
    private JsonObject ownDoc(Account user, String id, String docType) {
        JsonObject doc = store.docs.get(id);
        if (doc == null || !docType.equals(Call.string(doc, "docType"))) {
            throw new ApiError(ApiError.NOT_FOUND, "内容不存在");
        }
        if (deleted(doc)) {
            throw new ApiError(ApiError.DELETED, "该内容已被删除");
        }
        if (!user.id.equals(Call.string(doc, "userId"))) {
            throw new ApiError(ApiError.BAD_REQUEST, "只能修改自己的内容");
        }
        return doc;
    }

    private JsonObject question(String id) {
        JsonObject question = favoriteTarget(FAVORITE_QUESTION, id);
        if (question == null) {
            throw new ApiError(ApiError.NOT_FOUND, "话题不存在");
        }
        return question;
    }

    private JsonObject questionInfo(JsonObject question) {
        JsonObject info = new JsonObject();
        info.addProperty("id", Call.string(question, "id"));
        info.addProperty("title", Call.string(question, "title"));
        info.addProperty("description", Call.string(question, "description"));
        info.addProperty("answersCount", answersOf(Call.string(question, "id")).size());
        return info;
    }

    /** MomentInfo of an article, with its tags. */
    private JsonObject articleInfo(JsonObject article, Account viewer) {
        JsonObject info = social.listInfo(article, viewer);
        info.addProperty("imgUrl", Call.string(article, "titleImg"));
        info.addProperty("sImgUrl", Call.string(article, "titleImg"));
        info.add("tags", article.get("tags"));
        return info;
    }

    /** AnswerInfo: the start of the text and its first four images. */
    private JsonObject answerInfo(JsonObject answer, Account viewer) {
        JsonObject counts = social.listInfo(answer, viewer);
        JsonObject info = new JsonObject();
        info.addProperty("id", Call.string(answer, "id"));
        info.add("avatarUrl", counts.get("avatarUrl"));
        info.add("userName", counts.get("userName"));
        info.add("createTime", answer.get("createTime"));
        info.addProperty("answerShortContent", excerpt(Call.string(answer, "content")));
        JsonArray images = new JsonArray();
        Matcher matcher = IMAGE.matcher(Call.string(answer, "content"));
        while (matcher.find() && images.size() < 4) {
            images.add(matcher.group(1));
        }
        info.add("answerImages", images);
        info.add("commentCount", counts.get("commentCount"));
        info.add("likeCount", counts.get("likeCount"));
        info.add("liked", counts.get("liked"));
        return info;
    }

    /** The text of Markdown without images and heading marks, at most 100 characters. */
    static String excerpt(String markdown) {
        StringBuilder text = new StringBuilder();
        for (String line : (markdown == null ? "" : markdown).split("\n")) {
            String trimmed = line.trim();
            if (!trimmed.isEmpty() && !IMAGE.matcher(trimmed).lookingAt()) {
                text.append(text.length() == 0 ? "" : " ").append(trimmed.replaceFirst("^#+\\s*", ""));
            }
        }
        return text.length() > 100 ? text.substring(0, 100) : text.toString();
    }

    private List<JsonObject> liveDocs(String docType) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject doc : store.docs.values()) {
            if (!deleted(doc) && docType.equals(Call.string(doc, "docType"))) {
                result.add(0, doc);
            }
        }
        return result;
    }

    private List<JsonObject> answersOf(String questionId) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject answer : liveDocs("answer")) {
            if (questionId.equals(Call.string(answer, "questionId"))) {
                result.add(answer);
            }
        }
        return result;
    }

    private String authorName(JsonObject doc) {
        Account author = store.account(Call.string(doc, "userId"));
        return author == null ? null : author.name;
    }

    private static boolean hasTag(JsonObject article, String tag) {
        for (JsonElement element : article.getAsJsonArray("tags")) {
            if (tag.equals(Call.string(element.getAsJsonObject(), "text"))) {
                return true;
            }
        }
        return false;
    }

    private static JsonArray favoritedBy(JsonObject target) {
        if (!target.has("favoritedBy")) {
            target.add("favoritedBy", new JsonArray());
        }
        return target.getAsJsonArray("favoritedBy");
    }

    private static boolean contains(JsonArray array, String value) {
        for (JsonElement element : array) {
            if (value.equals(element.getAsString())) {
                return true;
            }
        }
        return false;
    }

    private static boolean deleted(JsonObject doc) {
        return doc.has("deleted") && doc.get("deleted").getAsBoolean();
    }

    /** At most count items coming after the one with id afterId (from the start when null). */
    private static List<JsonObject> page(List<JsonObject> items, String afterId, int count) {
        int from = 0;
        if (afterId != null) {
            from = -1;
            for (int i = 0; i < items.size() && from < 0; i++) {
                if (afterId.equals(Call.string(items.get(i), "id"))) {
                    from = i + 1;
                }
            }
            if (from < 0) {
                return new ArrayList<>();
            }
        }
        return new ArrayList<>(items.subList(from, Math.min(items.size(), from + Math.max(count, 0))));
    }
}
