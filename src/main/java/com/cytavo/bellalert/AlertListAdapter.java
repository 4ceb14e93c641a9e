/*
 * Turns a list of NoticeItem objects into RecyclerView rows of five kinds: alert entries, section
 * headers, a "more" row, a "no item" row and fixed-height spacers. getItemViewType maps each
 * position to a number. onCreateViewHolder inflates the layout and holder for that number, and
 * onBindViewHolder casts and fills the holder by the same number, so the three must stay in step.
 * Position 0, and a last row that is neither "more" nor "noitem", are drawn as spacers and never
 * report row clicks. Clicks reach subclasses through onItemClicked, with showDetail false for a
 * row tap and true for the alert icon.
 */
package com.cytavo.bellalert;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import notice.NoticeItem;

public abstract class AlertListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // ここにコレクションを保存します
    private List items;

    // コンストラクターでコレクションを受け取ります
    AlertListAdapter(List data) {
        // The caller's list is kept by reference, not copied. Every element must be a NoticeItem,
        // because each lookup below casts to it.
        items = data;
    }

    /*
     ==============================================================
     event handler functions
     ==============================================================
     */
    private boolean isItemClickable(int position){
        // Position 0 is never clickable, and this test also rejects RecyclerView.NO_POSITION (-1).
        // With 5 items, position 0 gives false, 1 to 3 give true, and 4 gives true only if its
        // type is "more" or "noitem".
        if (position <=0) return false;
        // The last row is drawn as itself only when it is the "more" or the "noitem" row; any
        // other trailing row becomes a spacer.
        if (position == getItemCount()-1){
            NoticeItem data = (NoticeItem) items.get(position);
            return data.type.equals("more") || data.type.equals("noitem");
        }
        else{
            return true;
        }
    }

    /**
     * Empty hook for subclasses. A row tap reaches it only for positions that isItemClickable
     * accepts; the icon listener calls it directly.
     */
    protected void onItemClicked(View view, int position, boolean showDetail){
    }

    /*
     ==============================================================
     Lists
     ==============================================================
     */
    @Override
    public int getItemCount(){
        return items.size();
    }

    // クリック不可の位置はスペーサー(9)として表示する
    @Override
    public int getItemViewType(int position) {
        // The clickability test runs first, so even a "section" item at position 0 gets 9.
        // Otherwise the type string picks the number: "more" 3, "noitem" 1, "section" 2, and
        // anything else, such as "O", 0.
        if (!isItemClickable(position)) return 9;
        NoticeItem data = (NoticeItem) items.get(position);
        switch(data.type){
            case "more":
                return 3;
            case "noitem":
                return 1;
            case "section":
                return 2;
            default:
                return 0;
        }
    }

    public class AlertViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layout;
        TextView idView;
        TextView typeView;
        ImageView kindleIcon;
        TextView titleView;
        TextView onSaleView;
        ImageView iconView;

        /**
         * The views are looked up once, when the holder is created, so binding does not repeat
         * findViewById.
         */
        private AlertViewHolder(View view) {
            super(view);
            layout = (LinearLayout) view.findViewById(R.id.layout);
            idView = (TextView) view.findViewById(R.id.id);
            typeView = (TextView) view.findViewById(R.id.type);
            kindleIcon = (ImageView) view.findViewById(R.id.kindleIcon);
            titleView = (TextView) view.findViewById(R.id.title);
            onSaleView = (TextView) view.findViewById(R.id.onsale);
            iconView = (ImageView) view.findViewById(R.id.iconView);
        }
    }

    public class SpacerViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layout;
        TextView spacer;

        private SpacerViewHolder(View view) {
            super(view);
            layout = (LinearLayout) view.findViewById(R.id.spacerLayout);
            spacer = (TextView) view.findViewById(R.id.spacer);
        }
    }

    public class MoreViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layout;

        private MoreViewHolder(View view) {
            super(view);
            layout = (LinearLayout) view.findViewById(R.id.layout);
        }
    }

    public class SectionViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        private SectionViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.title);
        }
    }

    public class NoItemViewHolder extends RecyclerView.ViewHolder {
        private NoItemViewHolder(View view) {
            super(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder ahoy, final int position) {
        // The item is read before the branch, so every row, spacers included, needs a NoticeItem
        // at its position. The holder's own view type picks the branch and the cast.
        NoticeItem data = (NoticeItem) items.get(position);
        if (ahoy.getItemViewType() == 0) {
            AlertViewHolder holder = (AlertViewHolder)ahoy;
            // The type code picks both the label and its color. A code other than "O", "S", "R" or
            // "Re" sets neither.
            if (data.type.equals("O")) {
                holder.typeView.setText("公開開始");
                holder.typeView.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.baColorMovie));
            }
            else if (data.type.equals("S")){
                holder.typeView.setText("発売開始");
                holder.typeView.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.baColorToday));
            }
            else if (data.type.equals("R")){
                holder.typeView.setText("予約開始");
                holder.typeView.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.baColorScheduled));
            }
            else if (data.type.equals("Re")){
                holder.typeView.setText("リマインド");
                holder.typeView.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.baColorRemind));
            }
            // searchIndex must be non-null. For "KindleStore" the icon is shown and the title gets
            // a leading ideographic space (U+3000); otherwise the icon is GONE and takes no room.
            if (data.searchIndex.equals("KindleStore")) {
                holder.kindleIcon.setVisibility(View.VISIBLE);
                holder.titleView.setText( "\u3000" + data.title);
            }
            else {
                holder.kindleIcon.setVisibility(View.GONE);
                holder.titleView.setText(data.title);
            }
            // Both branches set a color, so a recycled holder never keeps the realert color for an
            // item whose realert is not "1".
            if(data.realert.equals("1")){
                holder.titleView.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.baColorRealert));
            }
            else{
                holder.titleView.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.baColorBlack));
            }
            holder.onSaleView.setText(data.onsale);
            holder.idView.setText("アラートID:" + data.id);
            // Clicked event (icon)
            holder.iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This captures the position from this binding, unlike the row listener, which
                    // reads the adapter position at click time.
                    onItemClicked(view, position, true);
                }
            });
        }
        else if (ahoy.getItemViewType() == 1) {
            NoItemViewHolder holder = (NoItemViewHolder) ahoy;
        }
        else if (ahoy.getItemViewType() == 2) {
            SectionViewHolder holder = (SectionViewHolder)ahoy;
            holder.titleView.setText(data.date);
        }
        else if (ahoy.getItemViewType() == 3) {
            MoreViewHolder holder = (MoreViewHolder)ahoy;
        }
        else{
            SpacerViewHolder holder = (SpacerViewHolder) ahoy;
            // Converts 55 dp to pixels, rounding half up. At density 2.0 this is 55*2+0.5 = 110.5,
            // cast to 110; at 1.5 it is 82.5+0.5 = 83.
            final float scale = holder.itemView.getContext().getResources().getDisplayMetrics().density;
            int pixels = (int) (55 * scale + 0.5f);
            holder.spacer.setText(" ");
            holder.spacer.setHeight(pixels);
            holder.spacer.setMinHeight(pixels);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View itemView;
        // Each case must match a number that getItemViewType returns. Any number not listed,
        // including 0, falls through to the alert item layout.
        switch (viewType) {
            case 9:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.xrecycler_spacer_item, parent, false);
                viewHolder = new SpacerViewHolder(itemView);
                break;
            case 3:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.alert_notification_more, parent, false);
                viewHolder = new MoreViewHolder(itemView);
                break;
            case 2:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.xrecycler_section_header, parent, false);
                viewHolder = new SectionViewHolder(itemView);
                break;
            case 1:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.alert_notification_noitem, parent, false);
                viewHolder = new NoItemViewHolder(itemView);
                break;
            default:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.alert_notification_item, parent, false);
                viewHolder = new AlertViewHolder(itemView);
                break;
        }
        // Every holder gets a row listener, spacers included. The listener filters out positions
        // that cannot be clicked.
        attachClickListener(viewHolder);

        return viewHolder;
    }

    private void attachClickListener(final RecyclerView.ViewHolder holder) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reading the position at click time keeps it right after items move. A holder
                // that is no longer bound yields -1, which isItemClickable rejects.
                int position = holder.getAdapterPosition();
                if (!isItemClickable(position)) return;
                onItemClicked(view, position, false);
            }
        });
    }
}
