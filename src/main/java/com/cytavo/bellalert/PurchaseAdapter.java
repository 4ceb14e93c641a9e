/*
 * Feeds a RecyclerView that lists purchase items below a fixed stack of marker rows: a head
 * spacer, a tab bar, a control bar and a table header, then the items, then a footer or a foot
 * spacer. setItems builds that sequence in the shared items list, getItemViewType turns each row's
 * type string into a view type, and onCreateViewHolder and onBindViewHolder send each view type to
 * one holder class and one bind helper. The mode, filter, sort and keyword fields, set through the
 * setters, decide what the marker rows show, so they must be set before any row binds. Buttons do
 * not act here; they report through the abstract callbacks or onItemAction, while moveItem
 * rewrites an item's status and tells a PurchaseAlertStore which list it left.
 */
package com.cytavo.bellalert;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import model.PurchaseItem;

/**
 * Subclasses supply the reactions to taps; this class only renders rows and turns taps into
 * callback calls with action strings and status codes.
 */
public abstract class PurchaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  /**
   * Used as the Context for the keyword dialog and for the input method lookups, so
   * setPurchaseMain must run before the search keyword field is tapped.
   */
  private PurchaseMain purchaseMain;
  /**
   * The screen the marker rows render for; the code tests "yet", "already", "unnecessary" and
   * "search". It is read with equals and switch, so it must be non-null before any marker or item
   * row binds.
   */
  private String mode;
  private String keyword;
  /**
   * Compared with "sale_asc" and "sale_desc" in bindHeader outside search mode; any other value
   * counts as the third sort option. Must be non-null before the header binds.
   */
  private String sortKey;
  private String sortDirection;
  /**
   * Picks one of the three filter radios in bindTab: "all", "selling_yet" or "selling". Any other
   * value leaves the radios as they were; null makes the switch throw.
   */
  private String filter;
  /**
   * Status code for the search form: "0", "1" or "999" check the matching radio, and any other
   * non-null value checks the all radio.
   */
  private String statusFilter;
  /**
   * Number of real items from the last setItems call, not counting marker rows; shown in the
   * header text.
   */
  private int itemCount;
  /**
   * The same list object given to the constructor, not a copy, so setItems and clearItems change
   * the caller's list too. Every element is cast to PurchaseItem when read.
   */
  private List items;

  /**
   * Called by the search button with the keyword text, a status code ("" for all, else "0", "1" or
   * "999") and "asc" or "desc".
   */
  abstract protected void onSearch(String keyword, String statusFilter,String sortDirection);
  /**
   * Called with the current keyword text when the keyword field loses focus, and also when Enter
   * is pressed in the keyword dialog.
   */
  abstract protected void onKeywordFocusLost(View view, String Keyword);
  /**
   * Called by a control-bar button with the destination "yet", "already" or "unnecessary" for a
   * bulk move.
   */
  abstract protected void onMoveAll(String status);
  /**
   * Called by an item row's two move buttons with the row view, its position at click time, the
   * destination status word, the item id and "left" or "right".
   */
  abstract protected void onMoveItem(View view, int position, String status, String itemId, String direction);
  abstract protected void onFilterChanged(String filter);
  abstract protected void onSortChanged(String sort);
  abstract protected void onStatusChanged(String status);
  /**
   * Empty by default. Receives "sortSaleAsc", "sortSaleDesc", "sortChangeDesc", "tabYet",
   * "tabAlready", "tabUnnecessary", "tabSearch", "selectAll", "deselectAll", or "" for a tap on a
   * whole item row.
   */
  protected void onItemAction(View view, int position, String action) { }
  /**
   * Receives whichever link URL the pressed row button holds, itemUrl or itemRurl, with the row's
   * position at click time and its item id.
   */
  protected abstract void onOpenLink(int position, String amazon_url, String itemId);

  PurchaseAdapter(List purchaseItems) {
    items = purchaseItems;
  }

  /**
   * Joins the itemId of every row whose selected flag is "1" with commas, in list order.
   */
  String getSelectedIds() {
    ArrayList<String> checkedIds = new ArrayList<String>();
    for(int i = 0; i < items.size(); i++) {
      PurchaseItem item = (PurchaseItem) items.get(i);
      // Any selected value other than "1" counts as unselected; a null selected makes equals
      // throw.
      if(item.selected.equals("1")){
        checkedIds.add(item.itemId);
      }
    }

    StringBuilder strBuff = new StringBuilder();
    for(String id : checkedIds) {
      strBuff.append(id).append(",");
    }
    // No selection gives "" here, which also keeps the trim below from running on an empty buffer.
    if(strBuff.length() == 0) return "";
    // Drops the trailing comma; for ids "a" and "b" the buffer is "a,b," and the result is "a,b".
    return strBuff.substring(0, strBuff.length()-1);
  }

  /**
   * Rewrites the item at position to the destination list, then tells the store which list it came
   * from. The adapter is not notified, so the row redraws only when some later call notifies it.
   */
  void moveItem(int position, String destMode, PurchaseAlertStore store) {
    PurchaseItem item = (PurchaseItem) items.get(position);
    // Saved before the switch below overwrites status, because the store call picks its method
    // from the old status.
    String currentState = item.status;

    // Each destination sets a matching status code and type: yet is "0", already is "1",
    // unnecessary is "999". An unknown destMode leaves the item unchanged, but the store call
    // below still runs with it.
    switch (destMode) {
      case "yet":
        item.status = "0";
        item.type = "yet";
        break;
      case "already":
        item.status = "1";
        item.type = "already";
        break;
      case "unnecessary":
        item.status = "999";
        item.type = "unnecessary";
        break;
      default:
        break;
    }
    // Puts the same object back at its position; the row's view type now follows the new type.
    items.set(position, item);

    // Example: status "1" moved to "yet" becomes "0" and calls moveFromAlready(itemId, "yet"). An
    // old status outside the three codes makes no store call.
    switch (currentState) {
      case "0":
        store.moveFromYet(item.itemId, destMode);
        break;
      case "1":
        store.moveFromAlready(item.itemId, destMode);
        break;
      case "999":
        store.moveFromUnnecessary(item.itemId, destMode);
        break;
      default:
        break;
    }
  }

  /**
   * Adds the price of every row in items, parsed as a decimal int; empty prices are skipped, a
   * non-numeric price throws NumberFormatException, and the int total wraps past
   * Integer.MAX_VALUE.
   */
  private int sumAllPrice() {
    int sum = 0;
    Iterator it = items.iterator();
    while (it.hasNext()) {
      PurchaseItem item = (PurchaseItem) it.next();
      if(!item.price.equals("")) sum = sum + Integer.parseInt(item.price);
    }
    return sum;
  }

  /**
   * Same as sumAllPrice but only for status "0" rows.
   */
  private int sumYetPrice() {
    int sum = 0;
    Iterator it = items.iterator();
    while (it.hasNext()) {
      PurchaseItem item = (PurchaseItem) it.next();
      if(!item.price.equals("") && item.status.equals("0")) sum = sum + Integer.parseInt(item.price);
    }
    return sum;
  }

  /**
   * Same as sumAllPrice but only for status "1" rows; "999" rows count only in the overall total.
   */
  private int sumAlreadyPrice() {
    int sum = 0;
    Iterator it = items.iterator();
    while (it.hasNext()) {
      PurchaseItem item = (PurchaseItem) it.next();
      if(!item.price.equals("") && item.status.equals("1")) sum = sum + Integer.parseInt(item.price);
    }
    return sum;
  }        

  /**
   * Replaces all rows: records the real item count, then refills items with the marker rows, the
   * given items and one closing row, and redraws everything.
   */
  void setItems(ArrayList purchaseItems, String mode) {
    // Taken from the argument before items is cleared, so it excludes the marker rows and closing
    // row added below.
    itemCount = purchaseItems.size();
    // The four marker rows are added in this order, which is the order they appear at the top of
    // the list.
    items.clear();
    PurchaseItem spacer = new PurchaseItem("headSpacer");
    items.add(spacer);
    PurchaseItem scrollTabItem = new PurchaseItem("tab");
    items.add(scrollTabItem);
    PurchaseItem scrollControlItem = new PurchaseItem("control");
    items.add(scrollControlItem);
    PurchaseItem scrollHeaderItem = new PurchaseItem("tableHeader");
    items.add(scrollHeaderItem);
    items.addAll(purchaseItems);
    // 説明文を出すのは購入予定・不要タブと、検索結果が0件のときだけ
    if(mode.equals("yet") || mode.equals("unnecessary") || (mode.equals("result") && purchaseItems.size() == 0)) {
      // The passed mode decides this, not the mode field; an empty "result" list gets the footer
      // while a non-empty one does not.
      PurchaseItem footer = new PurchaseItem("footer");
      items.add(footer);
    }else{
      // Every other case, such as "already" or a non-empty "result", ends with a row labeled
      // footSpacer, which getItemViewType maps to 9 and the spacer holder draws.
      PurchaseItem footSpacer = new PurchaseItem("footSpacer");
      items.add(footSpacer);
    }
    // One full refresh, since every position may have changed.
    notifyDataSetChanged();
  }

  /**
   * The RecyclerView is not notified, so it keeps showing its old rows until a later notify such
   * as the one in setItems.
   */
  void clearItems() {
    items.clear();
  }

  public void setPurchaseMain(PurchaseMain main) {
    purchaseMain = main;
  }

  void setFilter(String status) {
    filter = status;
  }

  void setSortKey(String order) {
    sortKey = order;
  }

  void setKeyword(String key) {
    keyword = key;
  }

  void setSortDirection(String direction) {
    sortDirection = direction;
  }

  void setStatusFilter(String statusFilter) {
    this.statusFilter = statusFilter;
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  /**
   * Writes state, such as "1" or "0", into the selected flag of each row whose itemId is
   * non-empty; no notify is sent, so the caller must refresh the view.
   */
  void setSelectedState(String state) {
    for (Object item1 : items) {
      PurchaseItem item = (PurchaseItem) item1;
      if (!item.itemId.equals("")) item.selected = state;
    }
  }

  @Override
  public int getItemViewType(int position) {
    // Each row's type string picks its view type: 1 to 3 are the marker rows, 4 to 6 are item rows
    // by status, 7 is the footer and 9 the foot spacer.
    PurchaseItem item = (PurchaseItem) items.get(position);

    switch (item.type) {
      case "tab": return 1;
      case "control": return 2;
      case "tableHeader": return 3;
      case "yet": return 4;
      case "already": return 5;
      case "unnecessary": return 6;
      case "footer": return 7;
      case "footSpacer": return 9;
    }
    // Any type not listed yields 0, which both onCreateViewHolder and onBindViewHolder treat as a
    // spacer.
    return 0;
  }

  public void setMode(String search) {
    mode = search;
  }

  /**
   * Fills the totals row and, outside search, the sort buttons; the current sort is grayed and
   * only the other buttons get new listeners.
   */
  private void bindHeader(RecyclerView.ViewHolder holder, int position) {
    HeaderViewHolder vh = (HeaderViewHolder) holder;
    NumberFormat formatter = NumberFormat.getNumberInstance();
    // The total uses the default locale's number grouping; in an English or Japanese locale 12345
    // becomes ￥12,345.
    String totalAmount = "￥" + formatter.format(sumAllPrice());
    vh.totalText.setText(itemCount + "個の商品 合計金額:" + totalAmount);
    // Search results mix statuses, so the split totals for yet and already are shown and the sort
    // controls are hidden.
    if(mode.equals("search")){
      vh.sortLayout.setVisibility(View.GONE);
      vh.yetText.setVisibility(View.VISIBLE);
      vh.alreadyText.setVisibility(View.VISIBLE);
      String yetAmount = "￥" + formatter.format(sumYetPrice());
      vh.yetText.setText("購入予定金額:" + yetAmount);
      String alreadyAmount = "￥" + formatter.format(sumAlreadyPrice());
      vh.alreadyText.setText("購入済み金額:" + alreadyAmount);

    }else{
      vh.sortLayout.setVisibility(View.VISIBLE);
      vh.yetText.setVisibility(View.GONE);
      vh.alreadyText.setVisibility(View.GONE);
      // The yet tab offers only the two sale-date sorts, so the third button is hidden.
      if(mode.equals("yet")) {
        vh.sortChangeDescButton.setVisibility(View.GONE);
        // The grayed button gets no listener in this bind; a holder reused from an earlier bind
        // may still carry the listener set then.
        if (sortKey.equals("sale_asc")) {
          vh.sortSaleAscButton.setTextColor(vh.itemView.getContext().getResources().getColor(R.color.baColorDisabled));
          vh.sortSaleDescButton.setTextColor(vh.itemView.getContext().getResources().getColor(R.color.baColorLink));
          vh.sortSaleDescButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              onItemAction(view, position, "sortSaleDesc");
            }
          });
        } else {
          vh.sortSaleAscButton.setTextColor(vh.itemView.getContext().getResources().getColor(R.color.baColorLink));
          vh.sortSaleDescButton.setTextColor(vh.itemView.getContext().getResources().getColor(R.color.baColorDisabled));
          vh.sortSaleAscButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              onItemAction(view, position, "sortSaleAsc");
            }
          });
        }

      }else{
        // The other tabs show all three sort buttons, and the two that are not current get
        // listeners.
        vh.sortChangeDescButton.setVisibility(View.VISIBLE);
        if (sortKey.equals("sale_asc")) {
          vh.sortSaleAscButton.setTextColor(vh.itemView.getContext().getResources().getColor(R.color.baColorDisabled));
          vh.sortSaleDescButton.setTextColor(vh.itemView.getContext().getResources().getColor(R.color.baColorLink));
          vh.sortChangeDescButton.setTextColor(vh.itemView.getContext().getResources().getColor(R.color.baColorLink));
          vh.sortSaleDescButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              onItemAction(view, position, "sortSaleDesc");
            }
          });
          vh.sortChangeDescButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              onItemAction(view, position, "sortChangeDesc");
            }
          });

        } else if (sortKey.equals("sale_desc")) {
          vh.sortSaleAscButton.setTextColor(vh.itemView.getContext().getResources().getColor(R.color.baColorLink));
          vh.sortSaleDescButton.setTextColor(vh.itemView.getContext().getResources().getColor(R.color.baColorDisabled));
          vh.sortChangeDescButton.setTextColor(vh.itemView.getContext().getResources().getColor(R.color.baColorLink));
          vh.sortSaleAscButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              onItemAction(view, position, "sortSaleAsc");
            }
          });
          vh.sortChangeDescButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              onItemAction(view, position, "sortChangeDesc");
            }
          });
        } else {
          // Reached for any sortKey other than "sale_asc" or "sale_desc", which marks the third
          // button as current.
          vh.sortSaleAscButton.setTextColor(vh.itemView.getContext().getResources().getColor(R.color.baColorLink));
          vh.sortSaleDescButton.setTextColor(vh.itemView.getContext().getResources().getColor(R.color.baColorLink));
          vh.sortChangeDescButton.setTextColor(vh.itemView.getContext().getResources().getColor(R.color.baColorDisabled));
          vh.sortSaleAscButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              onItemAction(view, position, "sortSaleAsc");
            }
          });
          vh.sortSaleDescButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              onItemAction(view, position, "sortSaleDesc");
            }
          });
        }
      }
    }
  }

  /**
   * Restores the filter radios, colors the tab bar for the mode, wires the links to the other
   * tabs, and in search mode fills and wires the search form.
   */
  private void bindTab(RecyclerView.ViewHolder holder, int position) {
    final TabViewHolder vh = (TabViewHolder) holder;
    // State is restored before this bind attaches its radio listeners, so on a freshly created
    // holder restoring it fires no callbacks.
    switch (filter) {
      case "all": vh.filterAll.setChecked(true); break;
      case "selling_yet": vh.filterSellingYet.setChecked(true); break;
      case "selling": vh.filterSelling.setChecked(true); break;
    }
    // Each tab wires only the links to the other three destinations; the link for the current tab
    // gets no listener here.
    switch (mode) {
      case "yet":
        vh.tab.setBackgroundColor(vh.itemView.getContext().getResources().getColor(R.color.baColorYet));
        vh.alreadyLink.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            onItemAction(view, position, "tabAlready");
          }
        });
        vh.unnecessaryLink.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            onItemAction(view, position, "tabUnnecessary");
          }
        });
        vh.searchLink.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            onItemAction(view, position, "tabSearch");
          }
        });
        break;
      case "already":
        vh.tab.setBackgroundColor(vh.itemView.getContext().getResources().getColor(R.color.baColorAlready));
        vh.yetLink.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            onItemAction(view, position, "tabYet");
          }
        });
        vh.unnecessaryLink.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            onItemAction(view, position, "tabUnnecessary");
          }
        });
        vh.searchLink.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            onItemAction(view, position, "tabSearch");
          }
        });

        break;
      case "unnecessary":
        vh.tab.setBackgroundColor(vh.itemView.getContext().getResources().getColor(R.color.baColorUnnecessary));
        vh.yetLink.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            onItemAction(view, position, "tabYet");
          }
        });
        vh.alreadyLink.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            onItemAction(view, position, "tabAlready");
          }
        });
        vh.searchLink.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            onItemAction(view, position, "tabSearch");
          }
        });
        break;
      case "search":
        vh.tab.setBackgroundColor(vh.itemView.getContext().getResources().getColor(R.color.baColorPurchaseSetting));
        vh.yetLink.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            onItemAction(view, position, "tabYet");
          }
        });
        vh.alreadyLink.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            onItemAction(view, position, "tabAlready");
          }
        });
        vh.unnecessaryLink.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            onItemAction(view, position, "tabUnnecessary");
          }
        });
        break;
    }
    // Search mode swaps the filter radios for the search form and fills it from the keyword,
    // statusFilter and sortDirection fields.
    if(mode.equals("search")) {
      vh.filterGroup.setVisibility(View.GONE);
      vh.searchForm.setVisibility(View.VISIBLE);
      vh.keywordInput.setText(keyword);
      switch (statusFilter) {
        case "0" : vh.statusYet.setChecked(true);break;
        case "1" : vh.statusAlready.setChecked(true);break;
        case "999" : vh.statusUnnecessary.setChecked(true);break;
        default : vh.statusAll.setChecked(true);break;
      }
      // Any sortDirection other than "asc" checks desc; a null value makes equals throw.
      if(sortDirection.equals("asc")) {
        vh.sortAscButton.setChecked(true);
      }else{
        vh.sortDescButton.setChecked(true);
      }
      // Reports the field's text only on losing focus, not on gaining it.
      vh.keywordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
          if(!b) {
            onKeywordFocusLost(view, vh.keywordInput.getText().toString());
          }
        }
      });
      // A tap opens a dialog holding a copy of the keyword; the field is updated only when Enter
      // is pressed there, and cancel only logs.
      vh.keywordInput.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Built with purchaseMain as its Context, so setPurchaseMain must have run before this
          // tap.
          final EditText dialogText = new EditText(purchaseMain);
          dialogText.setInputType(InputType.TYPE_CLASS_TEXT);
          dialogText.setText(vh.keywordInput.getText());

          // The builder and dialog are kept on the holder so the key listener below can dismiss
          // the dialog it belongs to; each tap replaces them.
          vh.dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(purchaseMain);
          vh.dialogBuilder.setTitle("キーワードを入力してください");
          vh.dialogBuilder.setView(dialogText);
          vh.dialogBuilder.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
              Log.d("dbg", "dialog canceled");
            }
          });

          vh.dialog = vh.dialogBuilder.create();
          // The keyboard is requested once the dialog is showing, not before show() is called.
          vh.dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
              InputMethodManager mgr = (InputMethodManager)purchaseMain.getSystemService(Context.INPUT_METHOD_SERVICE);
              mgr.showSoftInput(dialogText, 0);
            }
          });
          vh.dialog.show();
          // On Enter key-down: hide the keyboard, copy the text back, report it through
          // onKeywordFocusLost, close the dialog, and consume the key. Other keys and key-up
          // return false so normal typing still works.
          dialogText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
              if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                  case KeyEvent.KEYCODE_ENTER:
                    InputMethodManager inputMethodManager = (InputMethodManager) purchaseMain.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    vh.keywordInput.setText(dialogText.getText());
                    onKeywordFocusLost(vh.keywordInput, vh.keywordInput.getText().toString());
                    vh.dialog.dismiss();
                    return true;
                  default:
                    break;
                }
              }
              return false;
            }
          });
        }
      });
      // Reads the radio states at click time rather than the fields; for example the unnecessary
      // radio with asc checked sends statusFilter "999" and "asc".
      vh.searchButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Stays "" when the all radio is checked, meaning no status filter.
          String statusFilter = "";
          if(vh.statusYet.isChecked()) statusFilter = "0";
          if(vh.statusAlready.isChecked()) statusFilter = "1";
          if(vh.statusUnnecessary.isChecked()) statusFilter = "999";
          String direction = "";
          if(vh.sortAscButton.isChecked()) {
            direction = "asc";
          }else{
            direction = "desc";
          }
          onSearch(vh.keywordInput.getText().toString(),statusFilter,direction);
        }
      });
    }else{
      vh.filterGroup.setVisibility(View.VISIBLE);
      vh.searchForm.setVisibility(View.GONE);
    }

    // Attached in every mode, even when the filter group is hidden in search mode.
    vh.filterGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(RadioGroup group, int checkedId) {
        if(checkedId == vh.filterAll.getId()) {
          onFilterChanged("all");
        }else if(checkedId == vh.filterSellingYet.getId()) {
          onFilterChanged("selling_yet");
        }else if(checkedId == vh.filterSelling.getId()) {
          onFilterChanged("selling");
        }
      }
    });

    // The all radio reports "", the others their status codes.
    vh.searchStatusGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(RadioGroup group, int checkedId) {
        if(checkedId == vh.statusAll.getId()) {
          onStatusChanged("");
        }else if(checkedId == vh.statusYet.getId()) {
          onStatusChanged("0");
        }else if(checkedId == vh.statusAlready.getId()) {
          onStatusChanged("1");
        }else if(checkedId == vh.statusUnnecessary.getId()) {
          onStatusChanged("999");
        }
      }
    });

    // Reports "asc" or "desc" as soon as the sort radio changes, separate from the search button.
    vh.sortGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(RadioGroup group, int checkedId) {
        if(checkedId == vh.sortAscButton.getId()) {
          onSortChanged("asc");
        }else if(checkedId == vh.sortDescButton.getId()) {
          onSortChanged("desc");
        }
      }
    });
  }

  /**
   * Wires select and deselect for every mode, and shows the bulk-move buttons that lead away from
   * the current tab.
   */
  private void bindControl(RecyclerView.ViewHolder holder, int position) {
    ControlViewHolder vh = (ControlViewHolder) holder;
    vh.selectAllButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        onItemAction(view, position, "selectAll");
      }
    });
    vh.deselectAllButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        onItemAction(view, position, "deselectAll");
      }
    });
    // All three are made visible first because a reused holder may have hidden one in an earlier
    // bind.
    vh.moveAllToYetButton.setVisibility(View.VISIBLE);
    vh.moveAllToAlreadyButton.setVisibility(View.VISIBLE);
    vh.moveAllToUnnecessaryButton.setVisibility(View.VISIBLE);
    // Each tab hides the button for its own list; in "already" only the yet and unnecessary
    // buttons remain.
    if(mode.equals("yet")) {
      vh.moveAllToYetButton.setVisibility(View.GONE);
      vh.moveAllToAlreadyButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          onMoveAll("already");
        }
      });
      vh.moveAllToUnnecessaryButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          onMoveAll("unnecessary");
        }
      });
    }
    if(mode.equals("already")) {
      vh.moveAllToAlreadyButton.setVisibility(View.GONE);
      vh.moveAllToYetButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          onMoveAll("yet");
        }
      });
      vh.moveAllToUnnecessaryButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          onMoveAll("unnecessary");
        }
      });
    }
    if(mode.equals("unnecessary")) {
      vh.moveAllToUnnecessaryButton.setVisibility(View.GONE);
      vh.moveAllToYetButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          onMoveAll("yet");
        }
      });
      vh.moveAllToAlreadyButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          onMoveAll("already");
        }
      });
    }
    // Search results can hold any status, so all three targets stay visible and wired. Any other
    // mode leaves them visible with no new listeners.
    if(mode.equals("search")) {
      vh.moveAllToYetButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          onMoveAll("yet");
        }
      });
      vh.moveAllToAlreadyButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          onMoveAll("already");
        }
      });
      vh.moveAllToUnnecessaryButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          onMoveAll("unnecessary");
        }
      });
    }
  }

  /**
   * Picks the footer text from the mode field; modes other than the three checked get an empty
   * text.
   */
  private void bindFooter(RecyclerView.ViewHolder holder, int position) {
    FooterViewHolder vh = (FooterViewHolder) holder;
    String footer = "";
    if(mode.equals("yet")) {
      footer = "アラート条件に一致した商品が見つかれば自動的にこちらの購入予定に商品が登録されます。\n" +
              "検索から直接、購入予定・購入済に登録することも出来ます。\n" +
              "購入予定に直接追加された商品は発売日に通知されますので、読み切りの書籍や短編集など単発で購入する商品は直接、購入予定に登録して下さい。\n\n" +
              "アラートの除外条件で除ききれなかった商品は、不要に変更することでカレンダーから削除され、発売日の通知を消す事が出来ます。\n";
    }
    if(mode.equals("unnecessary")) {
      footer = "不要に登録されている商品は、不要に登録された日および発売日から30日間が経過すると、自動的に削除されます。\n";
    }
    if(mode.equals("search")) {
      footer = "条件に該当する購入管理データは見つかりませんでした。";
    }
    vh.explainText.setText(footer);
  }

  /**
   * Fills one item row: image, labels, selection state, move buttons for its status, link buttons
   * for yet rows, and in search mode a status color.
   */
  private void bindItem(RecyclerView.ViewHolder holder, final int position) {
    ItemViewHolder vh = (ItemViewHolder) holder;
    final PurchaseItem item = (PurchaseItem) items.get(position);
    // Fixed for this holder: 4 is a yet row, 5 already, 6 unnecessary.
    final int viewType = vh.getItemViewType();
    // Created on the thread running the bind, the main thread, so results posted to it can touch
    // the views.
    final Handler handler = new Handler();
    // The tag marks which item the ImageView now belongs to, so a late download for an earlier
    // item is dropped.
    vh.image.setTag(item);
    if(item.imageUrl.equals("")) {
      vh.image.setImageResource(R.drawable.noimage);

    }else{
      // Downloads and decodes the image on a new thread for every bind that has a URL; nothing is
      // cached, so scrolling back fetches it again.
      new Thread(new Runnable() {
        @Override
        public void run() {
          try {
            final URL url = new URL(item.imageUrl);
            InputStream is = url.openStream();
            final Drawable d = Drawable.createFromStream(is,"");
            is.close();
              handler.post(new Runnable() {
              @Override
              public void run() {
                // Identity check: if the holder was reused for another item while downloading,
                // this result is ignored.
                if(vh.image.getTag() != item) return;
                vh.image.setImageDrawable(d);
                vh.image.invalidate();
              }
            });
          }catch(IOException e){
            e.printStackTrace();
            handler.post(new Runnable() {
              @Override
              public void run() {
                if(vh.image.getTag() != item) return;
                vh.image.setImageResource(R.drawable.noimage);
                vh.image.invalidate();
              }
            });
          }
        }
      }).start();
    }

    if(item.searchIndex.equals("KindleStore")) {
      vh.kindleIcon.setVisibility(View.VISIBLE);
    }else{
      vh.kindleIcon.setVisibility(View.GONE);
    }
    vh.titleText.setText(item.title);
    // Example: price "1200" shows as ￥1,200 in an English or Japanese locale; an empty price
    // leaves the third info line blank.
    String priceText = "";
    if(!item.price.equals("")) {
      NumberFormat formatter = NumberFormat.getNumberInstance();
      priceText = "￥" + formatter.format(Integer.parseInt(item.price));
    }
    vh.infoText.setText(item.info + "\n" + item.saleDate + "\n" + priceText);
    // Selected rows are grayed outside search; in search mode the background comes from the status
    // color set at the end.
    if(item.selected.equals("1")) {
      if(!mode.equals("search")) vh.itemLayout.setBackgroundColor(vh.itemView.getContext().getResources().getColor(R.color.baColorGrayOut));
      vh.selectCheckBox.setChecked(true);
    }else{
      if(!mode.equals("search")) vh.itemLayout.setBackgroundColor(vh.itemView.getContext().getResources().getColor(R.color.baColorWhite));
      vh.selectCheckBox.setChecked(false);
    }
    // Each status offers the other two as targets: yet offers already and unnecessary, already
    // offers yet and unnecessary, unnecessary offers yet and already.
    switch (viewType) {
      case 6:
        vh.moveToLeftButton.setText("購入予定にする");
        vh.moveToRightButton.setText("購入済にする");
        vh.moveToLeftButton.setBackground(vh.itemView.getContext().getResources().getDrawable(R.drawable.button_purchase_yet));
        vh.moveToRightButton.setBackground(vh.itemView.getContext().getResources().getDrawable(R.drawable.button_purchase_already));
        break;
      case 5:
        vh.moveToLeftButton.setText("購入予定にする");
        vh.moveToRightButton.setText("不要にする");
        vh.moveToLeftButton.setBackground(vh.itemView.getContext().getResources().getDrawable(R.drawable.button_purchase_yet));
        vh.moveToRightButton.setBackground(vh.itemView.getContext().getResources().getDrawable(R.drawable.button_purchase_unnecessary));
        break;
      case 4:
        vh.moveToLeftButton.setText("購入済にする");
        vh.moveToRightButton.setText("不要にする");
        vh.moveToLeftButton.setBackground(vh.itemView.getContext().getResources().getDrawable(R.drawable.button_purchase_already));
        vh.moveToRightButton.setBackground(vh.itemView.getContext().getResources().getDrawable(R.drawable.button_purchase_unnecessary));
        break;
    }
    vh.moveToLeftButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The position comes from getAdapterPosition at click time, since rows may have shifted
        // since this bind; it is RecyclerView.NO_POSITION (-1) if the row is no longer laid out.
        switch (viewType) {
          case 6:
            onMoveItem(vh.itemView, vh.getAdapterPosition(), "yet", item.itemId, "left");
            break;
          case 5:
            onMoveItem(vh.itemView, vh.getAdapterPosition(), "yet", item.itemId, "left");
            break;
          case 4:
            onMoveItem(vh.itemView, vh.getAdapterPosition(), "already", item.itemId, "left");
            break;
        }
      }
    });

    vh.moveToRightButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        switch (viewType) {
          case 6:
            onMoveItem(vh.itemView, vh.getAdapterPosition(), "already", item.itemId, "right");
            break;
          case 5:
            onMoveItem(vh.itemView, vh.getAdapterPosition(), "unnecessary", item.itemId, "right");
            break;
          case 4:
            onMoveItem(vh.itemView, vh.getAdapterPosition(), "unnecessary", item.itemId, "right");
            break;
        }
      }
    });

    // Only yet rows show the link buttons; the other statuses collapse both.
    if(viewType == 4) {
      vh.amazonButton.setVisibility(View.VISIBLE);
      vh.amazonButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          onOpenLink(vh.getAdapterPosition(), item.itemUrl, item.itemId);
        }
      });
      // INVISIBLE keeps the button's space so the other link button stays in place, unlike GONE.
      if(item.itemRurl.equals("")) {
        vh.rakutenButton.setVisibility(View.INVISIBLE);
      }else{
        vh.rakutenButton.setVisibility(View.VISIBLE);
        vh.rakutenButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            onOpenLink(vh.getAdapterPosition(), item.itemRurl, item.itemId);
          }
        });
      }
    }else{
      vh.amazonButton.setVisibility(View.GONE);
      vh.rakutenButton.setVisibility(View.GONE);
    }

    // Changes the background at once, stores the new flag on the item, then replaceItem notifies
    // so the row rebinds from that flag.
    vh.selectCheckBox.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        CheckBox checkBox = (CheckBox) view;
        if(checkBox.isChecked()) {
          if(!mode.equals("search")) vh.itemLayout.setBackgroundColor(vh.itemView.getContext().getResources().getColor(R.color.baColorGrayOut));
          item.selected = "1";
          replaceItem(vh.getAdapterPosition(), item);
        }else{
          item.selected = "0";
          if(!mode.equals("search")) vh.itemLayout.setBackgroundColor(vh.itemView.getContext().getResources().getColor(R.color.baColorWhite));
          replaceItem(vh.getAdapterPosition(), item);
        }
      }
    });
    // Search rows are colored by their status instead of by selection.
    if(mode.equals("search")) {
      switch (viewType) {
        case 6:
          vh.itemView.setBackgroundColor(vh.itemView.getContext().getResources().getColor(R.color.baColorUnnecessary));
          break;
        case 5:
          vh.itemView.setBackgroundColor(vh.itemView.getContext().getResources().getColor(R.color.baColorAlready));
          break;
        case 4:
          vh.itemView.setBackgroundColor(vh.itemView.getContext().getResources().getColor(R.color.baColorYet));
          break;
      }
    }
  }

  /**
   * Draws the head and foot spacers as a blank text about 55dp tall.
   */
  private void bindSpacer(RecyclerView.ViewHolder holder, int position) {
    SpacerViewHolder vh = (SpacerViewHolder) holder;
    Resources r = vh.itemView.getContext().getResources();
    // 55dp をピクセルに換算（四捨五入）
    int pixel = (int) (r.getDisplayMetrics().density * 55.0F + 0.5F);
    vh.spacerText.setText(" ");
    // Example: density 1.5 gives 1.5 × 55 + 0.5 = 83.0, so 83 px; density 2.0 gives 110.5, cut to
    // 110.
    vh.spacerText.setHeight(pixel);
    vh.spacerText.setMinHeight(pixel);
  }

  /**
   * Writes the item back and asks only that row to rebind.
   */
  private void replaceItem(int position, PurchaseItem item) {
    items.set(position, item);
    notifyItemChanged(position);
  }

  /**
   * Makes a whole-row tap report an empty action, but only for item rows; taps on marker rows are
   * ignored.
   */
  private void attachItemClick(RecyclerView.ViewHolder viewHolder) {
    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        int viewType = viewHolder.getItemViewType();
        // The position is read at tap time, for the same reason as the move buttons.
        if(viewType >= 4 && viewType <= 6) onItemAction(view, viewHolder.getAdapterPosition(), "");
      }
    });
  }

  /**
   * Inflates one layout per view type; 4 to 6 share the item layout, and bindItem tells them apart
   * by view type.
   */
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    RecyclerView.ViewHolder vh;
    switch (viewType) {
      case 4:
      case 5:
      case 6:
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.purchase_item, parent, false);
        vh = new ItemViewHolder(itemView);
        break;
      case 1:
        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.purchase_tab, parent, false);
        vh = new TabViewHolder(itemView);
        break;
      case 2:
        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.purchase_control, parent, false);
        vh = new ControlViewHolder(itemView);
        break;
      case 3:
        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.purchase_table_header, parent, false);
        vh = new HeaderViewHolder(itemView);
        break;
      case 7:
        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.purchase_footer, parent, false);
        vh = new FooterViewHolder(itemView);
        break;
      default:
        // Covers 0, 9 and any other type, so the head and foot spacers share this layout.
        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.xrecycler_spacer_item, parent, false);
        vh = new SpacerViewHolder(itemView);
        break;
    }
    // Attached once per holder; the listener reads type and position at tap time, so it stays
    // correct when the holder is reused.
    attachItemClick(vh);
    return vh;
  }

  /**
   * Uses the same view type mapping as onCreateViewHolder, so the cast at the start of each bind
   * helper matches its holder class.
   */
  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
    switch (holder.getItemViewType()) {
      case 1:
        bindTab(holder, position);
        break;
      case 2:
        bindControl(holder, position);
        break;
      case 3:
        bindHeader(holder, position);
        break;
      case 4:
      case 5:
      case 6:
        bindItem(holder, position);
        break;
      case 7:
        bindFooter(holder, position);
        break;
      default:
        bindSpacer(holder, position);
        break;
    }
  }

  /**
   * Holds the views of one item row, looked up once when the holder is created and reused by every
   * bindItem call.
   */
  public class ItemViewHolder extends RecyclerView.ViewHolder {
    CheckBox selectCheckBox;
    RelativeLayout itemLayout;
    ImageView image;
    ImageView kindleIcon;
    TextView titleText;
    TextView infoText;
    Button moveToLeftButton;
    Button moveToRightButton;
    Button amazonButton;
    Button rakutenButton;

    private ItemViewHolder(View itemView) {
      super(itemView);
      itemLayout = itemView.findViewById(R.id.itemLayout);
      image = itemView.findViewById(R.id.img);
      kindleIcon = itemView.findViewById(R.id.kindleIcon);
      titleText = itemView.findViewById(R.id.title);
      infoText = itemView.findViewById(R.id.info);
      moveToLeftButton = itemView.findViewById(R.id.moveToLeft);
      moveToRightButton = itemView.findViewById(R.id.moveToRight);
      amazonButton = itemView.findViewById(R.id.amazon);
      rakutenButton = itemView.findViewById(R.id.rakuten);
      selectCheckBox = itemView.findViewById(R.id.sel);
    }
  }

  /**
   * Holds the tab bar, filter radios and search form views, plus the keyword dialog most recently
   * opened from this holder.
   */
  public class TabViewHolder extends RecyclerView.ViewHolder {
    Button yetLink;
    Button alreadyLink;
    Button unnecessaryLink;
    ImageButton searchLink;
    RadioGroup filterGroup;
    RadioButton filterAll;
    RadioButton filterSellingYet;
    RadioButton filterSelling;
    View tab;
    LinearLayout searchForm;
    EditText keywordInput;
    RadioGroup searchStatusGroup;
    RadioButton statusAll;
    RadioButton statusYet;
    RadioButton statusAlready;
    RadioButton statusUnnecessary;
    RadioGroup sortGroup;
    RadioButton sortDescButton;
    RadioButton sortAscButton;
    Button searchButton;
    /**
     * Set on each tap of the keyword field and read by that dialog's Enter handler.
     */
    androidx.appcompat.app.AlertDialog.Builder dialogBuilder;
    androidx.appcompat.app.AlertDialog dialog;

    private TabViewHolder(View itemView) {
      super(itemView);
      yetLink = itemView.findViewById(R.id.purchaseYetLink);
      alreadyLink = itemView.findViewById(R.id.purchaseAlreadyLink);
      unnecessaryLink = itemView.findViewById(R.id.purchaseUnnecessaryLink);
      searchLink = itemView.findViewById(R.id.purchaseSearchLink);
      filterGroup = itemView.findViewById(R.id.filter_group);
      filterAll = itemView.findViewById(R.id.filterAll);
      filterSellingYet = itemView.findViewById(R.id.filterSellingYet);
      filterSelling = itemView.findViewById(R.id.filterSelling);
      tab = itemView.findViewById(R.id.purchaseTab);
      searchForm = itemView.findViewById(R.id.search_form);
      keywordInput = itemView.findViewById(R.id.keyword);
      searchStatusGroup = itemView.findViewById(R.id.search_status_group);
      statusAll = itemView.findViewById(R.id.search_status_all);
      statusYet = itemView.findViewById(R.id.search_status_yet);
      statusAlready = itemView.findViewById(R.id.search_status_already);
      statusUnnecessary = itemView.findViewById(R.id.search_status_unnecessary);
      sortGroup = itemView.findViewById(R.id.search_sort_group);
      sortDescButton = itemView.findViewById(R.id.search_sort_desc);
      sortAscButton = itemView.findViewById(R.id.search_sort_asc);
      searchButton = itemView.findViewById(R.id.search_button);
    }
  }

  /**
   * Holds the select, deselect and three bulk-move buttons that bindControl shows or hides per
   * mode.
   */
  public class ControlViewHolder extends RecyclerView.ViewHolder {
    Button selectAllButton;
    Button deselectAllButton;
    Button moveAllToYetButton;
    Button moveAllToAlreadyButton;
    Button moveAllToUnnecessaryButton;

    private ControlViewHolder(View itemView) {
      super(itemView);
      selectAllButton = itemView.findViewById(R.id.selAll);
      deselectAllButton = itemView.findViewById(R.id.deselAll);
      moveAllToYetButton = itemView.findViewById(R.id.moveAllToYet);
      moveAllToAlreadyButton = itemView.findViewById(R.id.moveAllToAlready);
      moveAllToUnnecessaryButton = itemView.findViewById(R.id.moveAllToUnnecessary);
    }
  }

  /**
   * Holds the total texts and the three sort buttons that bindHeader colors and wires.
   */
  public class HeaderViewHolder extends RecyclerView.ViewHolder {
    TextView totalText;
    TextView yetText;
    TextView alreadyText;
    LinearLayout sortLayout;
    Button sortSaleAscButton;
    Button sortSaleDescButton;
    Button sortChangeDescButton;

    private HeaderViewHolder(View itemView) {
      super(itemView);
      totalText = itemView.findViewById(R.id.totalText);
      yetText = itemView.findViewById(R.id.yetText);
      alreadyText = itemView.findViewById(R.id.alreadyText);
      sortLayout = itemView.findViewById(R.id.sortLayout);
      sortSaleAscButton = itemView.findViewById(R.id.sortSaleAsc);
      sortSaleDescButton = itemView.findViewById(R.id.sortSaleDesc);
      sortChangeDescButton = itemView.findViewById(R.id.sortChangeDesc);
    }
  }

  /**
   * Holds the spacer text whose height bindSpacer sets at each bind.
   */
  public class SpacerViewHolder extends RecyclerView.ViewHolder {
    LinearLayout spacerLayout;
    TextView spacerText;

    private SpacerViewHolder(View itemView) {
      super(itemView);
      spacerLayout = itemView.findViewById(R.id.spacerLayout);
      spacerText = itemView.findViewById(R.id.spacer);
    }
  }

  /**
   * Holds the text view that bindFooter fills with the footer message for the mode.
   */
  public class FooterViewHolder extends RecyclerView.ViewHolder {
    LinearLayout footerLayout;
    TextView explainText;

    private FooterViewHolder(View itemView) {
      super(itemView);
      footerLayout = itemView.findViewById(R.id.itemLayout);
      explainText = itemView.findViewById(R.id.explain);
    }
  }
}
