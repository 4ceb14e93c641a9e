/*
 * Renders the filter bar of a ranking screen: a summary-date label, a three-way gender selector
 * and a six-way span selector, each painted to show which option is current. onFinishInflate first
 * looks up every child view, then applyFilter repaints the bar for a gender code and a span code
 * and rebuilds the click listeners so the current option ignores taps. A tap passes the tapped
 * view to the inherited disableForDelay and then reports the new code to the registered listener.
 * applyFilter registers the RankingMain it receives as both the gender and the span listener.
 */
package com.cytavo.bellalert;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.ui.ThrottledLinearLayout;

/**
 * Child views are wired by id in onFinishInflate, so every id looked up there must exist in the
 * inflated layout or the matching field stays null.
 */
public class RankingTabWithNewCellLayout extends ThrottledLinearLayout {
    TextView summaryDate;
    Button newSpanButton;
    Button weekSpanButton;
    Button monthSpanButton;
    Button sixMonthSpanButton;
    Button yearSpanButton;
    Button totalSpanButton;
    Button genderBothButton;
    Button genderMaleButton;
    Button genderFemaleButton;
    View separator;
    /**
     * Null until applyFilter or setCallbacksCurrentGenderChange runs.
     */
    private GenderChangeListener genderCallbacks;
    private SpanChangeListener spanCallbacks;

    Context context;

    public RankingTabWithNewCellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
    }

    /**
     * Repaints the whole bar on each call, so it can be called repeatedly with any combination;
     * gender is one of "b", "m", "f" and span one of "n", "w", "m", "6", "y", "all". Both must be
     * non-null because equals is called on them. A gender outside the three codes leaves the
     * gender buttons and separator as they were, while a span outside the six codes paints every
     * span button unselected and clickable. rankingMain must implement both listener interfaces,
     * since it is passed to both setters.
     */
    public void applyFilter(String gender, String span, RankingMain rankingMain, String summaryDateStr) {

        // A null date still shows the fixed label with nothing after it, so the text never reads
        // "null".
        if (summaryDateStr != null) {
            summaryDateStr = "集計日：" + summaryDateStr;
        } else {
            summaryDateStr = "集計日：";
        }
        summaryDate.setText(summaryDateStr);


        // 男女設定
        if (gender.equals("b")) {
            // For "b" the separator and the both button take the both colour, while male and
            // female revert to a white fill with their own colour as text; the three gender
            // branches test different codes, so at most one runs.
            separator.setBackgroundColor(getResources().getColor(R.color.baColorGenderBoth));

            genderBothButton.setBackgroundColor(getResources().getColor(R.color.baColorGenderBoth));
            genderBothButton.setTextColor(getResources().getColor(R.color.baColorWhite));

            genderMaleButton.setBackgroundColor(getResources().getColor(R.color.baColorWhite));
            genderMaleButton.setTextColor(getResources().getColor(R.color.baColorGenderMale));

            genderFemaleButton.setBackgroundColor(getResources().getColor(R.color.baColorWhite));
            genderFemaleButton.setTextColor(getResources().getColor(R.color.baColorGenderFemale));

            // Clearing the selected button's listener makes a tap on the current choice do
            // nothing, while each other button gets a fresh listener replacing whatever an earlier
            // call attached.
            genderBothButton.setOnClickListener(null);
            genderMaleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tapped view goes through the inherited disableForDelay with 1000 before
                    // the listener is notified.
                    disableForDelay(1000, v);
                    genderCallbacks.onGenderSelected("m");
                }
            });
            genderFemaleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    disableForDelay(1000, v);
                    genderCallbacks.onGenderSelected("f");
                }
            });
        }

        if (gender.equals("m")) {
            // The male branch mirrors the both branch: only the male button is filled, and only
            // its listener is removed.
            separator.setBackgroundColor(getResources().getColor(R.color.baColorGenderMale));

            genderBothButton.setBackgroundColor(getResources().getColor(R.color.baColorWhite));
            genderBothButton.setTextColor(getResources().getColor(R.color.baColorGenderBoth));

            genderMaleButton.setBackgroundColor(getResources().getColor(R.color.baColorGenderMale));
            genderMaleButton.setTextColor(getResources().getColor(R.color.baColorWhite));

            genderFemaleButton.setBackgroundColor(getResources().getColor(R.color.baColorWhite));
            genderFemaleButton.setTextColor(getResources().getColor(R.color.baColorGenderFemale));

            genderBothButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    disableForDelay(1000, v);
                    genderCallbacks.onGenderSelected("b");
                }
            });
            genderMaleButton.setOnClickListener(null);
            genderFemaleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    disableForDelay(1000, v);
                    genderCallbacks.onGenderSelected("f");
                }
            });
        }

        if (gender.equals("f")) {
            // The female branch does the same with the female colour, leaving both and male
            // clickable.
            separator.setBackgroundColor(getResources().getColor(R.color.baColorGenderFemale));

            genderBothButton.setBackgroundColor(getResources().getColor(R.color.baColorWhite));
            genderBothButton.setTextColor(getResources().getColor(R.color.baColorGenderBoth));

            genderMaleButton.setBackgroundColor(getResources().getColor(R.color.baColorWhite));
            genderMaleButton.setTextColor(getResources().getColor(R.color.baColorGenderMale));

            genderFemaleButton.setBackgroundColor(getResources().getColor(R.color.baColorGenderFemale));
            genderFemaleButton.setTextColor(getResources().getColor(R.color.baColorWhite));

            genderBothButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    disableForDelay(1000, v);
                    genderCallbacks.onGenderSelected("b");
                }
            });
            genderMaleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    disableForDelay(1000, v);
                    genderCallbacks.onGenderSelected("m");
                }
            });
            genderFemaleButton.setOnClickListener(null);
        }

        // 期間設定
        if (span.equals("n")) {
            // Each span button is decided on its own: the matching one gets white text, the
            // selected drawable and no listener; every other gets black text, the plain drawable
            // and a listener for its own code. Drawables follow position: left for the first,
            // middle for the four inner ones, right for the last. For example span "6" selects
            // only sixMonthSpanButton with framed_button_middle_selected and leaves five buttons
            // with listeners.
            newSpanButton.setTextColor(getResources().getColor(R.color.baColorWhite));
            newSpanButton.setBackgroundResource(R.drawable.framed_button_left_selected);
            newSpanButton.setOnClickListener(null);
        } else {
            newSpanButton.setTextColor(getResources().getColor(R.color.baColorBlack));
            newSpanButton.setBackgroundResource(R.drawable.framed_button_left);
            newSpanButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    disableForDelay(1000, v);
                    spanCallbacks.onSpanSelected("n");
                }
            });
        }

        if (span.equals("w")) {
            weekSpanButton.setTextColor(getResources().getColor(R.color.baColorWhite));
            weekSpanButton.setBackgroundResource(R.drawable.framed_button_middle_selected);
            weekSpanButton.setOnClickListener(null);
        } else {
            weekSpanButton.setTextColor(getResources().getColor(R.color.baColorBlack));
            weekSpanButton.setBackgroundResource(R.drawable.framed_button_middle);
            weekSpanButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    disableForDelay(1000, v);
                    spanCallbacks.onSpanSelected("w");
                }
            });
        }

        // The month span uses "m", the same letter as the male gender code; they arrive in
        // separate parameters, so they never collide.
        if (span.equals("m")) {
            monthSpanButton.setTextColor(getResources().getColor(R.color.baColorWhite));
            monthSpanButton.setBackgroundResource(R.drawable.framed_button_middle_selected);
            monthSpanButton.setOnClickListener(null);
        } else {
            monthSpanButton.setTextColor(getResources().getColor(R.color.baColorBlack));
            monthSpanButton.setBackgroundResource(R.drawable.framed_button_middle);
            monthSpanButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    disableForDelay(1000, v);
                    spanCallbacks.onSpanSelected("m");
                }
            });
        }

        if (span.equals("6")) {
            sixMonthSpanButton.setTextColor(getResources().getColor(R.color.baColorWhite));
            sixMonthSpanButton.setBackgroundResource(R.drawable.framed_button_middle_selected);
            sixMonthSpanButton.setOnClickListener(null);
        } else {
            sixMonthSpanButton.setTextColor(getResources().getColor(R.color.baColorBlack));
            sixMonthSpanButton.setBackgroundResource(R.drawable.framed_button_middle);
            sixMonthSpanButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    disableForDelay(1000, v);
                    spanCallbacks.onSpanSelected("6");
                }
            });
        }

        if (span.equals("y")) {
            yearSpanButton.setTextColor(getResources().getColor(R.color.baColorWhite));
            yearSpanButton.setBackgroundResource(R.drawable.framed_button_middle_selected);
            yearSpanButton.setOnClickListener(null);
        } else {
            yearSpanButton.setTextColor(getResources().getColor(R.color.baColorBlack));
            yearSpanButton.setBackgroundResource(R.drawable.framed_button_middle);
            yearSpanButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    disableForDelay(1000, v);
                    spanCallbacks.onSpanSelected("y");
                }
            });
        }

        // The last segment uses "all", a full word unlike the single-character codes above.
        if (span.equals("all")) {
            totalSpanButton.setTextColor(getResources().getColor(R.color.baColorWhite));
            totalSpanButton.setBackgroundResource(R.drawable.framed_button_right_selected);
            totalSpanButton.setOnClickListener(null);
        } else {
            totalSpanButton.setTextColor(getResources().getColor(R.color.baColorBlack));
            totalSpanButton.setBackgroundResource(R.drawable.framed_button_right);
            totalSpanButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    disableForDelay(1000, v);
                    spanCallbacks.onSpanSelected("all");
                }
            });
        }

        // Listeners are stored only after all click handlers are attached; that is enough because
        // the handlers read the fields when tapped, not when created.
        setCallbacksCurrentGenderChange(rankingMain);
        setCallbacksCurrentSpanChange(rankingMain);
    }


    @Override
    protected void onFinishInflate() {
        // super runs first so the children exist before findViewById; applyFilter depends on these
        // lookups, so calling it before inflation finishes would hit null fields.
        super.onFinishInflate();

        summaryDate = (TextView) findViewById(R.id.summaryDate);
        newSpanButton = (Button) findViewById(R.id.spanNewBt);
        weekSpanButton = (Button) findViewById(R.id.spanWeekBt);
        monthSpanButton = (Button) findViewById(R.id.spanMonthBt);
        sixMonthSpanButton = (Button) findViewById(R.id.span6MonthBt);
        yearSpanButton = (Button) findViewById(R.id.spanYearBt);
        totalSpanButton = (Button) findViewById(R.id.spanTotalBt);
        genderBothButton = (Button) findViewById(R.id.genderBothBt);
        genderMaleButton = (Button) findViewById(R.id.genderMaleBt);
        genderFemaleButton = (Button) findViewById(R.id.genderFemaleBt);
        separator = findViewById(R.id.separator);
    }

    /**
     * Replaces any earlier gender listener; applyFilter calls this itself, overwriting one set
     * beforehand.
     */
    public void setCallbacksCurrentGenderChange(GenderChangeListener callbacks) {
        genderCallbacks = callbacks;
    }

    /**
     * Same for span taps; applyFilter also overwrites this.
     */
    public void setCallbacksCurrentSpanChange(SpanChangeListener callbacks) {
        spanCallbacks = callbacks;
    }

    /**
     * Receives the code of the tapped gender option: "b", "m" or "f".
     */
    public interface GenderChangeListener {
        public void onGenderSelected(String newGender);
    }

    /**
     * Receives "n", "w", "m", "6", "y" or "all".
     */
    public interface SpanChangeListener {
        public void onSpanSelected(String newSpan);
    }

}
