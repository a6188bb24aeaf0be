package com.pelrorex.tryfits.common.viewmodel;

import android.content.Context;

import com.pelrorex.tryfits.common.data.RequestDatas.FormerteammatesRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.OpenTeamRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.PutChatrecordsRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.TeamChatRecordRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.TeamDetailRequest;
import com.pelrorex.tryfits.common.data.ResponseDatas.FormerTeamMatePage;
import com.pelrorex.tryfits.common.data.ResponseDatas.TeamChatRecordSimpleInfo;
import com.pelrorex.tryfits.common.data.ResponseDatas.TeamOpenInfo;
import com.pelrorex.tryfits.common.data.ResponseDatas.TeamRuningInfo;
import com.pelrorex.tryfits.common.data.ResponseDatas.UserInfoBean;
import com.pelrorex.tryfits.common.data.ResponseDatas.UserTeamInfo;
import com.pelrorex.tryfits.common.data.ResponseDatas.UserTeamRuningInfo;
import com.pelrorex.tryfits.common.net.NetServiceImpl;
import com.pelrorex.tryfits.common.net.TryFitsApiService;
import com.pelrorex.tryfits.common.net.response.AbsResponse;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * The team screens' requests (the own team, another user's team). Event types: 0 running team
 * with its chat, 1 newer chat records, 2 older chat records, 3 message sent, 4 none-state info,
 * 5 team mode opened, 6 open-state info, 7 a further page of former teammates, 8 their first page,
 * 9 another user's running team with their former teammates.
 */
public class UserTeamPresenter extends BaseViewModel {

    private final Context context;

    public UserTeamPresenter(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The running team and its latest chat records. */
    public void loadRunningInfo(final String userId, final String teamId) {
        execute(0, () -> {
            AbsResponse<UserTeamInfo> team = api().fetchTeamDetail(new TeamDetailRequest(userId));
            AbsResponse<List<TeamChatRecordSimpleInfo>> chat = team.code == 10000
                    ? api().fetchTeamChatRecords(new TeamChatRecordRequest(teamId, "", "")) : withStatus(team);
            return combine(team, chat, new TeamRuningInfo(team, chat));
        });
    }

    /** type 1: records after the request's sinceId; type 2: records before its maxId. */
    public void loadChatRecords(final TeamChatRecordRequest request, int type) {
        execute(type, () -> api().fetchTeamChatRecords(request));
    }

    /** type 0 is a typed message, 1 a training reminder. */
    public void sendMessage(String teamId, String content, int type) {
        final PutChatrecordsRequest request = new PutChatrecordsRequest(teamId, content, type);
        execute(3, () -> api().putChatRecords(request));
    }

    public void loadNoneInfo() {
        execute(4, () -> api().fetchUserInfo());
    }

    /** Turns team mode on (/teams/on). */
    public void openTeam() {
        execute(5, () -> api().openTeam(new OpenTeamRequest()));
    }

    /** The user's own profile and the first page of former teammates. */
    public void loadOpenInfo(final String userId) {
        execute(6, () -> {
            AbsResponse<UserInfoBean> user = api().fetchUserInfo();
            AbsResponse<FormerTeamMatePage> members = user.code == 10000
                    ? api().fetchFormerTeammates(new FormerteammatesRequest(userId, 0)) : withStatus(user);
            return combine(user, members, new TeamOpenInfo(user, members));
        });
    }

    public void loadFormerTeammates(final FormerteammatesRequest request) {
        execute(8, () -> api().fetchFormerTeammates(request));
    }

    public void loadMoreFormerTeammates(final FormerteammatesRequest request) {
        execute(7, () -> api().fetchFormerTeammates(request));
    }

    /** Another user's running team and their former teammates. */
    public void loadTeamDetail(final TeamDetailRequest teamRequest, final FormerteammatesRequest formerRequest) {
        execute(9, () -> {
            AbsResponse<UserTeamInfo> team = api().fetchTeamDetail(teamRequest);
            AbsResponse<FormerTeamMatePage> members = team.code == 10000
                    ? api().fetchFormerTeammates(formerRequest) : withStatus(team);
            return combine(team, members, new UserTeamRuningInfo(members.data, team.data));
        });
    }

    private TryFitsApiService api() {
        return NetServiceImpl.getInstance(context);
    }

    /** A response with the code and message of source, without its data. */
    private static <T> AbsResponse<T> withStatus(AbsResponse<?> source) {
        AbsResponse<T> response = new AbsResponse<>();
        response.code = source.code;
        response.msg = source.msg;
        return response;
    }

    /** data when both succeeded, else the failure of the first that failed. */
    private static <T> AbsResponse<T> combine(AbsResponse<?> first, AbsResponse<?> second, T data) {
        AbsResponse<T> response = withStatus(first.code != 10000 ? first : second);
        if (response.code == 10000) {
            response.data = data;
        }
        return response;
    }

    private void execute(int type, Callable<AbsResponse<?>> call) {
        request(type, context, call, null);
    }
}
