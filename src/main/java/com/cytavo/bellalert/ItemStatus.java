/*
 * Turns one recorded action on an item into a display line. The constructor stores a time string,
 * an action code and a media type. toString formats the time through ProductDetail2.formatDate and
 * appends a short Japanese label, chosen by the action code alone for codes 0, 4 and 5, and by the
 * code and media type for codes 1 to 3.
 */
package com.cytavo.bellalert;

class ItemStatus{
    public ItemStatus(String time , int action , String type){
        title      = time;
        actionType = action;
        mediaType  = type;
    }

    public String toString(){
        String date = ProductDetail2.formatDate(title);
        // An action code outside 0 to 5 leaves msg empty, and so does a media type other than the
        // four matched below for codes 1 to 3; the result then ends with the separator alone.
        String msg = "";
        switch (actionType){
            //購入
            case 0:
                msg = "購入";
                break;

            //積読
            case 1:
                // For codes 1 to 3, mediaType must not be null, because a switch on a null String
                // throws NullPointerException; "Books" and "KindleStore" share one label.
                switch (mediaType){
                    case "DVD":
                        msg = "積DVD/Blu-rayに追加";
                        break;

                    case "Books":
                    case "KindleStore":
                        msg = "積読に追加";
                        break;

                    case "Music":
                        msg = "積CDに追加";
                        break;

                    case "VideoGames":
                        msg = "積ゲーに追加";
                        break;

                }
                break;

            //読んでいる・視聴中
            case 2:
                switch (mediaType){
                    case "DVD":
                        msg = "視聴中に追加";
                        break;

                    case "Books":
                    case "KindleStore":
                        msg = "読んでいる本に追加";
                        break;

                    case "Music":
                        msg = "鑑賞中に追加";
                        break;

                    case "VideoGames":
                        msg = "プレイ中に追加";
                        break;

                }
                break;

            //見終わり・読み終わり
            case 3:
                switch (mediaType){
                    case "DVD":
                        msg = "見終わりました";
                        break;

                    case "Books":
                    case "KindleStore":
                        msg = "読み終わりました";
                        break;

                    case "Music":
                        msg = "聴き終わりました";
                        break;

                    case "VideoGames":
                        msg = "ゲームを終了";
                        break;

                }
                break;

            //感想投稿
            case 4:
                msg = "感想を投稿";
                break;

            //非公開
            case 5:
                msg = "非公開に設定";
                break;
        }

        // Example: action code 4 gives the formatted date, then "・・・", then the review label,
        // whatever the media type.
        return  date + "・・・" + msg;
    }

    public String title;
    public int actionType;
    public String mediaType;
}
