/*
 * Inflates a tab bar layout and wires its home, alert and settings buttons. A click on each starts
 * the Home, AlertCalendar or SettingMenu activity from the hosting activity.
 */
package com.cytavo.bellalert;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class TabbarFragment extends Fragment {

    /* View生成 */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tabbar, container, false);
    }

    /* Activity生成 */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // ホームタブ押下
        View tabHome = (Button) getView().findViewById(R.id.tabHome);
        // Each tab is looked up and wired on its own, so a layout without one of these ids leaves
        // the other tabs working.
        if (tabHome != null) {
            tabHome.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), Home.class);
                    startActivity(intent);
                }
            });
        }

        // アラートタブ押下
        View tabAlert = (Button) getView().findViewById(R.id.tabAlert);
        if (tabAlert != null) {
            tabAlert.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), AlertCalendar.class);
                    startActivity(intent);
                }
            });
        }

        // 設定タブ押下
        View tabConf = (Button) getView().findViewById(R.id.tabConf);
        if (tabConf != null) {
            tabConf.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), SettingMenu.class);
                    startActivity(intent);
                }
            });
        }
    }
}
