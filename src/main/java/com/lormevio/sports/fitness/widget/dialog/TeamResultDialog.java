/*
 * Shows the user's and the partner's status side by side in two TeamUserViews, each filled from
 * its MemberInfo in onCreate, with one button that closes the dialog. Whether each member trained
 * is decided inside TeamUserView, so both cells use the same day rule.
 */
package com.lormevio.sports.fitness.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.widget.TeamUserView;
import com.pelrorex.tryfits.common.data.ResponseDatas.MemberInfo;

/**
 * Tells the user that the team's day failed: not both members trained.
 */
public class TeamResultDialog extends Dialog {

    private final MemberInfo myself;
    private final MemberInfo partner;

    public TeamResultDialog(Activity activity, MemberInfo myself, MemberInfo partner) {
        super(activity);
        this.myself = myself;
        this.partner = partner;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first so the two TeamUserViews exist; a null member leaves its
        // cell as the layout draws it.
        setContentView(R.layout.dialog_team_result_layout);
        ((TeamUserView) findViewById(R.id.team_result_self)).setTeamUserStatus(myself);
        ((TeamUserView) findViewById(R.id.team_result_partner)).setTeamUserStatus(partner);
        findViewById(R.id.team_result_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
