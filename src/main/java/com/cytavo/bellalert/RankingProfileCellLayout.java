/*
 * A ranking row layout that looks up its rank, title, info, count and end-space child views once
 * inflation finishes. It keeps them in package-visible fields so other classes in the package can
 * fill them without searching again.
 */
package com.cytavo.bellalert;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RankingProfileCellLayout extends LinearLayout {

  TextView rankView;
  TextView titleView;
  TextView infoView;
  TextView countView;
  View endSpaceView;

  public RankingProfileCellLayout(Context context, AttributeSet attr) {

    super(context, attr);
  }

  @Override
  protected void onFinishInflate() {

    super.onFinishInflate();
    rankView = (TextView) findViewById(R.id.rank);
    titleView = (TextView) findViewById(R.id.title);
    infoView = (TextView) findViewById(R.id.info);
    countView = (TextView) findViewById(R.id.count);
    endSpaceView = findViewById(R.id.endSpace);
  }
}
