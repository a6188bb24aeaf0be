package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's backend API: teams of two. A user opens team mode (/teams/on), is found
 * by others (/teams/users, /teams/userlist) and invited (/teams/notifications); accepting an
 * invitation starts a team that runs for TEAM_DAYS days, with a chat. When it has run out, the two
 * become former teammates. The team state of an account is kept on {@link Account}.
 */
public class TeamRoutes {

    static final int TEAM_DAYS = 7;

    /** A running (or run out) team. */
    private static class Team {
        final String id;
        final List<String> memberIds = new ArrayList<>();
        final long startTime;
        final long endTime;
        final List<JsonObject> chat = new ArrayList<>();

        Team(String id, long startTime) {
            this.id = id;
            this.startTime = startTime;
            // TEAM_DAYS calendar days, the first one the start's: it ends as the last one does
            this.endTime = LessonRoutes.toDate(startTime).plusDays(TEAM_DAYS)
                    .atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli() - 1;
        }
    }

    private final Store store;
    /** The moments and notifications are social's: /teams/moments lists its team moments; an invitation is a notification. */
    private final SocialRoutes social;
    private final Map<String, Team> teams = new LinkedHashMap<>();
    /** How many teams two users (key: the two ids, smaller first) have formed together. */
    private final Map<String, Integer> pairCounts = new HashMap<>();

    TeamRoutes(Store store, SocialRoutes social) {
        this.store = store;
        this.social = social;
    }

    void register(Router router) {
        router.post("/teams/on", this::openTeamMode);
        router.get("/users/{id}/team", this::userTeam);
        router.get("/users/{id}/formerteammates", this::formerTeammates);
        router.get("/teams/users", this::matchUsers);
        router.get("/teams/userlist", this::searchUsers);
        router.get("/teams/moments", call -> social.teamMoments(call.query("maxId"), call.queryInt("count", 10),
                store.optionalUser(call)));
        router.get("/teams/{id}/chatrecords", this::chatRecords);
        router.post("/teams/{id}/chatrecords", this::sendChat);
        router.post("/teams/notifications", this::invite);
        router.put("/teams/notifications/{id}", this::accept);
        router.delete("/teams/notifications/{id}", this::reject);
    }

    private Object openTeamMode(Call call) {
        store.user(call).enableTeam = true;
        return null;
    }

    /** UserTeamInfo of the user's running team; "self" marks the user of the path. */
    private Object userTeam(Call call) {
        Account user = pathUser(call);
        Team team = runningTeam(user);
        if (team == null) {
            throw new ApiError(ApiError.NOT_FOUND, "还没有组队");
        }
        JsonArray members = new JsonArray();
        for (String memberId : team.memberIds) {
            members.add(member(store.account(memberId), memberId.equals(user.id)));
        }
        JsonObject info = new JsonObject();
        info.add("members", members);
        info.addProperty("friendliness", Math.min(2, pairCounts.getOrDefault(pairKey(team), 1) - 1));
        info.addProperty("startTime", team.startTime);
        info.addProperty("endTime", team.endTime);
        return info;
    }

    /** FormerTeamMatePage: page (from 0) of count former teammates, latest first. */
    private Object formerTeammates(Call call) {
        Account user = pathUser(call);
        runningTeam(user);
        int count = call.queryInt("count", 20);
        int page = call.queryInt("page", 0);
        JsonArray members = new JsonArray();
        for (int i = page * count; i < Math.min(user.formerTeammates.size(), (page + 1) * count); i++) {
            members.add(member(store.account(user.formerTeammates.get(i)), false));
        }
        JsonObject result = new JsonObject();
        result.add("memberInfos", members);
        result.addProperty("currentPage", page);
        return result;
    }

    /** The users free to team up with (team mode on, no team), newest first, paged by id. */
    private Object matchUsers(Call call) {
        Account self = store.user(call);
        long maxId = idOf(call.query("maxId"), Long.MAX_VALUE);
        long sinceId = idOf(call.query("sinceId"), 0);
        int count = call.queryInt("count", 20);
        JsonArray result = new JsonArray();
        for (Account account : freeUsers(self, null)) {
            long id = Long.parseLong(account.id);
            if (id < maxId && id > sinceId && result.size() < count) {
                result.add(simpleUser(account));
            }
        }
        return result;
    }

    /** UsersSearchResponse of the free users whose name holds the text, in pages from 0. */
    private Object searchUsers(Call call) {
        Account self = store.user(call);
        String text = call.query("text");
        int page = call.queryInt("page", 0);
        int count = Math.max(1, call.queryInt("count", 20));
        List<Account> found = freeUsers(self, text == null ? "" : text);
        JsonArray items = new JsonArray();
        for (int i = page * count; i < Math.min(found.size(), (page + 1) * count); i++) {
            items.add(simpleUser(found.get(i)));
        }
        JsonObject result = new JsonObject();
        result.add("items", items);
        result.addProperty("currentPage", page);
        result.addProperty("totalPage", (found.size() + count - 1) / count);
        return result;
    }

    /** The team's chat records, oldest first: after sinceId, before maxId, or the latest. */
    private Object chatRecords(Call call) {
        Account self = store.user(call);
        Team team = memberTeam(call, self);
        int count = call.queryInt("count", 20);
        long sinceId = idOf(call.query("sinceId"), -1);
        long maxId = idOf(call.query("maxId"), -1);
        List<JsonObject> picked = new ArrayList<>();
        for (JsonObject record : team.chat) {
            long id = Long.parseLong(Call.string(record, "id"));
            if ((sinceId < 0 || id > sinceId) && (maxId < 0 || id < maxId)) {
                picked.add(record);
            }
        }
        if (sinceId >= 0 && picked.size() > count) {
            picked = picked.subList(0, count);
        } else if (picked.size() > count) {
            picked = picked.subList(picked.size() - count, picked.size());
        }
        JsonArray result = new JsonArray();
        for (JsonObject record : picked) {
            JsonObject copy = record.deepCopy();
            copy.addProperty("self", self.id.equals(Call.string(record, "userId")));
            result.add(copy);
        }
        return result;
    }

    /** A message (type 0) or a training reminder (type 1) to the team's chat. */
    private Object sendChat(Call call) {
        Account self = store.user(call);
        Team team = memberTeam(call, self);
        JsonObject record = new JsonObject();
        record.addProperty("id", store.newId());
        record.addProperty("userId", self.id);
        record.addProperty("name", self.name);
        record.addProperty("avatarUrl", self.avatar);
        record.addProperty("content", call.required("content"));
        record.addProperty("type", call.integer("type") == null ? 0 : call.integer("type"));
        record.addProperty("time", System.currentTimeMillis());
        team.chat.add(record);
        return null;
    }

    /** Invites the user of the body's userId, who finds it among their team invitations and notifications. */
    private Object invite(Call call) {
        Account self = store.user(call);
        Account other = store.account(call.required("userId"));
        if (other == null) {
            throw new ApiError(ApiError.NOT_FOUND, "用户不存在");
        }
        if (other == self) {
            throw new ApiError(ApiError.BAD_REQUEST, "不能邀请自己");
        }
        if (!self.enableTeam) {
            throw new ApiError(ApiError.TEAM_MODE_OFF, "你还没有开启组队，是否开启？");
        }
        if (!other.enableTeam) {
            throw new ApiError(ApiError.TEAM_MODE_OFF_OTHER, "对方还没有开启组队");
        }
        if (runningTeam(self) != null || runningTeam(other) != null) {
            throw new ApiError(ApiError.TEAM_TAKEN, "已经有队伍了");
        }
        // The invited user finds it among their system notifications (tab 2), under the same id.
        JsonObject notification = social.notifyUser(other.id, self, 2, call.string("content"), null);
        JsonObject invitation = new JsonObject();
        invitation.addProperty("id", Call.string(notification, "id"));
        invitation.addProperty("userId", self.id);
        invitation.addProperty("name", self.name);
        invitation.addProperty("avatarUrl", self.avatar);
        invitation.addProperty("content", call.string("content"));
        invitation.addProperty("time", System.currentTimeMillis());
        other.teamInvitations.add(invitation);
        return null;
    }

    /** The invited user accepts: the two form a team that starts now. */
    private Object accept(Call call) {
        Account self = store.user(call);
        JsonObject invitation = takeInvitation(call, self);
        Account sender = store.account(Call.string(invitation, "userId"));
        if (runningTeam(self) != null || runningTeam(sender) != null) {
            throw new ApiError(ApiError.TEAM_TAKEN, "已经有队伍了");
        }
        Team team = new Team(store.newId(), System.currentTimeMillis());
        team.memberIds.add(sender.id);
        team.memberIds.add(self.id);
        teams.put(team.id, team);
        pairCounts.merge(pairKey(team), 1, Integer::sum);
        sender.teamId = team.id;
        self.teamId = team.id;
        return null;
    }

    private Object reject(Call call) {
        takeInvitation(call, store.user(call));
        return null;
    }

    private JsonObject takeInvitation(Call call, Account self) {
        String id = call.pathParam("id");
        for (JsonObject invitation : self.teamInvitations) {
            if (id.equals(Call.string(invitation, "id"))) {
                self.teamInvitations.remove(invitation);
                social.removeNotification(self.id, id);
                return invitation;
            }
        }
        throw new ApiError(ApiError.NOT_FOUND, "邀请不存在");
    }

    // ----- helpers

    /** The user of the {id} path segment; "my" is the signed-in user. */
    private Account pathUser(Call call) {
        String id = call.pathParam("id");
        Account user = "my".equals(id) ? store.user(call) : store.account(id);
        if (user == null) {
            throw new ApiError(ApiError.NOT_FOUND, "用户不存在");
        }
        return user;
    }

    /**
     * The user's running team, or null. A team that has run out ends here: its members become
     * each other's former teammates.
     */
    private Team runningTeam(Account user) {
        Team team = user.teamId == null ? null : teams.get(user.teamId);
        if (team != null && System.currentTimeMillis() > team.endTime) {
            for (String memberId : team.memberIds) {
                Account member = store.account(memberId);
                member.teamId = null;
                for (String otherId : team.memberIds) {
                    if (!otherId.equals(memberId)) {
                        member.formerTeammates.remove(otherId);
                        member.formerTeammates.add(0, otherId);
                    }
                }
            }
            team = null;
        }
        return team;
    }

    /** The team of the {id} path segment, which the user must be in. */
    private Team memberTeam(Call call, Account self) {
        Team team = runningTeam(self);
        if (team == null || !team.id.equals(call.pathParam("id"))) {
            throw new ApiError(ApiError.NOT_FOUND, "队伍不存在");
        }
        return team;
    }

    /** Users other than self with team mode on and no team (name holding text, if given), newest first. */
    private List<Account> freeUsers(Account self, String text) {
        List<Account> result = new ArrayList<>();
        for (Account account : store.accounts()) {
            if (account != self && account.enableTeam && runningTeam(account) == null
                    && (text == null || (account.name != null && account.name.contains(text)))) {
                result.add(0, account);
            }
        }
        return result;
    }

    private static String pairKey(Team team) {
        String a = team.memberIds.get(0);
        String b = team.memberIds.get(1);
        return Long.parseLong(a) < Long.parseLong(b) ? a + "-" + b : b + "-" + a;
    }

    private static long idOf(String id, long absent) {
        try {
            return id == null ? absent : Long.parseLong(id);
        } catch (NumberFormatException e) {
            throw new ApiError(ApiError.BAD_REQUEST, "参数错误");
        }
    }

    /** MemberInfo. */
    private static JsonObject member(Account account, boolean self) {
        JsonObject json = new JsonObject();
        json.addProperty("userId", account.id);
        json.addProperty("name", account.name);
        json.addProperty("avatarUrl", account.avatar);
        json.addProperty("self", self);
        json.addProperty("latestTrainTime", 0);
        return json;
    }

    /** SimpleUserInfo. */
    private JsonObject simpleUser(Account account) {
        JsonObject json = new JsonObject();
        json.addProperty("userId", account.id);
        json.addProperty("userName", account.name);
        json.addProperty("avatar", account.avatar);
        json.addProperty("sign", account.sign);
        json.addProperty("province", store.provinceName(account.provinceValue));
        json.addProperty("city", store.cityName(account.provinceValue, account.cityValue));
        return json;
    }
}
