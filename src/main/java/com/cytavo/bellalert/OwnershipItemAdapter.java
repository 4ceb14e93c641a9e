/*
 * Turns a list of AlertEntry rows into the different row views of the product ownership screen.
 * getView picks a builder from the entry's type and, for "review" rows, from detail.type as well.
 * Each builder reuses convertView only when its id matches that builder's layout resource;
 * otherwise it inflates the layout, then binds the entry. Most builders hand the
 * OwnershipProductFragment given to setCallbacks on to the row view, so taps inside rows reach the
 * fragment. setCallbacks therefore belongs before rows are drawn, because the builders pass the
 * field on as it stands.
 */
package com.cytavo.bellalert;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public class OwnershipItemAdapter extends ArrayAdapter{
    private LayoutInflater inflater;
    private int layoutResource;

    // イベントリスナ
    private OwnershipProductFragment callbacks;

    public OwnershipItemAdapter(Context context, int layoutResource, List objects) {
        super(context, layoutResource, objects);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.layoutResource = (layoutResource);
    }

    // コールバック先セット
    public void setCallbacks(OwnershipProductFragment callbacks) {
        this.callbacks=callbacks;
    }

    // 有効化判定（無効化して背景色のディミングは行わない）
    @Override public boolean isEnabled(int position) {
        // Every row reports itself disabled, so the list does no row selection or highlighting;
        // interaction happens only through the controls each row view wires to the callbacks.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Items arrive as raw objects and are cast to AlertEntry, so any other element type throws
        // ClassCastException.
        AlertEntry row = (AlertEntry)getItem(position);

        // 行の種別ごとにViewを生成
        String type=row.type;
        // Both section types share one builder. A "review" entry branches again on detail.type,
        // and an unmatched type at either level falls back to the no-data view; for example, type
        // "review" with detail.type "end" yields the add-comment row.
        switch(type) {
            case "reviewSection":
                return buildSectionView(row, convertView, position);
            case "ownership":
                return buildStatusView(row, convertView, position);
            case "ownershipSection":
                return buildSectionView(row, convertView, position);
            case "ownershipNoData":
                return buildNoDataView(row, convertView, position);
            case "review":
                switch(row.detail.type) {
                    case "comment":
                        return buildCommentView(row, convertView, position);
                    case "review":
                        return buildReviewView(row, convertView, position);
                    case "end":
                        return buildAddCommentView(row, convertView, position);
                    default:
                        return buildNoDataView(row, convertView, position);
                }
        }
        return buildNoDataView(row, convertView, position);
    }

    // セクションバー
    private View buildSectionView(AlertEntry row, View convertView, int position) {
        OwnershipProductSection sectionView;
        // A recycled view is used only if its id equals this layout's resource id; in every other
        // case a fresh view is inflated, which keeps the cast below from receiving a view of
        // another row type.
        if (convertView == null || convertView.getId() != R.layout.ownership_product_section) {
            // Inflated with no parent, so the list supplies the row's layout params rather than
            // the layout file.
            sectionView = (OwnershipProductSection) inflater.inflate(R.layout.ownership_product_section, null);
        } else {
            sectionView = (OwnershipProductSection) convertView;
        }

        // イベントリスナ
        sectionView.bind(row, callbacks);

        return sectionView;
    }

    // 所有状態
    private View buildStatusView(AlertEntry row, View convertView, int position) {
        OwnershipProductStatus alertView;
        if (convertView == null || convertView.getId() != R.layout.ownership_product_status) {
            alertView = (OwnershipProductStatus) inflater.inflate(R.layout.ownership_product_status, null);
        } else {
            alertView = (OwnershipProductStatus) convertView;
        }
        // The ownership status row is bound with data only; it is the one builder that passes no
        // callbacks.
        alertView.bind(row);
        return alertView;
    }

    // なし表示
    private View buildNoDataView(AlertEntry row, View convertView, int position) {
        OwnershipProductNoData noDataView;
        if (convertView == null || convertView.getId() != R.layout.ownership_product_no_data) {
            noDataView = (OwnershipProductNoData) inflater.inflate(R.layout.ownership_product_no_data, null);
        } else {
            noDataView = (OwnershipProductNoData) convertView;
        }

        noDataView.bind(row, callbacks);

        return noDataView;
    }

    // レビュー本体
    private View buildReviewView(AlertEntry row, View convertView, int position) {
        OwnershipProductReview alertView;
        if (convertView == null || convertView.getId() != R.layout.ownership_product_review) {
            alertView = (OwnershipProductReview) inflater.inflate(R.layout.ownership_product_review, null);
        } else {
            alertView = (OwnershipProductReview) convertView;
        }
        // Unlike the other rows, the review row is bound with its list position as well as the
        // entry.
        alertView.bindReview(row, position);

        // イベントリスナ
        alertView.setCallbacksGoToShelf(callbacks);
        // Separate setters route each in-row action of a review to the same fragment.
        alertView.setCallbacksRevealSpoiler(callbacks);
        alertView.setCallbacksEditReview(callbacks);
        alertView.setCallbacksSetShorten(callbacks);
        alertView.setCallbacksShowWholeReview(callbacks);

        return alertView;
    }

    // コメント
    private View buildCommentView(AlertEntry row, View convertView, int position) {
        OwnershipProductComment alertView;
        if (convertView == null || convertView.getId() != R.layout.ownership_product_comment) {
            alertView = (OwnershipProductComment) inflater.inflate(R.layout.ownership_product_comment, null);
        } else {
            alertView = (OwnershipProductComment) convertView;
        }

        alertView.bindComment(row);

        // イベントリスナ
        alertView.setCallbacksGoToShelf(callbacks);
        // A comment row gets the shelf, edit and delete callbacks, all pointing at the same
        // fragment.
        alertView.setCallbacksEditComment(callbacks);
        alertView.setCallbacksDeleteComment(callbacks);

        return alertView;
    }

    // コメント追加
    private View buildAddCommentView(AlertEntry row, View convertView, int position) {
        OwnershipProductAddComment alertView;
        if (convertView == null || convertView.getId() != R.layout.ownership_product_add_comment) {
            alertView = (OwnershipProductAddComment) inflater.inflate(R.layout.ownership_product_add_comment, null);
        } else {
            alertView = (OwnershipProductAddComment) convertView;
        }

        // The "end" entry of a review becomes the add-comment button row, whose tap goes to the
        // fragment through setCallbacksAddComment.
        alertView.bindAddButton(row);

        // イベントリスナ
        alertView.setCallbacksAddComment(callbacks);

        return alertView;
    }
}
