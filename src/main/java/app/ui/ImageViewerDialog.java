/*
 * Shows one product image in a dialog that closes on a tap or when the host pauses. newInstance
 * stores the URL in the fragment arguments, and onCreateDialog reads it back and sets up a
 * transparent, cancelable window. onCreateView downloads the image on a worker thread and hands
 * the result to the main thread through a Handler. A failed download shows a placeholder image
 * instead.
 */
package app.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.cytavo.bellalert.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

//商品画像を全画面で表示するダイアログ
public class ImageViewerDialog extends DialogFragment {

    private String imageUrl;
    private ImageView imageView;

    /**
     * Keeping the URL in the arguments Bundle lets the system restore it when it recreates the
     * fragment through its no-argument constructor.
     */
    public static ImageViewerDialog newInstance(String str){
        ImageViewerDialog dialog = new ImageViewerDialog();
        Bundle args = new Bundle();
        args.putString("url",str);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){

        // DialogFragment calls onCreateDialog before onCreateView, so imageUrl is set before the
        // download thread reads it.
        imageUrl = getArguments().getString("url");


        Dialog dialog = new Dialog(getActivity(),R.style.TransparentDialogTheme);

        //背景を透過する
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        //全画面
        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);

        //ダイアログ外のタッチで閉じる
        dialog.setCanceledOnTouchOutside(true);



        //ログの送信
        FirebaseAnalytics mfirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        // Logs the dialog to Firebase Analytics as its own screen each time the dialog is created.
        mfirebaseAnalytics.setCurrentScreen(getActivity(),"商品画像",null);


        //戻るボタンで消すことができる
        setCancelable(true);

        return (dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle state){

        View view = inflater.inflate(R.layout.image_viewer_dialog, null);

        //商品画像を読み込む

        imageView = (ImageView)view.findViewById(R.id.image);


        FrameLayout background = (FrameLayout)view.findViewById(R.id.background);



        // The Handler is created on the thread running onCreateView, the main thread, so the
        // posted runnables touch imageView on the UI thread as views require.
        final Handler handler = new Handler();

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {

                try{

                    URL url = new URL(imageUrl);

                    InputStream is = url.openStream();

                    // The stream is read into a Drawable before it is closed; the second argument
                    // is only a source name.
                    final Drawable d = Drawable.createFromStream(is,"");

                    is.close();

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageDrawable(d);
                            imageView.invalidate();

                        }
                    });


                } catch (IOException e){
                    // Any IOException, a malformed URL included, switches the image to the bundled
                    // noimage drawable on the main thread.
                    e.printStackTrace();

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageResource(R.drawable.noimage);
                            imageView.invalidate();
                        }
                    });
                }

            }
        });

        t.start();



        //ダイアログを閉じる
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the image or on the surrounding background both close the dialog.
                ImageViewerDialog.this.dismiss();
            }
        });

        background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageViewerDialog.this.dismiss();
            }
        });


        return view;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Dismissing on pause keeps the dialog from reappearing when the user comes back to the
        // app.
        dismiss();
    }

}
