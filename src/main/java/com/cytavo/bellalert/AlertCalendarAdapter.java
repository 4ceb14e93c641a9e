/*
 * Drives a scrolling list whose first row is a month calendar with totals, followed by one row per
 * release item and a closing ad row; a single placeholder row replaces the items when there are
 * none. setItems builds that row order, getItemViewType reads it back, and onCreateViewHolder and
 * onBindViewHolder dispatch each row to its own holder and bind method. The header and item rows
 * read shared state (day, year-month, filter, mode, calendar), so those setters must run before
 * binding. User actions are not handled here but passed to the abstract callbacks, which
 * subclasses implement.
 */
package com.cytavo.bellalert;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import format.DateTitleFormatter;
import app.ui.AppPrefs;
import model.CalendarItem;
import decorator.CalendarStyleDecorator;
import decorator.HighlightDatesDecorator;
import decorator.PlaceholderDecorator;
import decorator.CalendarBaseDecorator;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class AlertCalendarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  /**
   * Backing list, laid out by setItems as header placeholder, then the items or one "nodata"
   * entry, then one "bottomAd" entry; it is cleared and refilled in place, never replaced.
   */
  private List items;
  /**
   * Selected day within yearMonth; the empty string means the whole month is shown, and a
   * non-empty value must parse as an integer when the header binds.
   */
  private String day;
  /**
   * Only mode 0 shows the header banner and the bottom square ad; any other value hides both.
   */
  private int mode;
  /**
   * Activity that receives calendar date and month changes, supplies resources and the ad size,
   * and launches the movie screen.
   */
  private AlertCalendar calendar;
  /**
   * Expected in "yyyy-MM" form, because the header reads the year from characters 0-4 and the
   * month from characters 5-7.
   */
  private String yearMonth;
  /**
   * Either "need" or "noneed"; it picks which header tab looks selected and which empty-row
   * message is shown.
   */
  private String filter = "need";

  AlertCalendarAdapter(List items) {
    this.items = items;
  }

  @Override
  public int getItemViewType(int position) {
    if (position == 0) {
      return 1;
    } else {
      CalendarItem item = (CalendarItem)items.get(position);
      switch (item.day) {
        case "bottomAd":
          return 3;
        case "nodata":
          return 4;
        default:
          return 2;
      }
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    RecyclerView.ViewHolder holder;
    View view;
    switch (viewType) {
      case 1:
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.alert_calendar_view_header, parent, false);
        holder = new CalendarHeaderHolder(view);
        break;
      case 2:
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.alert_calendar_item, parent, false);
        holder = new AlertItemHolder(view);
        break;
      case 3:
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.alert_calendar_list_bottom_ad, parent, false);
        holder = new AdHolder(view);
        break;
      default:
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.alert_calendar_noitem, parent, false);
        holder = new EmptyHolder(view);
    }
    // The row click listener is attached once per holder at creation, not per bind, and reads the
    // position only when clicked.
    attachClickListener(holder);
    return holder;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    switch (holder.getItemViewType()) {
      case 1:
        bindCalendarHeader(holder);
        break;
      case 2:
        bindItem(holder, position);
        break;
      case 3:
        bindAdHolder(holder);
        break;
      case 4:
        bindEmptyMessage(holder);
    }
  }

  /**
   * Rebuilds the whole header on every bind: calendar title format and listeners, the displayed
   * month, the tab styling, the banner, the highlighted dates, the date caption and the price
   * totals. It dereferences yearMonth, day and calendar, so those must be set first.
   */
  private void bindCalendarHeader(RecyclerView.ViewHolder viewHolder) {
    CalendarHeaderHolder holder = (CalendarHeaderHolder) viewHolder;

    DateTitleFormatter titleFormatter = new DateTitleFormatter(new SimpleDateFormat("yyyy年MMMM", Locale.getDefault()));
    holder.calendarView.setTitleFormatter(titleFormatter);
    holder.calendarView.setOnDateChangedListener(calendar);
    holder.calendarView.setOnMonthChangedListener(calendar);

    holder.calendarView.addDecorators(new CalendarBaseDecorator(), new CalendarStyleDecorator(), holder.decorators);

    // set currentDate
    String[] monthParts = yearMonth.split("-");
    CalendarDay currentDay = CalendarDay.from(Integer.parseInt(monthParts[0]), Integer.parseInt(monthParts[1]) - 1, 1);
    holder.calendarView.setCurrentDate(currentDay);

    // set title button action
    holder.titleButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Selection is cleared before the callback so a day picked in the old view does not stay
        // highlighted after the title action.
        holder.calendarView.clearSelection();
        onCalendarTitleClick(view);
      }
    });

    // set purchase tab buttons
    holder.needButton.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.baColorWhite));
    holder.needButton.setBackgroundResource(R.drawable.framed_button_left_selected);
    holder.noNeedButton.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.baColorBlack));
    holder.noNeedButton.setBackgroundResource(R.drawable.framed_button_right);

    if (filter.equals("need")) {
      holder.needButton.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.baColorWhite));
      holder.needButton.setBackgroundResource(R.drawable.framed_button_left_selected);
      holder.noNeedButton.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.baColorBlack));
      holder.noNeedButton.setBackgroundResource(R.drawable.framed_button_right);
      // The tab that is already selected gets no listener, so tapping it cannot trigger a reload
      // of the same filter.
      holder.needButton.setOnClickListener(null);
      holder.noNeedButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // The filter field is switched before the callback, so a rebind triggered by the
          // callback already shows the new tab as selected.
          filter = "noneed";
          holder.calendarView.clearSelection();
          onNoNeedTabClick(view);
        }
      });
      holder.needButton.setOnClickListener(null);
    }

    if (filter.equals("noneed")) {
      holder.needButton.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.baColorBlack));
      holder.needButton.setBackgroundResource(R.drawable.framed_button_left);
      holder.noNeedButton.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.baColorWhite));
      holder.noNeedButton.setBackgroundResource(R.drawable.framed_button_right_selected);
      holder.needButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          filter = "need";
          holder.calendarView.clearSelection();
          onNeedTabClick(view);
        }
      });
      holder.noNeedButton.setOnClickListener(null);
    }

    // display banner ad only in mode 0
    if (mode == 0) {
      // A rebind replaces the previous banner: the old AdView is taken out of the container and
      // destroyed, so views do not pile up and the old one stops working.
      if (holder.calendarAdView != null) {
        holder.adContainer.removeView(holder.calendarAdView);
        holder.calendarAdView.destroy();
      }
      holder.calendarAdView = new AdView(holder.itemView.getContext());
      holder.calendarAdView.setAdUnitId(holder.itemView.getContext().getString(R.string.calendar_banner_ad_unit_id));
      holder.adContainer.addView(holder.calendarAdView);
      loadAd(holder.calendarAdView);
    } else {
      holder.adContainer.setVisibility(View.GONE);
    }

    // get dates with data
    if (day.equals("")) {
      holder.selectedDates = new ArrayList<CalendarDay>();
      for (int i = 0; i < items.size(); i++) {
        CalendarItem ai = (CalendarItem) items.get(i);
        // Marker rows carry no real day and are skipped; each other item's day is appended to
        // yearMonth, giving "yyyy-MM-dd" that splits into three parts, and anything that does not
        // split into three is ignored.
        if (!ai.day.equals("nodata") && !ai.day.equals("bottomAd")) {
          String date = yearMonth + "-" + ai.day;
          String[] dateParts = date.split("-");
          if (dateParts.length == 3) {
            CalendarDay selectedDay = CalendarDay.from(Integer.parseInt(dateParts[0]), Integer.parseInt(dateParts[1]) - 1, Integer.parseInt(dateParts[2]));
            holder.selectedDates.add(selectedDay);
          }
        }
      }
    }
    // Removing all decorators discards the set added above and any left from earlier binds, so
    // after this step the calendar has exactly the base, style, red highlight and placeholder
    // decorators.
    holder.calendarView.removeDecorators();
    holder.calendarView.addDecorators(new CalendarBaseDecorator(), new CalendarStyleDecorator(), new HighlightDatesDecorator(Color.RED, holder.selectedDates), holder.decorators);
    holder.calendarView.invalidateDecorators();

    // set selected date text
    String strSelectedDate;
    if (day.equals("")) {
      // Builds the caption from fixed character ranges of yearMonth, giving year, "年", month and
      // "月"; with a day selected, day "5" is padded to "05" and "日" follows.
      strSelectedDate = yearMonth.substring(0, 4) + "年" + yearMonth.substring(5, 7) + "月";
    } else {
      strSelectedDate = yearMonth.substring(0, 4) + "年" + yearMonth.substring(5, 7) + "月" + padTwoDigits(Integer.parseInt(day)) + "日";
    }
    holder.selectDateText.setText(strSelectedDate);

    // setup totals
    NumberFormat nfNum = NumberFormat.getNumberInstance();
    // Sums prices by purchase status: "0" adds to the planned total, "1" to the bought total,
    // "999" to its own total, and each price whose status is not "999" also adds to the overall
    // total. Prices must be integer strings; null or empty prices are skipped.
    int priceNoNeedTotal = 0;
    int priceTotalYet = 0;
    int priceTotalAlready = 0;
    int priceUnnecessary = 0;
    boolean isUnnecessaryOnly = false;
    for (int i = 0; i < items.size(); i++) {
      CalendarItem ai = (CalendarItem) items.get(i);
      if (ai.price != null && ! ai.price.equals("")) {
        if (ai.purchaseStatus.equals("0")) {
          priceTotalYet += Integer.parseInt(ai.price);
        }
        if (ai.purchaseStatus.equals("1")) {
          priceTotalAlready += Integer.parseInt(ai.price);
        }
        if (ai.purchaseStatus.equals("999")) {
          // Any single priced "999" item turns this flag on. For example, prices 500 with status
          // "0", 300 with "1" and 200 with "999" give totals 500, 300, 800 and 200, and the header
          // then shows only the 200 total.
          isUnnecessaryOnly = true;
          priceUnnecessary += Integer.parseInt(ai.price);
        } else {
          priceNoNeedTotal += Integer.parseInt(ai.price);
        }
      }
    }
    if (isUnnecessaryOnly) {
      holder.yetPriceText.setVisibility(View.GONE);
      holder.alreadyPriceText.setVisibility(View.GONE);
      holder.totalPriceText.setText("合計金額：￥" + nfNum.format(priceUnnecessary));
    } else {
      holder.yetPriceText.setVisibility(View.VISIBLE);
      holder.alreadyPriceText.setVisibility(View.VISIBLE);
      holder.totalPriceText.setText("合計金額：￥" + nfNum.format(priceNoNeedTotal));
      holder.yetPriceText.setText("購入予定：￥" + nfNum.format(priceTotalYet));
      holder.alreadyPriceText.setText("購入済み：￥" + nfNum.format(priceTotalAlready));
    }
  }

  private void bindAdHolder(RecyclerView.ViewHolder viewHolder) {
      AdHolder holder = (AdHolder) viewHolder;
      // The list size counts the header and the bottom-ad row, so fewer than 5 rows means fewer
      // than three real items; the no-data case has 3 rows and never shows the square ad.
      if (mode != 0 || items.size() < 5) {
        holder.squareAdView.setVisibility(View.GONE);
      } else {
      holder.squareAdView.setVisibility(View.VISIBLE);
      AdRequest adRequest = new AdRequest.Builder().build();
      holder.squareAdView.loadAd(adRequest);
      }
  }

  private void bindEmptyMessage(RecyclerView.ViewHolder viewHolder) {
      EmptyHolder holder = (EmptyHolder)viewHolder;
      String message;
      // Any filter other than "need" falls through to the message for items marked as not needed.
      if (filter.equals("need")) {
          message = "この月の発売商品はありません。\nアラートが未登録の場合、コミック、ノベル、映画、または検索からお気に入りのタイトルをアラート登録してください。";
      } else {
          message = "この月の不要に設定された商品はありません。";
      }
      holder.messageText.setText(message);
  }

  /**
   * Binds one release row: background by status, image, title color and text, date and metadata,
   * price, status buttons, title link and the store buttons. Every listener is either set or
   * cleared on each branch, so a recycled holder never keeps an action from the item it showed
   * before.
   */
  private void bindItem(RecyclerView.ViewHolder viewHolder, final int position) {
      final AlertItemHolder holder = (AlertItemHolder) viewHolder;
      final CalendarItem item = (CalendarItem) items.get(position);

      // set background color
      switch (item.purchaseStatus) {
          case "0":
            holder.itemView.setBackgroundColor(holder.itemView.getContext().getResources().getColor(R.color.baColorYet));
            break;
          case "1":
          holder.itemView.setBackgroundColor(holder.itemView.getContext().getResources().getColor(R.color.baColorAlready));
            break;
          case "999":
              holder.itemView.setBackgroundColor(holder.itemView.getContext().getResources().getColor(R.color.baColorUnnecessary));
              break;
          default:
            holder.itemView.setBackgroundColor(holder.itemView.getContext().getResources().getColor(R.color.baColorWhite));
      }

      // set image
      final Handler handler = new Handler();
      // The tag is set before either branch so a download still running for an earlier item sees
      // the new URL and drops its result, even when the new item has no image.
      holder.image.setTag(item.imageUrl);
      if (item.imageUrl.equals("")) {
          holder.image.setImageResource(R.drawable.noimage);
      } else {
          // The image is downloaded on a new thread for each bind, and the result is posted back
          // through a Handler made on the bind thread, so view updates run on the UI thread.
          // A result is applied only if the holder's image is still tagged with this item's URL,
          // so a slow load does not land on a holder that has since been rebound to another item.
          new Thread(new Runnable() {
              @Override
              public void run() {
                  try {
                      InputStream is = new URL(item.imageUrl).openStream();
                      final Drawable image = Drawable.createFromStream(is, "");
                      is.close();
                      handler.post(new Runnable() {
                          @Override
                          public void run() {
                              if (!item.imageUrl.equals(holder.image.getTag())) return;
                              holder.image.setImageDrawable(image);
                              holder.image.invalidate();
                          }
                      });
                  } catch (IOException e) {
                      e.printStackTrace();
                      handler.post(new Runnable() {
                          @Override
                          public void run() {
                              if (!item.imageUrl.equals(holder.image.getTag())) return;
                              holder.image.setImageResource(R.drawable.noimage);
                              holder.image.invalidate();
                          }
                      });
                  }
              }
          }).start();
      }
      holder.image.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
              // The click receives the image URL after AppPrefs.stripImageSizeTags has processed
              // it.
              onImageClick(view, AppPrefs.stripImageSizeTags(item.imageUrl));
          }
      });

      // check if we need to make the title into a link
      if (item.itemUrl.startsWith("BellAlertMovieId_") || item.titleClickable.equals("1")) {
        holder.titleText.setTextColor(androidx.core.content.ContextCompat.getColor(holder.itemView.getContext(), R.color.baColorLink));
      } else {
        if (item.title.startsWith("(予想)")) {
          holder.titleText.setTextColor(androidx.core.content.ContextCompat.getColor(holder.itemView.getContext(), R.color.baColorCalculated));
        } else {
          holder.titleText.setTextColor(androidx.core.content.ContextCompat.getColor(holder.itemView.getContext(), R.color.baColorBlack));
        }
      }

      // Kindle icon for Kindle Store items
      if (item.category.equals("KindleStore")) {
          // Kindle titles get two ideographic spaces in front of them, and the Kindle icon is made
          // visible for them.
          String title = "　　" + item.title;
          if (item.renotify.equals("1")) {
              // Renotified titles go through HTML so only the "(再通知)" marker is drawn in red; the
              // rest of the title is then parsed as HTML as well.
              holder.titleText.setText(toHtml(title.replace("(再通知)", "<font color=#ff3333>(再通知)</font>")));
            } else {
              holder.titleText.setText(title);
            }
          holder.kindleIcon.setVisibility(View.VISIBLE);
        } else {
          if (item.renotify.equals("1")) {
              holder.titleText.setText(toHtml(item.title.replace("(再通知)", "<font color=#ff3333>(再通知)</font>")));
            } else {
              holder.titleText.setText(item.title);
            }
          // INVISIBLE rather than GONE keeps the icon's space in the layout for rows without it.
          holder.kindleIcon.setVisibility(View.INVISIBLE);
        }

      // Other metadata for item display
      String date = item.day + "日";
      holder.dateText.setText(date);
      // The label is set only for Books, KindleStore, DVD, Music and VideoGames, each with its own
      // caption; the publisher line is shown only for book categories, with "-" when empty.
      if (item.category.equals("Books") || item.category.equals("KindleStore")) holder.additionLabel.setText("著者:");
      if (item.category.equals("DVD")) holder.additionLabel.setText("監督:");
      if (item.category.equals("Music")) holder.additionLabel.setText("アーティスト:");
      if (item.category.equals("VideoGames")) holder.additionLabel.setText("対応機種:");
      holder.addition.setText(item.addition);
      if (item.category.equals("Books") || item.category.equals("KindleStore")) {
        holder.publisherLabel.setVisibility(View.VISIBLE);
        holder.publisher.setVisibility(View.VISIBLE);
        if (item.publisher.equals("")) {
            holder.publisher.setText("-");
          } else {
            holder.publisher.setText(item.publisher);
          }
      } else {
        holder.publisherLabel.setVisibility(View.GONE);
        holder.publisher.setVisibility(View.GONE);
      }
      // A non-empty price must be an integer string, or Integer.parseInt throws; empty shows "-".
      // A price of 1200 is shown as "￥" followed by 1200 with the locale's grouping, which is
      // 1,200 in many locales.
      String price = "-";
      if (! item.price.equals("")) {
        int itemPrice = Integer.parseInt(item.price);
        NumberFormat nfNum = NumberFormat.getNumberInstance();
        price = "￥" + nfNum.format(itemPrice);
      }
      holder.priceText.setText(price);

      // setup buttons
      switch (item.purchaseStatus) {
          case "0":
          holder.purchaseButtons.setVisibility(View.VISIBLE);
          holder.toYetButton.setVisibility(View.GONE);
          holder.toYetButton.setOnClickListener(null);

          holder.toAlreadyButton.setVisibility(View.VISIBLE);
          holder.toAlreadyButton.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                onStatusClick(holder.itemView, "1", item.productId, holder.getAdapterPosition());
              }
          });

          holder.toUnnecessaryButton.setVisibility(View.VISIBLE);
          holder.toUnnecessaryButton.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                onStatusClick(holder.itemView, "999", item.productId, holder.getAdapterPosition());
              }
          });
          break;
          case "1":
          holder.purchaseButtons.setVisibility(View.VISIBLE);
          holder.toAlreadyButton.setVisibility(View.GONE);
          holder.toAlreadyButton.setOnClickListener(null);

          holder.toYetButton.setVisibility(View.VISIBLE);
          holder.toYetButton.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                onStatusClick(holder.itemView, "0", item.productId, holder.getAdapterPosition());
              }
          });

          holder.toUnnecessaryButton.setVisibility(View.VISIBLE);
          holder.toUnnecessaryButton.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                onStatusClick(holder.itemView, "999", item.productId, holder.getAdapterPosition());
              }
            });
          break;
          case "999":
          holder.purchaseButtons.setVisibility(View.VISIBLE);
          holder.toUnnecessaryButton.setVisibility(View.GONE);
          holder.toUnnecessaryButton.setOnClickListener(null);

          holder.toYetButton.setVisibility(View.VISIBLE);
          holder.toYetButton.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                onStatusClick(holder.itemView, "0", item.productId, holder.getAdapterPosition());
              }
          });

          holder.toAlreadyButton.setVisibility(View.VISIBLE);
          holder.toAlreadyButton.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                onStatusClick(holder.itemView, "1", item.productId, holder.getAdapterPosition());
              }
          });
          break;
          default:
          // Unknown statuses hide the whole button group and clear all three listeners.
          holder.purchaseButtons.setVisibility(View.GONE);
          holder.toYetButton.setOnClickListener(null);
          holder.toAlreadyButton.setOnClickListener(null);
          holder.toUnnecessaryButton.setOnClickListener(null);
      }

      // setup title link
      holder.titleText.setOnClickListener(null);
      // Items whose itemUrl starts with "BellAlertMovieId_" are movies: the store button is
      // hidden, and a title tap opens MovieLanding with the rest of the string as "id" and the
      // title as "title".
      if (item.itemUrl.startsWith("BellAlertMovieId_")) {
          holder.amazonButton.setVisibility(View.INVISIBLE);
          holder.amazonButton.setOnClickListener(null);
          holder.titleText.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                Intent intent = null;
                intent = new Intent(calendar, MovieLanding.class);
                intent.putExtra("id", item.itemUrl.replace("BellAlertMovieId_", ""));
                intent.putExtra("title", item.title);
                calendar.startActivity(intent);
              }
          });
        } else {
          if (item.titleClickable.equals("1")) {
            holder.titleText.setTextColor(androidx.core.content.ContextCompat.getColor(holder.itemView.getContext(), R.color.baColorLink));
            holder.titleText.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                onTitleClick(view, item.productId);
              }
            });
          }

          // An empty itemUrl hides the store button but keeps its space; otherwise a tap passes
          // that URL, the product id and the category to onStoreLinkClick.
          if (item.itemUrl.equals("")) {
              holder.amazonButton.setVisibility(View.INVISIBLE);
              holder.amazonButton.setOnClickListener(null);
          } else {
              holder.amazonButton.setVisibility(View.VISIBLE);
              holder.amazonButton.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View view) {
                    onStoreLinkClick(view, item.productId, item.category, item.itemUrl, holder.getAdapterPosition());
                  }
              });
          }
      }

      // setup Rakuten button
      if (item.rakutenUrl.equals("")) {
          holder.rakutenButton.setVisibility(View.INVISIBLE);
          holder.rakutenButton.setOnClickListener(null);
      } else {
          holder.rakutenButton.setVisibility(View.VISIBLE);
          holder.rakutenButton.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                onStoreLinkClick(view, item.productId, item.category, item.rakutenUrl, holder.getAdapterPosition());
              }
          });
      }
  }

  private void attachClickListener(RecyclerView.ViewHolder holder) {
    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The position is looked up when the row is clicked, not when it was bound, so it stays
        // right after removals or inserts; it can be RecyclerView.NO_POSITION while the layout is
        // pending.
        int position = holder.getAdapterPosition();
        onItemClick(view, position, false);
      }
    });
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  /**
   * Rebuilds the list in place as header placeholder, then the given items or one "nodata" entry,
   * then the "bottomAd" marker. Input of three items gives five rows; empty input gives three.
   * getItemViewType and bindAdHolder both depend on this layout.
   */
  void setItems(ArrayList itms) {
      items.clear();
      CalendarItem item = new CalendarItem();
      items.add(item);
      if (itms.size() == 0) {
        CalendarItem nodata = new CalendarItem();
        nodata.day = "nodata";
        items.add(nodata);
      } else {
        items.addAll(itms);
      }
      item = new CalendarItem();
      item.day = "bottomAd";
      items.add(item);
      notifyDataSetChanged();
  }

  /**
   * The row click is the only callback with an empty default; subclasses must implement every
   * other one.
   */
  protected void onItemClick(View view, int position, boolean fav) {
  }
  protected abstract void onStatusClick(View view, String status, String productId, int position);
  protected abstract void onStoreLinkClick(View view, String productId, String category, String link, int position);
  protected abstract void onTitleClick(View view, String productId);
  protected abstract void onImageClick(View view, String link);
  protected abstract void onNeedTabClick(View view);
  protected abstract void onNoNeedTabClick(View view);
  protected abstract void onCalendarTitleClick(View view);

  /**
   * A position at or past the list size is ignored. Only that row is announced as removed, so the
   * header's totals stay as they were until the header is bound again.
   */
  void removeItem(int position) {
      if (items.size() > position) {
        items.remove(position);
        notifyItemRemoved(position);
      }
  }

  public void setCalendar(AlertCalendar calendar) {
      this.calendar = calendar;
  }

  void setFilter(String filter) {
      this.filter = filter;
  }

  public void setDay(String day) {
      this.day = day;
  }

  void setYearMonth(String yearMonth) {
      this.yearMonth = yearMonth;
  }

  public void setMode(int mode) {
      this.mode = mode;
  }

  /**
   * A flags value of 0 is Html's legacy parsing mode; this two-argument fromHtml exists only from
   * API level 24.
   */
  public static Spanned toHtml(String html) {
    return Html.fromHtml(html, 0);
  }

  /**
   * Replaces the global test-device configuration on every call, then sizes the banner to the
   * calendar activity's ad size and starts loading it. The size must be set before loadAd.
   */
  private void loadAd(AdView adView) {
    List<String> testDeviceIds = new ArrayList<>();
    String deviceId = "YOUR_TEST_DEVICE_ID";
    testDeviceIds.add(deviceId);
    deviceId = this.calendar.getResources().getString(R.string.ad_test_device_id);
    testDeviceIds.add(deviceId);
    RequestConfiguration requestConfiguration
        = new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
    MobileAds.setRequestConfiguration(requestConfiguration);

    AdRequest adRequest = new AdRequest.Builder().build();
    AdSize adSize = calendar.getAdSize();
    float density = calendar.getResources().getDisplayMetrics().density;

    adView.setAdSize(adSize);
    adView.loadAd(adRequest);
  }

  /**
   * Prefixes a zero and keeps the last two characters: 7 becomes "07", and 12 becomes "012" and
   * then "12". Numbers above 99 are cut to their last two digits.
   */
  private String padTwoDigits(int number) {
    String paddedNumberString = "0" + number;
    int len = paddedNumberString.length();
    paddedNumberString = paddedNumberString.substring(len - 2);
    return paddedNumberString;
  }

  /**
   * Keeps the views of one release row, looked up once at creation so binds do not search the
   * layout again.
   */
  public class AlertItemHolder extends RecyclerView.ViewHolder {
    TextView dateText;
    ImageView kindleIcon;
    RelativeLayout itemLayout;
    ImageView image;
    TextView titleText;
    TextView additionLabel;
    TextView addition;
    TextView publisherLabel;
    TextView publisher;
    TextView priceText;
    RelativeLayout purchaseButtons;
    Button toAlreadyButton;
    Button toYetButton;
    Button toUnnecessaryButton;
    Button amazonButton;
    Button rakutenButton;

    private AlertItemHolder(View view) {
          super(view);
          dateText = (TextView) view.findViewById(R.id.date);
          kindleIcon = (ImageView) view.findViewById(R.id.kindleIcon);
          itemLayout = (RelativeLayout) view.findViewById(R.id.itemLayout);
          image = (ImageView) view.findViewById(R.id.img);
          titleText = (TextView) view.findViewById(R.id.title);
          additionLabel = (TextView) view.findViewById(R.id.additionLabel);
          addition = (TextView) view.findViewById(R.id.addition);
          publisherLabel = (TextView) view.findViewById(R.id.publisherLabel);
          publisher = (TextView) view.findViewById(R.id.publisher);
          priceText = (TextView) view.findViewById(R.id.price);
          purchaseButtons = (RelativeLayout) view.findViewById(R.id.purchaseButtons);
          toAlreadyButton = (Button) view.findViewById(R.id.toAlready);
          toYetButton = (Button) view.findViewById(R.id.toYet);
          toUnnecessaryButton = (Button) view.findViewById(R.id.toUnnecessary);
          amazonButton = (Button) view.findViewById(R.id.amazon);
          rakutenButton = (Button) view.findViewById(R.id.rakuten);
      }
    }

  /**
   * Holds the header views plus state that lasts across binds of this holder: the current banner,
   * the highlighted dates, and the placeholder decorator added last on each bind.
   */
  public class CalendarHeaderHolder extends RecyclerView.ViewHolder {
      MaterialCalendarView calendarView;
      FrameLayout adContainer;
      AdView calendarAdView;
      TextView totalPriceText;
      TextView yetPriceText;
      TextView alreadyPriceText;
      TextView selectDateText;
      Button needButton;
      Button noNeedButton;
      Button titleButton;
      /**
       * Kept on the holder, not in the adapter, so a bind for a single selected day can reuse the
       * dates found during the last whole-month bind.
       */
      ArrayList selectedDates = new ArrayList<CalendarDay>();
      PlaceholderDecorator decorators = new PlaceholderDecorator();

      private CalendarHeaderHolder(View view) {
          super(view);
          calendarView = (MaterialCalendarView) view.findViewById(R.id.calendarView);
          adContainer = (FrameLayout) view.findViewById(R.id.calendarBannerAdViewContainer);
          totalPriceText = (TextView) view.findViewById(R.id.totalPrice);
          yetPriceText = (TextView) view.findViewById(R.id.yetPrice);
          alreadyPriceText = (TextView) view.findViewById(R.id.alreadyPrice);
          selectDateText = (TextView) view.findViewById(R.id.selectDate);
          needButton = (Button) view.findViewById(R.id.purchaseNeed);
          noNeedButton = (Button) view.findViewById(R.id.purchaseNoNeed);
          titleButton = (Button) view.findViewById(R.id.calendarTitleButton);
      }
    }

  /**
   * Row for the square ad shown after the items; bindAdHolder decides whether it is visible and
   * loads it.
   */
  public class AdHolder extends RecyclerView.ViewHolder {
      LinearLayout layout;
      AdView squareAdView;

      private AdHolder(View view) {
          super(view);
          layout = (LinearLayout) view.findViewById(R.id.layout);
          squareAdView = (AdView) view.findViewById(R.id.calendarSquareAdView);
      }
    }

  /**
   * Row shown when there are no items; its message depends on the current filter.
   */
  public class EmptyHolder extends RecyclerView.ViewHolder {
      LinearLayout layout;
      TextView messageText;

      private EmptyHolder(View view) {
          super(view);
          layout = (LinearLayout) view.findViewById(R.id.layout);
          messageText = (TextView) view.findViewById(R.id.message);
      }
    }
  }
