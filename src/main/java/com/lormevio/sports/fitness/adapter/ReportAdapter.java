/*
 * Shows a body report as exactly five rows: position 0 is the score, positions 1 to 3 are gauges
 * for weight, body fat and BMI, and position 4 is the comment. The row count is zero until
 * setBodyReport gives a report, so no holder binds before bodyReport is set, and every bind reads
 * the current report. Each gauge holder, when created, adds its EnergyView to a shared list, and
 * pause walks that list to stop the gauge animations. The view type picked from the position
 * decides which holder is created, and onBindViewHolder dispatches on the holder's class.
 */
package com.lormevio.sports.fitness.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.widget.EnergyView;
import com.pelrorex.tryfits.common.data.ResponseDatas.BodyReport;
import com.pelrorex.tryfits.common.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The body report as a list: the score, then weight, body fat and BMI each with its gauge, then the
 * comment. Nothing is shown without a report.
 */
public class ReportAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_SCORE = 0;
    private static final int TYPE_GAUGE = 1;
    private static final int TYPE_COMMENT = 2;
    /**
     * Number of gauge rows; the comment row sits right after them at position GAUGE_COUNT + 1.
     */
    private static final int GAUGE_COUNT = 3;

    private final Context context;
    private BodyReport bodyReport;
    /**
     * Every EnergyView whose holder has been created, filled in the GaugeViewHolder constructor;
     * pause ends the animation on each of them.
     */
    private final List<EnergyView> gauges = new ArrayList<>();

    public ReportAdapter(Context context) {
        this.context = context;
    }

    /**
     * Passing null empties the list, because getItemCount returns 0 without a report.
     */
    public void setBodyReport(BodyReport bodyReport) {
        this.bodyReport = bodyReport;
        notifyDataSetChanged();
    }

    /**
     * The gauges stop sliding and show where they point.
     */
    public void pause() {
        for (EnergyView gauge : gauges) {
            gauge.endAnimation();
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_SCORE;
        }
        // Positions 1 to GAUGE_COUNT (1, 2, 3) are gauges; position 4 is the only one left, the
        // comment.
        return position <= GAUGE_COUNT ? TYPE_GAUGE : TYPE_COMMENT;
    }

    @Override
    public int getItemCount() {
        // One score row, GAUGE_COUNT gauges and one comment row: 1 + 3 + 1 = 5.
        return bodyReport == null ? 0 : GAUGE_COUNT + 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_SCORE) {
            return new ScoreViewHolder(inflater.inflate(R.layout.item_report_score_layout, parent, false));
        }
        if (viewType == TYPE_GAUGE) {
            return new GaugeViewHolder(inflater.inflate(R.layout.item_report_gauge_layout, parent, false));
        }
        return new CommentViewHolder(inflater.inflate(R.layout.item_report_comment_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's class, chosen in onCreateViewHolder from the view type, selects the bind;
        // any holder that is neither score nor gauge is taken to be the comment holder.
        if (holder instanceof ScoreViewHolder) {
            ((ScoreViewHolder) holder).bind();
        } else if (holder instanceof GaugeViewHolder) {
            ((GaugeViewHolder) holder).bind(position);
        } else {
            ((CommentViewHolder) holder).commentTv.setText(bodyReport.getComment());
        }
    }

    class ScoreViewHolder extends RecyclerView.ViewHolder {
        final TextView scoreTv;
        final TextView scoreDescTv;
        final TextView exceedTv;

        ScoreViewHolder(View itemView) {
            super(itemView);
            scoreTv = itemView.findViewById(R.id.scoreTv);
            scoreDescTv = itemView.findViewById(R.id.scoreDescTv);
            exceedTv = itemView.findViewById(R.id.exceedTv);
            scoreTv.setTypeface(DensityUtils.getNumberTypeface(context));
        }

        /**
         * Reads the adapter's current bodyReport at bind time, so a new report shows once
         * notifyDataSetChanged rebinds the row.
         */
        void bind() {
            scoreTv.setText(String.valueOf(bodyReport.getScore()));
            scoreDescTv.setText(bodyReport.getScoreDesc());
            exceedTv.setText(bodyReport.getExceed());
        }
    }

    class GaugeViewHolder extends RecyclerView.ViewHolder {
        final TextView gaugeTitleTv;
        final TextView gaugeValueTv;
        final TextView gaugeDescTv;
        final EnergyView gaugeEnergyView;

        GaugeViewHolder(View itemView) {
            super(itemView);
            gaugeTitleTv = itemView.findViewById(R.id.gaugeTitleTv);
            gaugeValueTv = itemView.findViewById(R.id.gaugeValueTv);
            gaugeDescTv = itemView.findViewById(R.id.gaugeDescTv);
            gaugeEnergyView = itemView.findViewById(R.id.gaugeEnergyView);
            gaugeValueTv.setTypeface(DensityUtils.getNumberTypeface(context));
            // Registers the gauge for pause; the registration happens once per created holder, not
            // per bind.
            gauges.add(gaugeEnergyView);
        }

        /**
         * Rows 1, 2 and 3: weight in kg, body fat in whole percent (as the score page shows it),
         * BMI.
         */
        void bind(int position) {
            BodyReport report = bodyReport;
            if (position == 1) {
                show(R.string.body_report_weight, report.getWeight() + "kg", report.getWeightDesc(),
                        report.getWeightStart(), report.getWeightEnd(), report.getWeightProgress());
            } else if (position == 2) {
                // Multiplying by 10000 and rounding gives hundredths of a percent, and the long
                // division by 100 drops the rest: a shape of 0.2345 gives 2345, then 23, shown as
                // "23%".
                show(R.string.body_report_bodyfat, (int) (Math.round(report.getShape() * 10000.0) / 100) + "%", report.getShapeDesc(),
                        report.getShapeStart(), report.getShapeEnd(), report.getShapeProgress());
            } else {
                // Position 3, and any position the earlier branches don't catch, shows BMI.
                show(R.string.body_report_bmi, report.getBmi() + "", report.getBmiDesc(),
                        report.getBmiStart(), report.getBmiEnd(), report.getBmiProgress());
            }
        }

        /**
         * Start and end colors are strings passed to Color.parseColor, so they must be in a format
         * it accepts, such as "#RRGGBB"; progress goes straight to the EnergyView.
         */
        private void show(int title, String value, String desc, String startColor, String endColor, int progress) {
            gaugeTitleTv.setText(title);
            gaugeValueTv.setText(value);
            gaugeDescTv.setText(desc);
            gaugeEnergyView.setColors(Color.parseColor(startColor), Color.parseColor(endColor));
            gaugeEnergyView.setProgress(progress);
        }
    }

    class CommentViewHolder extends RecyclerView.ViewHolder {
        final TextView commentTv;

        CommentViewHolder(View itemView) {
            super(itemView);
            commentTv = itemView.findViewById(R.id.commentTv);
        }
    }
}
