/*
 * Feeds a RecyclerView from a list of AlertItem entries through a Filter. The constructor keeps
 * the full list, and only applyFilter, which runs the filter on filterType, fills visibleItems,
 * the list that drives the count, the view types and the binding. The first and last visible
 * positions always render as spacers; every other entry becomes a no-data, controller or alert row
 * according to its id. The controller row's buttons write filterType and call applyFilter again,
 * and publishResults swaps in the new visible list and redraws every row. setFilterType and
 * setActivity must both be called before the first filtering and before the first controller bind.
 */
package com.cytavo.bellalert;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.ui.AlertItem;

/**
 * Abstract, so it is used through a subclass, which can override onItemClick to react to taps on
 * rows.
 */
public abstract class AlertListAdapter3 extends RecyclerView.Adapter implements Filterable {
  /**
   * Current filter key: all, paper, ebook, dvd, music, game or closed. It is both the constraint
   * handed to the filter and what decides which controller button is drawn as selected.
   */
  private String filterType;
  /**
   * Full, unfiltered list; each filtering pass reads it and never modifies it.
   */
  private List items;
  /**
   * Entries on screen now. publishResults replaces its contents wholesale, so the positions used
   * by getItem and by binding index into this list, not into items.
   */
  private List visibleItems;
  /**
   * Used only to look up colors while binding the controller row, so it must be set before that
   * row is bound.
   */
  private SettingAlertList activity;

  /**
   * Initialize with a set of dataset.
   * @param items  Datasets to render in this {@link RecyclerView}.
   */
  AlertListAdapter3(List items) {
    // Stored by reference, so later changes the caller makes to this list show up at the next
    // applyFilter.
    this.items = items;
    // Starts empty, so getItemCount is zero and nothing renders until the first filter result is
    // published.
    this.visibleItems = new ArrayList();
  }

  /**
   * Check whether the position corresponds to an item, where the first and the last position
   * are reserved to the spacers.
   *
   * @param getAdapterPosition  The position of an item in adapter
   * @return                    {@code true} if position corresponds to an item.
   */
  private boolean isDataPosition(int getAdapterPosition) {
    // Position 0 and the last position are spacers. A holder no longer in the layout reports
    // NO_POSITION (-1), and the > 0 test rejects that too. Example: with 5 visible entries, only
    // positions 1 to 3 count as data.
    return (getAdapterPosition > 0 && getAdapterPosition != getItemCount() - 1);
  }

  /**
   * Binds a click listener to the item view.
   *
   * @param holder  The holder which corresponds to the view the click listener should be bind
   *                to.
   */
  private void bindClickListener(final RecyclerView.ViewHolder holder) {
    // Installed once per holder at creation time. The position is read at click time because a
    // recycled holder gets rebound to other positions.
    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        int getAdapterPosition = holder.getAdapterPosition();
        // Taps on the end spacers, and taps while the holder has no position, are dropped here.
        if (isDataPosition(getAdapterPosition)) {
          onItemClick(v, getAdapterPosition);
        }
      }
    });
  }

  /**
   * A click event on the item at the given position.
   * Override by the subclass to react on this event.
   *
   * @param view                 The view of the clicked item.
   * @param getAdapterPosition  The position of the item in the adapter.
   */
  protected void onItemClick(View view, int getAdapterPosition) {
  }

  public void setActivity(SettingAlertList activity) {
    this.activity = activity;
  }

  /**
   * Only stores the key; the list itself changes only once applyFilter runs.
   */
  public void setFilterType(String filterType) {
    this.filterType = filterType;
  }

  @Override
  public int getItemCount() {
    // Counts the filtered list, including the two spacer positions at its ends.
    return visibleItems.size();
  }

  /**
   * Holds the views of one alert row, looked up once at creation so that binding avoids repeated
   * findViewById calls.
   */
  public class AlertViewHolder extends RecyclerView.ViewHolder {
    LinearLayout container;
    TextView idText;
    TextView conditionsText;
    TextView closedLabel;

    private AlertViewHolder(View itemView) {
      super(itemView);
      container = itemView.findViewById(R.id.layout);
      idText = itemView.findViewById(R.id.id);
      conditionsText = itemView.findViewById(R.id.conditions);
      closedLabel = itemView.findViewById(R.id.closed_label);
    }
  }

  /**
   * Holds the seven filter buttons of the controller row; every bind restyles all seven.
   */
  public class ControllerViewHolder extends RecyclerView.ViewHolder {
    LinearLayout container;
    Button allButton;
    Button paperButton;
    Button ebookButton;
    Button dvdButton;
    Button musicButton;
    Button gameButton;
    Button closedButton;

    private ControllerViewHolder(View itemView) {
      super(itemView);

      container = itemView.findViewById(R.id.itemLayout);
      allButton = itemView.findViewById(R.id.filterAll);
      paperButton = itemView.findViewById(R.id.filterPaper);
      ebookButton = itemView.findViewById(R.id.filterEbook);
      dvdButton = itemView.findViewById(R.id.filterDvd);
      musicButton = itemView.findViewById(R.id.filterMusic);
      gameButton = itemView.findViewById(R.id.filterGame);
      closedButton = itemView.findViewById(R.id.filterClosed);
    }
  }

  public class NoDataViewHolder extends RecyclerView.ViewHolder {
    LinearLayout container;
    TextView descriptionText;

    private NoDataViewHolder(View itemView) {
      super(itemView);
      container = itemView.findViewById(R.id.itemLayout);
      descriptionText = itemView.findViewById(R.id.descriptionBody);
    }
  }

  /**
   * Holds the spacer row, whose text view is sized in code at bind time.
   */
  public class SpacerViewHolder extends RecyclerView.ViewHolder {
    LinearLayout container;
    TextView spacerText;

    private SpacerViewHolder(View itemView) {
      super(itemView);

      container = itemView.findViewById(R.id.spacerLayout);
      spacerText = itemView.findViewById(R.id.spacer);
    }
  }

  public AlertItem getItem(int p) {
    // Indexes the filtered list, so an adapter position maps to the entry on screen rather than to
    // the same index in items.
    return (AlertItem) visibleItems.get(p);
  }

  @Override
  public int getItemViewType(int p) {
    // Non-spacer types are looked up in visibleItems, the same list that counts and binding use.
    if(!isDataPosition(p)) {
      // Type numbers are 0 for alert, 1 for no-data, 2 for controller and 9 for spacer;
      // onCreateViewHolder and onBindViewHolder rely on the same numbers.
      return 9; // spacer
    } else {
      // Here p lies between 1 and the count minus 2, so this lookup is always in range.
      AlertItem item = (AlertItem) visibleItems.get(p);
      if(item.id.equals("nodata")) {
        return 1; // nodata
      } else if(item.id.equals("controller")) {
        return 2; // controller
      } else {
        // Any id other than the two marker ids is treated as an alert row.
        return 0; // article
      }
    }
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder  h, int p) {
    // The branch is chosen by the holder's own view type, so each cast matches the holder that
    // onCreateViewHolder built for that type.
    if (h.getItemViewType() == 0) {
      AlertViewHolder holder = (AlertViewHolder) h;
      final AlertItem item = (AlertItem)visibleItems.get(p);

      holder.idText.setText("アラートID:" + item.id);
      holder.conditionsText.setText(item.conditions);
      // Every branch sets a color because holders are reused; without the white fallback, a
      // recycled row would keep the previous alert's color. An off value of "1" or "2" selects one
      // of the two off colors.
      if(item.off.equals("1")) {
        holder.container.setBackgroundColor(holder.itemView.getContext().getResources().getColor(R.color.baColorOffAlert));
      }
      else if(item.off.equals("2")) {
        holder.container.setBackgroundColor(holder.itemView.getContext().getResources().getColor(R.color.baColorOffPremium));
      }
      else {
        holder.container.setBackgroundColor(holder.itemView.getContext().getResources().getColor(R.color.baColorWhite));
      }

      if(item.closed.equals("1")) {
        holder.closedLabel.setVisibility(View.VISIBLE);
      }
      else {
        // INVISIBLE rather than GONE keeps the label's space, so open and closed rows share one
        // layout. Setting it on every bind also resets reused rows.
        holder.closedLabel.setVisibility(View.INVISIBLE);
      }
    }
    else if(h.getItemViewType() == 1) { // NoData
      NoDataViewHolder holder = (NoDataViewHolder) h;
      // The no-data row's description text is left exactly as inflated; only clickability is set
      // here.
      holder.container.setClickable(false);
    }
    else if(h.getItemViewType() == 2) { // ControllerHeader
      ControllerViewHolder controller = (ControllerViewHolder) h;
      controller.container.setClickable(false);

      // All seven buttons follow one pattern. The selected button gets white text, the selected
      // drawable and no listener, so tapping it does not refilter. The others get black text, the
      // plain drawable and a listener that stores their key and refilters.
      if(filterType.equals("all")) {
        controller.allButton.setTextColor(activity.getResources().getColor(R.color.baColorWhite));
        controller.allButton.setBackgroundResource(R.drawable.framed_button_left_selected);
        // Clearing the listener matters on a reused holder, which would otherwise keep a listener
        // from an earlier bind.
        controller.allButton.setOnClickListener(null);
      }
      else {
        controller.allButton.setTextColor(activity.getResources().getColor(R.color.baColorBlack));
        controller.allButton.setBackgroundResource(R.drawable.framed_button_left);
        controller.allButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // Refiltering republishes the list and calls notifyDataSetChanged, so this row is
            // rebound and the new selection is drawn.
            filterType = "all";
            applyFilter();
          }
        });
      }
      if(filterType.equals("paper")) {
        controller.paperButton.setTextColor(activity.getResources().getColor(R.color.baColorWhite));
        controller.paperButton.setBackgroundResource(R.drawable.framed_button_middle_selected);
        controller.paperButton.setOnClickListener(null);
      }
      else {
        controller.paperButton.setTextColor(activity.getResources().getColor(R.color.baColorBlack));
        controller.paperButton.setBackgroundResource(R.drawable.framed_button_middle);
        controller.paperButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            filterType = "paper";
            applyFilter();
          }
        });
      }
      if(filterType.equals("ebook")) {
        controller.ebookButton.setTextColor(activity.getResources().getColor(R.color.baColorWhite));
        controller.ebookButton.setBackgroundResource(R.drawable.framed_button_middle_selected);
        controller.ebookButton.setOnClickListener(null);
      }
      else {
        controller.ebookButton.setTextColor(activity.getResources().getColor(R.color.baColorBlack));
        controller.ebookButton.setBackgroundResource(R.drawable.framed_button_middle);
        controller.ebookButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            filterType = "ebook";
            applyFilter();
          }
        });
      }
      if(filterType.equals("dvd")) {
        controller.dvdButton.setTextColor(activity.getResources().getColor(R.color.baColorWhite));
        controller.dvdButton.setBackgroundResource(R.drawable.framed_button_middle_selected);
        controller.dvdButton.setOnClickListener(null);
      }
      else {
        controller.dvdButton.setTextColor(activity.getResources().getColor(R.color.baColorBlack));
        controller.dvdButton.setBackgroundResource(R.drawable.framed_button_middle);
        controller.dvdButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            filterType = "dvd";
            applyFilter();
          }
        });
      }
      if(filterType.equals("music")) {
        controller.musicButton.setTextColor(activity.getResources().getColor(R.color.baColorWhite));
        controller.musicButton.setBackgroundResource(R.drawable.framed_button_middle_selected);
        controller.musicButton.setOnClickListener(null);
      }
      else {
        controller.musicButton.setTextColor(activity.getResources().getColor(R.color.baColorBlack));
        controller.musicButton.setBackgroundResource(R.drawable.framed_button_middle);
        controller.musicButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            filterType = "music";
            applyFilter();
          }
        });
      }
      if(filterType.equals("game")) {
        controller.gameButton.setTextColor(activity.getResources().getColor(R.color.baColorWhite));
        controller.gameButton.setBackgroundResource(R.drawable.framed_button_middle_selected);
        controller.gameButton.setOnClickListener(null);
      }
      else {
        controller.gameButton.setTextColor(activity.getResources().getColor(R.color.baColorBlack));
        controller.gameButton.setBackgroundResource(R.drawable.framed_button_middle);
        controller.gameButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            filterType = "game";
            applyFilter();
          }
        });
      }
      // closed uses the right-edge drawables, just as all uses the left-edge ones and the others
      // use middle ones.
      if(filterType.equals("closed")) {
        controller.closedButton.setTextColor(activity.getResources().getColor(R.color.baColorWhite));
        controller.closedButton.setBackgroundResource(R.drawable.framed_button_right_selected);
        controller.closedButton.setOnClickListener(null);
      }
      else {
        controller.closedButton.setTextColor(activity.getResources().getColor(R.color.baColorBlack));
        controller.closedButton.setBackgroundResource(R.drawable.framed_button_right);
        controller.closedButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            filterType = "closed";
            applyFilter();
          }
        });
      }
    }
    else {
      SpacerViewHolder holder = (SpacerViewHolder) h;
      Resources r = holder.itemView.getContext().getResources();
      // Converts 55 dp to pixels, rounded to nearest. At density 2.0: 55 × 2 + 0.5 = 110.5, cast
      // to 110. At density 1.5: 82.5 + 0.5 = 83.
      int px = (int) (55 * r.getDisplayMetrics().density + 0.5f);
      holder.spacerText.setText(" ");
      // Setting both the height and the minimum height pins the spacer at that size.
      holder.spacerText.setHeight(px);
      holder.spacerText.setMinHeight(px);
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
    RecyclerView.ViewHolder holder;
    View itemView;
    // Cases must match getItemViewType; any type not listed, including 0, inflates an alert row.
    switch (i) {
      case 1: { // NoData
        itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.setting_alert_list_nodata, viewGroup, false);
        holder = new NoDataViewHolder(itemView);
        break;
      }
      case 2: { // ControllerHeader
        itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.setting_alert_list_controller, viewGroup, false);
        holder = new ControllerViewHolder(itemView);
        break;
      }
      case 9: { // Spacer
        itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.xrecycler_spacer_item, viewGroup, false);
        holder = new SpacerViewHolder(itemView);
        break;
      }
     default: { // ArticleView
        itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.setting_alert_list_item, viewGroup, false);
        holder = new AlertViewHolder(itemView);
      }
    }

    // Every holder gets the click listener. isDataPosition screens out only the end spacers, so
    // taps on controller and no-data rows also reach onItemClick.
    bindClickListener(holder);
    return holder;
  }

  public void applyFilter() {
    // The string form of filterType is the constraint, so it must be set first. Filtering is
    // asynchronous: visibleItems changes only later, when publishResults runs.
    getFilter().filter(filterType);
  }

  /**
   * One Filter is reused for every call. Android runs performFiltering on a worker thread and
   * publishResults on the main thread, so only publishResults touches visibleItems and notifies
   * the view.
   */
  private Filter filter = new Filter() {
    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
      // Clears and refills the same list object, so getItem and getItemCount see the new entries
      // at once; notifyDataSetChanged then redraws every row.
      visibleItems.clear();
      visibleItems.addAll((List) results.values);
      notifyDataSetChanged();
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
      String filter = "";
      // Built fresh on each pass, so the result list is never the items list itself.
      List contentCopy = new ArrayList();
      String type = constraint.toString();
      if(type.equals("all")) {
        // all keeps every entry, marker rows and end entries included.
        contentCopy.addAll(items);
      }
      else if(type.equals("closed")) {
        for(AlertItem item : (List<AlertItem>)items) {
          // Entries whose id is controller, nodata or empty pass every filter, so those rows stay
          // whichever filter is chosen; only the other entries are tested.
          if(item.id.equals("controller") || item.id.equals("nodata") || item.id.equals("")) {
            contentCopy.add(item);
          }
          else {
            // closed keeps only the alerts whose closed flag is "1".
            if(item.closed.equals("1")) {
              contentCopy.add(item);
            }
          }
        }
      }
      else {
        // Maps each filter key to the searchIndex value it keeps. For example, dvd keeps an alert
        // with searchIndex "DVD" and drops one with "Books".
        if(type.equals("paper")) {
          filter = "Books";
        }
        else if(type.equals("ebook")) {
          filter = "KindleStore";
        }
        else if(type.equals("dvd")) {
          filter = "DVD";
        }
        else if(type.equals("music")) {
          filter = "Music";
        }
        else if(type.equals("game")) {
          filter = "VideoGames";
        }

        for(AlertItem item : (List<AlertItem>)items) {
          if(item.id.equals("controller") || item.id.equals("nodata") || item.id.equals("")) {
            contentCopy.add(item);
          }
          else {
            // Exact, case-sensitive comparison.
            if(item.searchIndex.equals(filter)) {
              contentCopy.add(item);
            }
          }
        }
      }

      FilterResults filterResults = new FilterResults();
      // The list becomes results.values, which publishResults casts back to a List.
      filterResults.values = contentCopy;
      return filterResults;
    }
  };

  @Override
  public Filter getFilter() {
    // Always returns the same Filter instance.
    return filter;
  }
}
