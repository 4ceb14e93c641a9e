package app.ui;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.cytavo.bellalert.R;

import java.util.ArrayList;
import java.util.List;

import v1.l_2;

/**
 * Draws one chart chosen by title: a bar chart for purchases, line charts for pages and watch
 * time.
 */
public class GraphFragment extends Fragment {

    String title;
    ArrayList data;
    ArrayList labels;

    /**
     * The lower bound is the data minimum minus a tenth of the range, floored at 0. For example,
     * for 20 to 120 it is 20 - 10 = 10. Empty data gives 0.
     */
    private float computeMinValue(ArrayList data){
        float min = 0;
        if(data.size() > 0){
            float max = 0;
            // -1 marks "not set yet", so a real value of -1 is not treated as a minimum. Max
            // starts at 0, so all-negative data counts 0 as its max.
            min = -1;

            for(int i=0; i<data.size(); i++){
                float value = Float.parseFloat((String)data.get(i));
                if(value < min || min == -1){
                    min = value;
                }
                if(max < value){
                    max = value;
                }
            }
            float diff = max - min;
            min = min - (diff/10);
            if(min < 0){
                min = 0;
            }
        }
        return min;
    }

    /**
     * The label count is the range rounded up, capped at 5. For example, 3.2 to 5 gives 2, and a
     * single value gives 0.
     */
    private int computeLabelCount(ArrayList data){
        int max = (int)Math.ceil(0);

        if(data.size() > 0){
            float maxValue = 0;
            float min = -1;

            for(int i=0; i<data.size(); i++){
                float value = Float.parseFloat((String )data.get(i));
                if(value < min || min == -1){
                    min = value;
                }
                if(maxValue < value){
                    maxValue = value;
                }
            }
            max = (int)Math.ceil((maxValue - min));
        }
        if(max > 5){
            max = 5;
        }
        return max;
    }

    private ViewGroup.LayoutParams createLayoutParams(){
        WindowManager wm = (WindowManager) H().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        ViewGroup.LayoutParams lparams = new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        );
        return lparams;
    }

    private void applyValueFormatter(u1.h_2 yAxis) {
        yAxis.G(new HourMinuteFormatter());
    }

    /**
     * The data and the labels travel as string lists in the arguments; every data entry must parse
     * as a float.
     */
    public static GraphFragment newInstance(String title, ArrayList data, ArrayList labels ){
        GraphFragment f = new GraphFragment();
        Bundle args = new Bundle();
        args.putString( "title", title );
        args.putStringArrayList( "data", data );
        args.putStringArrayList( "label", labels );
        f.U1( args );
        return f;
    }

    //折れ線グラフの生成(ページ数)
    private void addPageChart(LinearLayout graphLayoutView ) {
        com.github.mikephil.charting.charts.d_2 chart = new com.github.mikephil.charting.charts.d_2(H());
        chart.getDescription().g(false);
        u1.g_2 xAxis = chart.getXAxis();
        xAxis.K(u1.g_2.a_2.BOTTOM);
        xAxis.G(new PointAxisLabels(this.labels));
        // Six x-axis labels, which matches PointAxisLabels capping the index at 5.
        xAxis.D(6, true);

        //----------------y軸の設定---------------
        u1.h_2 y_l = chart.getAxisLeft(); //左側
        u1.a_2 y_r = chart.getAxisRight(); //右側

        float minValue =  computeMinValue(this.data);
        int labelCount = computeLabelCount(this.data);
        y_l.B(minValue);
        y_r.B(minValue);
        y_l.C(labelCount);
        y_r.C(labelCount);
        y_r.G(new IntegerAxisFormatter());
        // The left axis is turned off; only the right axis shows values, so its formatter is the
        // one that matters.
        y_l.g(false);

        chart.setLayoutParams(createLayoutParams());
        graphLayoutView.addView(chart);

        //----------------データの追加---------------
        List yVals1 = new ArrayList();
        for(int i=0; i<this.data.size(); i++)
        {
            yVals1.add(new v1.j_2((i), Float.parseFloat((String)this.data.get(i))));
        }
        //LineDataSetにY値のリスト(yVals1)を紐づけ, ラベル名を指定して、Entryを登録
        l_2 set1 = new l_2(yVals1, "ページ数(累計)");

        set1.c(new w1.c_2(0));

        set1.o0(2f);
        set1.h0(androidx.core.content.a_2.c(this.H(), R.color.baPageGraph));
        set1.q0(androidx.core.content.a_2.c(this.H(), R.color.baPageGraph));
        v1.k_2 lineData1 = new v1.k_2(set1);

        chart.setData( lineData1 );
        chart.invalidate();
    }

    //棒グラフの生成(購入数)
    private void addPurchaseChart(LinearLayout graphLayoutView ) {
        com.github.mikephil.charting.charts.a_2 chart = new com.github.mikephil.charting.charts.a_2(H());
        chart.getDescription().g(false);
        u1.g_2 xAxis = chart.getXAxis();
        xAxis.K(u1.g_2.a_2.BOTTOM);
        xAxis.G(new PointAxisLabels(this.labels));

        //----------------y軸の設定---------------
        u1.h_2 y_l = chart.getAxisLeft(); //左側
        u1.a_2 y_r = chart.getAxisRight(); //右側

        float minValue =  computeMinValue(this.data);
        int labelCount = computeLabelCount(this.data);
        y_l.B(minValue);
        y_r.B(minValue);
        y_l.C(labelCount);
        y_r.C(labelCount);
        y_r.G(new IntegerAxisFormatter());
        y_l.g(false);

        chart.setLayoutParams(createLayoutParams());
        graphLayoutView.addView(chart);

        //----------------データの追加---------------
        List yVals1 = new ArrayList();
        for(int i=0; i<this.data.size(); i++)
        {
            yVals1.add(new v1.c_2((i), Float.parseFloat((String)this.data.get(i))));
        }
        //BarDataSetにY値のリスト(yVals1)を紐づけ, ラベル名を指定して、Entryを登録
        v1.b_2 set1 = new v1.b_2(yVals1, "購入数(累計)");
        set1.h0(androidx.core.content.a_2.c(this.H(), R.color.baPurchaseGraph));
        set1.c(new w1.c_2(0));

        v1.a_2 lineData1 = new v1.a_2(set1);
        chart.setData(lineData1);
        chart.invalidate();
    }

    //折れ線グラフの生成(視聴時間)
    private void addWatchChart(LinearLayout graphLayoutView ) {
        com.github.mikephil.charting.charts.d_2 chart = new com.github.mikephil.charting.charts.d_2(H());
        chart.getDescription().g(false);
        u1.g_2 xAxis = chart.getXAxis();
        xAxis.K(u1.g_2.a_2.BOTTOM);
        xAxis.G(new PointAxisLabels(this.labels));
        xAxis.D(6, true);


        //----------------y軸の設定---------------
        u1.h_2 y_l = chart.getAxisLeft(); //左側
        u1.h_2 y_r = chart.getAxisRight(); //右側

        float minValue =  computeMinValue(this.data);
        int labelCount = computeLabelCount(this.data);
        y_l.B(minValue);
        y_r.B(minValue);
        y_l.C(labelCount);
        y_r.C(labelCount);
        y_r.G(new IntegerAxisFormatter());
        y_l.g(false);

        // This runs after the integer formatter is set, so the hour-minute formatter replaces it
        // on the right axis.
        this.applyValueFormatter(y_r);

        chart.setLayoutParams(createLayoutParams());
        graphLayoutView.addView(chart);

        //----------------データの追加---------------
        List yVals1 = new ArrayList();
        for(int i=0; i<this.data.size(); i++)
        {
            yVals1.add(new v1.j_2((i), Float.parseFloat((String)this.data.get(i))));
        }
        //LineDataSetにY値のリスト(yVals1)を紐づけ, ラベル名を指定して、Entryを登録
        l_2 set1 = new l_2(yVals1, "視聴時間(累計)");

        set1.o0(2f);
        set1.h0(androidx.core.content.a_2.c(this.H(), R.color.baRunningGraph));
        set1.q0(androidx.core.content.a_2.c(this.H(), R.color.baRunningGraph));

        set1.c(new DurationFormatter());

        v1.k_2 lineData1 = new v1.k_2(set1);
        chart.setData( lineData1 );
        chart.invalidate();
    }

    @Override
    public void M0(Bundle savedInstanceState) {
        super.M0(savedInstanceState);
    }

    @Override
    public View Q0(
        LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState
    ) {
        // The title must be one of the three graph titles; any other value leaves the page empty.
        this.title = F().getString( "title" );
        this.data  = F().getStringArrayList( "data" );
        this.labels = F().getStringArrayList( "label" );
        View view = inflater.inflate( R.layout.ownership_graph_page, null );

        LinearLayout layout = (LinearLayout) view.findViewById( R.id.graph_page );
        switch(this.title) {
            case "ページ数":
                this.addPageChart( layout );
                break;
            case "購入数":
                this.addPurchaseChart( layout );
                break;
            case "視聴時間":
                this.addWatchChart( layout );
                break;
        }
        return view;
    }
}
