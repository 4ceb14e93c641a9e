/*
 * Footer row under the news list holding the read-more button. bindListener wires the button and
 * stores the NewsList as the ReadMoreListener. Each click disables the button for a second, then
 * calls onReadMore on that listener.
 */
package com.cytavo.bellalert;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import app.ui.ThrottledLinearLayout;

public class NewsListFooterCellLayout extends ThrottledLinearLayout {

    Context context;
    LinearLayout itemLayout;
    Button readMoreButton;
    private ReadMoreListener listener;

    // 「もっと見る」ボタンのクリックを通知するインターフェース
    public interface ReadMoreListener {
        void onReadMore();
    }

    public NewsListFooterCellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Found after inflation; bindListener needs readMoreButton, so it must run only after this
        // footer is inflated.
        itemLayout = (LinearLayout) findViewById(R.id.itemLayout);
        readMoreButton = (Button) findViewById(R.id.read_more);
    }

    // インターフェース化した「もっと見る」ボタンへのClickListenerを実装
    public void bindListener(final NewsList list) {
        // 「もっと見る」をクリックした時
        readMoreButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                disableForDelay(1000, v);  // 多重起動抑止
                listener.onReadMore(); // 親を呼び出し
            }
        });

        // Stored after the click handler is set; the handler reads the field only when tapped, so
        // this order works.
        setCallbacksReadMore(list);
    }

    /**
     * コールバックが実装されたクラスをセットする
     */
    public void setCallbacksReadMore(ReadMoreListener listener) {
        this.listener = listener;
    }

}
