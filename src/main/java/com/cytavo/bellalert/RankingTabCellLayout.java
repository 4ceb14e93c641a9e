/*
 * A ranking header row with a collection-date label, three gender buttons ("b", "m", "f") and five
 * span buttons ("w", "m", "6", "y", "all"). bindSelection colors the current choices and removes
 * the click listener from each selected button. Each other button gets a listener that passes the
 * tapped view and 1000 ms to disableForDelay, then reports its code. The listeners those clicks
 * call are set at the end of bindSelection, and onFinishInflate must have run first so the view
 * fields are filled.
 */
package com.cytavo.bellalert;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.ui.ThrottledLinearLayout;

/**
 * disableForDelay, used by every button click, comes from this superclass.
 */
public class RankingTabCellLayout extends ThrottledLinearLayout {

  Context context;

  TextView summaryDateView;
  Button spanWeekButton;
  Button spanMonthButton;
  Button span6MonthButton;
  Button spanYearButton;
  Button spanTotalButton;
  Button genderBothButton;
  Button genderMaleButton;
  Button genderFemaleButton;
  View separatorView;

  /**
   * Click handlers read these fields when tapped, not when they are created, so they always use
   * the listeners set most recently.
   */
  private GenderChangeListener genderListener;
  private SpanChangeListener spanListener;

  /**
   * Receives "b", "m" or "f".
   */
  public interface GenderChangeListener {

    public void onGenderSelected(String gender);
  }

  /**
   * Receives "w", "m", "6", "y" or "all".
   */
  public interface SpanChangeListener {

    public void onSpanSelected(String span);
  }

  /**
   * gender and span must be non-null, because equals is called on them. A gender other than "b",
   * "m" or "f" leaves the gender buttons with whatever colors and listeners they had. An unknown
   * span shows all five span buttons unselected and clickable.
   */
  public void bindSelection(String gender, String span, RankingMain obj, String collectdAt) {
    String summaryText;

    // A null date leaves only the "集計日：" label.
    if (collectdAt != null) {
      summaryText = "集計日：" + collectdAt;
    } else {
      summaryText = "集計日：";
    }
    summaryDateView.setText(summaryText);

    // The separator takes the color of the active gender. The selected button is filled with that
    // color and has white text; the other two are white with their own color as text.
    if (gender.equals("b")) {
      separatorView.setBackgroundColor(getResources().getColor(R.color.baColorGenderBoth));
      genderBothButton.setBackgroundColor(getResources().getColor(R.color.baColorGenderBoth));
      genderBothButton.setTextColor(getResources().getColor(R.color.baColorWhite));
      genderMaleButton.setBackgroundColor(getResources().getColor(R.color.baColorWhite));
      genderMaleButton.setTextColor(getResources().getColor(R.color.baColorGenderMale));
      genderFemaleButton.setBackgroundColor(getResources().getColor(R.color.baColorWhite));
      genderFemaleButton.setTextColor(getResources().getColor(R.color.baColorGenderFemale));

      // A null listener makes tapping the current choice do nothing, so it cannot trigger a
      // reload.
      genderBothButton.setOnClickListener(null);
      genderMaleButton.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          // The button is throttled before the listener is told, so a double tap within the delay
          // reaches the listener only once if the superclass disables the view.
          disableForDelay(1000L, v);
          genderListener.onGenderSelected("m");
        }
      });
      genderFemaleButton.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          disableForDelay(1000L, v);
          genderListener.onGenderSelected("f");
        }
      });
    }
    // Same pattern as "b", with the male button active.
    if (gender.equals("m")) {
      separatorView.setBackgroundColor(getResources().getColor(R.color.baColorGenderMale));
      genderBothButton.setBackgroundColor(getResources().getColor(R.color.baColorWhite));
      genderBothButton.setTextColor(getResources().getColor(R.color.baColorGenderBoth));
      genderMaleButton.setBackgroundColor(getResources().getColor(R.color.baColorGenderMale));
      genderMaleButton.setTextColor(getResources().getColor(R.color.baColorWhite));
      genderFemaleButton.setBackgroundColor(getResources().getColor(R.color.baColorWhite));
      genderFemaleButton.setTextColor(getResources().getColor(R.color.baColorGenderFemale));

      genderBothButton.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          disableForDelay(1000L, v);
          genderListener.onGenderSelected("b");
        }
      });
      genderMaleButton.setOnClickListener(null);
      genderFemaleButton.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          disableForDelay(1000L, v);
          genderListener.onGenderSelected("f");
        }
      });
    }
    // Same pattern, with the female button active.
    if (gender.equals("f")) {
      separatorView.setBackgroundColor(getResources().getColor(R.color.baColorGenderFemale));
      genderBothButton.setBackgroundColor(getResources().getColor(R.color.baColorWhite));
      genderBothButton.setTextColor(getResources().getColor(R.color.baColorGenderBoth));
      genderMaleButton.setBackgroundColor(getResources().getColor(R.color.baColorWhite));
      genderMaleButton.setTextColor(getResources().getColor(R.color.baColorGenderMale));
      genderFemaleButton.setBackgroundColor(getResources().getColor(R.color.baColorGenderFemale));
      genderFemaleButton.setTextColor(getResources().getColor(R.color.baColorWhite));

      genderBothButton.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          disableForDelay(1000L, v);
          genderListener.onGenderSelected("b");
        }
      });
      genderMaleButton.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          disableForDelay(1000L, v);
          genderListener.onGenderSelected("m");
        }
      });
      genderFemaleButton.setOnClickListener(null);
    }
    // Each span button is decided on its own, so exactly one is selected when span is known. The
    // drawables follow button position: left for the week button, middle for the month, six-month
    // and year buttons, and right for the total button.
    if (span.equals("w")) {
      spanWeekButton.setTextColor(getResources().getColor(R.color.baColorWhite));
      spanWeekButton.setBackgroundResource(R.drawable.framed_button_left_selected);
      spanWeekButton.setOnClickListener(null);
    } else {
      spanWeekButton.setTextColor(getResources().getColor(R.color.baColorBlack));
      spanWeekButton.setBackgroundResource(R.drawable.framed_button_left);
      spanWeekButton.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          disableForDelay(1000L, v);
          spanListener.onSpanSelected("w");
        }
      });
    }
    if (span.equals("m")) {
      spanMonthButton.setTextColor(getResources().getColor(R.color.baColorWhite));
      spanMonthButton.setBackgroundResource(R.drawable.framed_button_middle_selected);
      spanMonthButton.setOnClickListener(null);
    } else {
      spanMonthButton.setTextColor(getResources().getColor(R.color.baColorBlack));
      spanMonthButton.setBackgroundResource(R.drawable.framed_button_middle);
      spanMonthButton.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          disableForDelay(1000L, v);
          spanListener.onSpanSelected("m");
        }
      });
    }
    if (span.equals("6")) {
      span6MonthButton.setTextColor(getResources().getColor(R.color.baColorWhite));
      span6MonthButton.setBackgroundResource(R.drawable.framed_button_middle_selected);
      span6MonthButton.setOnClickListener(null);
    } else {
      span6MonthButton.setTextColor(getResources().getColor(R.color.baColorBlack));
      span6MonthButton.setBackgroundResource(R.drawable.framed_button_middle);
      span6MonthButton.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          disableForDelay(1000L, v);
          spanListener.onSpanSelected("6");
        }
      });
    }
    if (span.equals("y")) {
      spanYearButton.setTextColor(getResources().getColor(R.color.baColorWhite));
      spanYearButton.setBackgroundResource(R.drawable.framed_button_middle_selected);
      spanYearButton.setOnClickListener(null);
    } else {
      spanYearButton.setTextColor(getResources().getColor(R.color.baColorBlack));
      spanYearButton.setBackgroundResource(R.drawable.framed_button_middle);
      spanYearButton.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          disableForDelay(1000L, v);
          spanListener.onSpanSelected("y");
        }
      });
    }
    if (span.equals("all")) {
      spanTotalButton.setTextColor(getResources().getColor(R.color.baColorWhite));
      spanTotalButton.setBackgroundResource(R.drawable.framed_button_right_selected);
      spanTotalButton.setOnClickListener(null);
    } else {
      spanTotalButton.setTextColor(getResources().getColor(R.color.baColorBlack));
      spanTotalButton.setBackgroundResource(R.drawable.framed_button_right);
      spanTotalButton.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          disableForDelay(1000L, v);
          spanListener.onSpanSelected("all");
        }
      });
    }

    // Both listeners are the same activity. They are assigned last, which is safe because the
    // handlers above read them only when clicked.
    setCallbacksCurrentGenderChange(obj);
    setCallbacksCurrentSpanChange(obj);
  }

  public RankingTabCellLayout(Context c, AttributeSet attrs) {
    super(c, attrs);

    // The constructor's context is kept in a field.
    context = c;
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();

    // Until this runs, every view field is null and bindSelection would fail.
    summaryDateView = (TextView) findViewById(R.id.summaryDate);
    spanWeekButton = (Button) findViewById(R.id.spanWeekBt);
    spanMonthButton = (Button) findViewById(R.id.spanMonthBt);
    span6MonthButton = (Button) findViewById(R.id.span6MonthBt);
    spanYearButton = (Button) findViewById(R.id.spanYearBt);
    spanTotalButton = (Button) findViewById(R.id.spanTotalBt);
    genderBothButton = (Button) findViewById(R.id.genderBothBt);
    genderMaleButton = (Button) findViewById(R.id.genderMaleBt);
    genderFemaleButton = (Button) findViewById(R.id.genderFemaleBt);
    separatorView = findViewById(R.id.separator);
  }

  public void setCallbacksCurrentGenderChange(GenderChangeListener callback) {
    genderListener = callback;
  }

  public void setCallbacksCurrentSpanChange(SpanChangeListener callback) {
    spanListener = callback;
  }
}
