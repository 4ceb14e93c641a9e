/*
 * Abstract RecyclerView adapter that renders a list of app.ui.AlertItem objects as alert rows. The
 * first and last positions always become spacer rows, and every other position becomes either a
 * placeholder row (type "noitem") or a regular row. getItemViewType picks one of three view types,
 * onCreateViewHolder inflates the matching layout and attaches a shared click listener, and
 * onBindViewHolder fills it from the item at that position. A regular row's info string is split
 * on commas into up to four lines, each coloured by the keywords it contains. Clicks reach
 * onItemClick, which subclasses override, only for inner positions, and replaceItems swaps the
 * contents in place.
 */
package com.cytavo.bellalert;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class AlertListAdapter2 extends RecyclerView.Adapter {

    /**
     * Holds the very list passed to the constructor, not a copy, so replaceItems clears and
     * refills the caller's list too; every element is cast to app.ui.AlertItem when its type is
     * read or it is bound.
     */
    private List items;


    // コンストラクタ
    AlertListAdapter2(ArrayList items)
    {
        this.items = items;
    }

    /**
     * Holder for a regular alert row: a title plus four info lines, one per comma-separated part
     * of the item's info text.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        LinearLayout layout;
        TextView title;
        TextView firstInfo;
        TextView secondInfo;
        TextView thirdInfo;
        TextView fourthInfo;

        private ItemViewHolder(View v) {
            super(v);
            this.layout = v.findViewById(R.id.layout);
            this.title = v.findViewById(R.id.title);
            this.firstInfo = v.findViewById(R.id.info1);
            this.secondInfo = v.findViewById(R.id.info2);
            this.thirdInfo = v.findViewById(R.id.info3);
            this.fourthInfo = v.findViewById(R.id.info4);
        }
    } // -- ItemViewHolder
    /**
     * Holder for the placeholder row used for an item whose type is "noitem".
     */
    public class NoItemViewHolder extends RecyclerView.ViewHolder {

        LinearLayout layout;

        private NoItemViewHolder(View v) {
            super(v);
            this.layout = v.findViewById(R.id.layout);
        }
    } // -- NoItemViewHolder


    /**
     * Holder for the blank rows at the first and last positions; its TextView height is set in
     * onBindViewHolder from the item's type.
     */
    public class SpacerViewHolder extends RecyclerView.ViewHolder {

        LinearLayout layout;
        TextView spacer;

        private SpacerViewHolder(View v) {
            super(v);
            this.layout = v.findViewById(R.id.spacerLayout);
            this.spacer = v.findViewById(R.id.spacer);
        }
    } // -- SpacerViewHolder


    /**
     * Counts every element, including the first and last elements that render as spacers, so a
     * list of five elements yields three alert rows between two spacers.
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns 9 for the first and last positions, 1 when the item's type equals "noitem" exactly
     * (case-sensitive), else 0; e.g. with five elements, positions 0 and 4 give 9 and positions 1
     * to 3 give 0 or 1. The type must be non-null at inner positions because equals is called on
     * it.
     */
    @Override
    public int getItemViewType(int position) {
        if (!isSelectable(position)) {
            return 9;
        } else {
            String listtype = ((app.ui.AlertItem) items.get(position)).type;
            return (listtype.equals("noitem")) ? 1:0;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder defaultViewHolder;
        // The default branch covers type 0 and any other value, and its place before case 9 does
        // not change which case matches.
        switch (viewType) {
            case 1:
                View viewNoItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.alert_registered_noitem, parent, false);
                defaultViewHolder = new NoItemViewHolder(viewNoItem);
                break;
            default: // -- 0
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.alert_registered_item, parent, false);
                defaultViewHolder = new ItemViewHolder(view);
                break;
            case 9: // spacer
                View viewSpacer = LayoutInflater.from(parent.getContext()).inflate(R.layout.xrecycler_spacer_item, parent, false);
                defaultViewHolder = new SpacerViewHolder(viewSpacer);
                break;
        }

        // Every holder, spacers included, gets the same listener; spacer clicks are filtered out
        // later by isSelectable on the position current at click time.
        bindClickListener(defaultViewHolder);
        return defaultViewHolder;
    }

    /**
     * Dispatches on the holder's view type, which came from getItemViewType for this position, so
     * each cast below matches the holder class created in onCreateViewHolder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (holder.getItemViewType() == 0) {

            ItemViewHolder itemHolder = (ItemViewHolder)holder;
            app.ui.AlertItem item = (app.ui.AlertItem)items.get(position);
            // String.split drops trailing empty parts, so "A,B," gives two parts and a string made
            // only of commas gives none, while an empty info gives one empty part and "A,,B" keeps
            // the empty middle part; info must be non-null.
            String[] arrStr = item.info.split(",");


            // Each branch below sets the visibility of all four lines and hides the unused ones,
            // because holders are reused and would otherwise keep lines shown for an earlier row.
            if (arrStr.length == 0) {

                // 項目なし
                itemHolder.firstInfo.setVisibility(View.GONE);
                itemHolder.secondInfo.setVisibility(View.GONE);
                itemHolder.thirdInfo.setVisibility(View.GONE);
                itemHolder.fourthInfo.setVisibility(View.GONE);

            }

            if (arrStr.length == 1) {

                itemHolder.firstInfo.setVisibility(View.VISIBLE);
                itemHolder.firstInfo.setText(arrStr[0]);
                // A part containing 予定 gets baColorScheduled, otherwise one containing 予想 gets
                // baColorCalculated, otherwise black; 予定 is tested first, so a part with both gets
                // the scheduled colour. The colour is set in every case because a recycled view
                // keeps its last colour, and the same rule repeats for each line below.
                if (arrStr[0].contains("予定")) {
                    itemHolder.firstInfo.setTextColor(itemHolder.itemView.getContext().getResources().getColor(R.color.baColorScheduled));
                } else if (arrStr[0].contains("予想")) {
                    itemHolder.firstInfo.setTextColor(itemHolder.itemView.getContext().getResources().getColor(R.color.baColorCalculated));
                } else {
                    itemHolder.firstInfo.setTextColor(itemHolder.itemView.getContext().getResources().getColor(R.color.baColorBlack));
                }
                itemHolder.secondInfo.setVisibility(View.GONE);
                itemHolder.thirdInfo.setVisibility(View.GONE);
                itemHolder.fourthInfo.setVisibility(View.GONE);

            }

            // E.g. info "A,B" shows A and B on the first two lines and hides the third and fourth.
            if (arrStr.length == 2) {

                itemHolder.firstInfo.setVisibility(View.VISIBLE);
                itemHolder.firstInfo.setText(arrStr[0]);
                if (arrStr[0].contains("予定")) {
                    itemHolder.firstInfo.setTextColor(itemHolder.itemView.getContext().getResources().getColor(R.color.baColorScheduled));
                } else if (arrStr[0].contains("予想")) {
                    itemHolder.firstInfo.setTextColor(itemHolder.itemView.getContext().getResources().getColor(R.color.baColorCalculated));
                } else {
                    itemHolder.firstInfo.setTextColor(itemHolder.itemView.getContext().getResources().getColor(R.color.baColorBlack));
                }

                itemHolder.secondInfo.setVisibility(View.VISIBLE);
                itemHolder.secondInfo.setText(arrStr[1]);
                if (arrStr[1].contains("予定")) {
                    itemHolder.secondInfo.setTextColor(itemHolder.itemView.getContext().getResources().getColor(R.color.baColorScheduled));
                } else if (arrStr[1].contains("予想")) {
                    itemHolder.secondInfo.setTextColor(itemHolder.itemView.getContext().getResources().getColor(R.color.baColorCalculated));
                } else {
                    itemHolder.secondInfo.setTextColor(itemHolder.itemView.getContext().getResources().getColor(R.color.baColorBlack));
                }

                itemHolder.thirdInfo.setVisibility(View.GONE);
                itemHolder.fourthInfo.setVisibility(View.GONE);
            }

            if (arrStr.length == 3) {

                itemHolder.firstInfo.setVisibility(View.VISIBLE);
                itemHolder.firstInfo.setText(arrStr[0]);
                if (arrStr[0].contains("予定")) {
                    itemHolder.firstInfo.setTextColor(itemHolder.itemView.getContext().getResources().getColor(R.color.baColorScheduled));
                } else if (arrStr[0].contains("予想")) {
                    itemHolder.firstInfo.setTextColor(itemHolder.itemView.getContext().getResources().getColor(R.color.baColorCalculated));
                } else {
                    itemHolder.firstInfo.setTextColor(itemHolder.itemView.getContext().getResources().getColor(R.color.baColorBlack));
                }

                itemHolder.secondInfo.setVisibility(View.VISIBLE);
                itemHolder.secondInfo.setText(arrStr[1]);
                if (arrStr[1].contains("予定")) {
                    itemHolder.secondInfo.setTextColor(itemHolder.itemView.getContext().getResources().getColor(R.color.baColorScheduled));
                } else if (arrStr[1].contains("予想")) {
                    itemHolder.secondInfo.setTextColor(itemHolder.itemView.getContext().getResources().getColor(R.color.baColorCalculated));
                } else {
                    itemHolder.secondInfo.setTextColor(itemHolder.itemView.getContext().getResources().getColor(R.color.baColorBlack));
                }

                itemHolder.thirdInfo.setVisibility(View.VISIBLE);
                itemHolder.thirdInfo.setText(arrStr[2]);
                if (arrStr[2].contains("予定")) {
                    itemHolder.thirdInfo.setTextColor(itemHolder.itemView.getContext().getResources().getColor(R.color.baColorScheduled));
                } else if (arrStr[2].contains("予想")) {
                    itemHolder.thirdInfo.setTextColor(itemHolder.itemView.getContext().getResources().getColor(R.color.baColorCalculated));
                } else {
                    itemHolder.thirdInfo.setTextColor(itemHolder.itemView.getContext().getResources().getColor(R.color.baColorBlack));
                }

                itemHolder.fourthInfo.setVisibility(View.GONE);
            }

            // Four parts fill every line; this is the largest count these branches handle.
            if (arrStr.length == 4) {

                itemHolder.firstInfo.setVisibility(View.VISIBLE);
                itemHolder.firstInfo.setText(arrStr[0]);
                if (arrStr[0].contains("予定")) {
                    itemHolder.firstInfo.setTextColor(itemHolder.itemView.getContext().getResources().getColor(R.color.baColorScheduled));
                } else if (arrStr[0].contains("予想")) {
                    itemHolder.firstInfo.setTextColor(itemHolder.itemView.getContext().getResources().getColor(R.color.baColorCalculated));
                } else {
                    itemHolder.firstInfo.setTextColor(itemHolder.itemView.getContext().getResources().getColor(R.color.baColorBlack));
                }

                itemHolder.secondInfo.setVisibility(View.VISIBLE);
                itemHolder.secondInfo.setText(arrStr[1]);
                if (arrStr[1].contains("予定")) {
                    itemHolder.secondInfo.setTextColor(itemHolder.itemView.getContext().getResources().getColor(R.color.baColorScheduled));
                } else if (arrStr[1].contains("予想")) {
                    itemHolder.secondInfo.setTextColor(itemHolder.itemView.getContext().getResources().getColor(R.color.baColorCalculated));
                } else {
                    itemHolder.secondInfo.setTextColor(itemHolder.itemView.getContext().getResources().getColor(R.color.baColorBlack));
                }

                itemHolder.thirdInfo.setVisibility(View.VISIBLE);
                itemHolder.thirdInfo.setText(arrStr[2]);
                if (arrStr[2].contains("予定")) {
                    itemHolder.thirdInfo.setTextColor(itemHolder.itemView.getContext().getResources().getColor(R.color.baColorScheduled));
                } else if (arrStr[2].contains("予想")) {
                    itemHolder.thirdInfo.setTextColor(itemHolder.itemView.getContext().getResources().getColor(R.color.baColorCalculated));
                } else {
                    itemHolder.thirdInfo.setTextColor(itemHolder.itemView.getContext().getResources().getColor(R.color.baColorBlack));
                }

                itemHolder.fourthInfo.setVisibility(View.VISIBLE);
                itemHolder.fourthInfo.setText(arrStr[3]);
                if (arrStr[3].contains("予定")) {
                    itemHolder.fourthInfo.setTextColor(itemHolder.itemView.getContext().getResources().getColor(R.color.baColorScheduled));
                } else if (arrStr[3].contains("予想")) {
                    itemHolder.fourthInfo.setTextColor(itemHolder.itemView.getContext().getResources().getColor(R.color.baColorCalculated));
                } else {
                    itemHolder.fourthInfo.setTextColor(itemHolder.itemView.getContext().getResources().getColor(R.color.baColorBlack));
                }
            }


            // The title is set after the info lines, whatever number of parts the info had.
            itemHolder.title.setText(item.title);


        }
        else if  (holder.getItemViewType() == 1) {

            NoItemViewHolder itemHolder = (NoItemViewHolder) holder;
            // Turns off clickability of the placeholder's inner layout; the itemView listener
            // added by bindClickListener stays attached.
            itemHolder.layout.setClickable(false);

        }
        else {
            // Spacer rows still read their element, so the first and last elements must also be
            // AlertItem objects with a non-null type.
            app.ui.AlertItem item = (app.ui.AlertItem)items.get(position);
            SpacerViewHolder spacerHolder = (SpacerViewHolder)holder;

            final float dips = spacerHolder.itemView.getContext().getResources().getDisplayMetrics().density; // 1 = MDPI, 1.5 = HDPI , 2=XHDPI 3=3.0XHDPI
            int heightpix;
            // Converts dp to pixels and rounds to nearest by adding 0.5 before truncating: a
            // "footer" item gets 50 dp, e.g. 50 × 1.5 + 0.5 = 75.5 → 75 px at density 1.5, and any
            // other type gets 100 dp, e.g. 100 × 2 + 0.5 = 200.5 → 200 px at density 2.
            if (item.type.equals("footer")) {
                heightpix = (int) ((50 * dips) + 0.5f);
            } else {
                heightpix = (int) ((100 * dips) + 0.5f);
            }
            spacerHolder.spacer.setText(" ");
            spacerHolder.spacer.setHeight(heightpix);
            spacerHolder.spacer.setMinHeight(heightpix);
        }
    }


    /**
     * Only positions strictly between the first and the last are selectable; this also rejects
     * RecyclerView.NO_POSITION (-1) and, with a single element, position 0, which is both first
     * and last. It drives both the spacer view type and click filtering, so changing it changes
     * both.
     */
    private boolean isSelectable(int position) {
        if (position <= 0) {
            return false;   // リスト最上位は除く
        }
        else if (position == getItemCount() - 1) {
            return false;
        }
        return true;
    }

    /**
     * Reads the holder's adapter position at click time instead of capturing the bound position,
     * so a click follows an item that has moved; getAdapterPosition returns NO_POSITION while an
     * update is pending, which isSelectable rejects.
     */
    private void bindClickListener(final RecyclerView.ViewHolder holder) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (isSelectable(position)) {
                    onItemClick(v, position);
                }
            }
        });
    }

    /**
     * Hook for subclasses that does nothing here; it receives the clicked view and an adapter
     * position that lies strictly between the first and last positions.
     */
    protected void onItemClick(View v, int position) {
    }


    /**
     * Clears and refills the same list object, then rebinds every row with notifyDataSetChanged;
     * the first and last elements of the new list render as spacers whatever they contain.
     */
    void replaceItems(ArrayList list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }


}
