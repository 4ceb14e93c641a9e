/*
 * Draws one chart on a pager page from string values passed in the arguments bundle. newInstance
 * stores the title, data and labels; onCreateView reads them back and uses the title to choose a
 * line chart for pages, a bar chart for purchases or a line chart for viewing time. Each chart
 * builder parses every data string as a float and uses computeMinValue and computeLabelCount to
 * set both y axes. It then hides the left axis, labels the x axis through PointAxisLabels, adds
 * the chart to the page layout and attaches the data. Any other title leaves the page without a
 * chart.
 */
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

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.DefaultValueFormatter;

import androidx.core.content.ContextCompat;

public class GraphFragment extends Fragment {

    String title;
    ArrayList data;
    ArrayList labels;

    /**
     * Returns a y-axis floor one tenth of the value range below the smallest value, clamped at 0;
     * an empty list gives 0. For 20, 30 and 120: min 20, max 120, range 100, floor 20 - 10 = 10.
     */
    private float computeMinValue(ArrayList data){
        float min = 0;
        if(data.size() > 0){
            float max = 0;
            // -1 marks that no value has been seen yet, so the first value always replaces it.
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
     * Returns the range between the largest and smallest value, rounded up and capped at 5; an
     * empty list, or a list where all values are equal, gives 0.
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
            // For values 3.0 and 4.5 this gives ceil(1.5) = 2; for 0 and 40 it gives 40, which the
            // cap below reduces to 5.
            max = (int)Math.ceil((maxValue - min));
        }
        if(max > 5){
            max = 5;
        }
        return max;
    }

    /**
     * Each chart fills its page layout with MATCH_PARENT width and height.
     */
    private ViewGroup.LayoutParams createLayoutParams(){
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        ViewGroup.LayoutParams lparams = new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        );
        return lparams;
    }

    private void applyValueFormatter(YAxis yAxis) {
        yAxis.setValueFormatter(new HourMinuteFormatter());
    }

    /**
     * Data and labels travel as string lists, so every element must be a String, because the chart
     * builders cast and parse each one; labels are stored under "label", the key onCreateView
     * reads.
     */
    public static GraphFragment newInstance(String title, ArrayList data, ArrayList labels ){
        GraphFragment f = new GraphFragment();
        Bundle args = new Bundle();
        args.putString( "title", title );
        args.putStringArrayList( "data", data );
        args.putStringArrayList( "label", labels );
        f.setArguments( args );
        return f;
    }

    //折れ線グラフの生成(ページ数)
    private void addPageChart(LinearLayout graphLayoutView ) {
        LineChart chart = new LineChart(getContext());
        chart.getDescription().setEnabled(false);
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setValueFormatter(new PointAxisLabels(this.labels));
        // Exactly 6 x-axis labels are drawn; PointAxisLabels caps its index at 5, which gives six
        // label slots.
        xAxis.setLabelCount(6, true);

        //----------------y軸の設定---------------
        YAxis y_l = chart.getAxisLeft(); //左側
        AxisBase y_r = chart.getAxisRight(); //右側

        // Both axes get the same floor and label count; only the right axis stays visible once the
        // left one is disabled below.
        float minValue =  computeMinValue(this.data);
        int labelCount = computeLabelCount(this.data);
        y_l.setAxisMinimum(minValue);
        y_r.setAxisMinimum(minValue);
        y_l.setLabelCount(labelCount);
        y_r.setLabelCount(labelCount);
        y_r.setValueFormatter(new IntegerAxisFormatter());
        y_l.setEnabled(false);

        chart.setLayoutParams(createLayoutParams());
        graphLayoutView.addView(chart);

        //----------------データの追加---------------
        List yVals1 = new ArrayList();
        for(int i=0; i<this.data.size(); i++)
        {
            // Each value's list index becomes its x coordinate, and PointAxisLabels turns that
            // index back into a label.
            yVals1.add(new Entry((i), Float.parseFloat((String)this.data.get(i))));
        }
        //LineDataSetにY値のリスト(yVals1)を紐づけ, ラベル名を指定して、Entryを登録
        LineDataSet set1 = new LineDataSet(yVals1, "ページ数(累計)");

        // Point values are shown with no decimal places.
        set1.setValueFormatter(new DefaultValueFormatter(0));

        set1.setLineWidth(2f);
        set1.setColor(ContextCompat.getColor(this.getContext(), R.color.baPageGraph));
        set1.setCircleColor(ContextCompat.getColor(this.getContext(), R.color.baPageGraph));
        LineData lineData1 = new LineData(set1);

        // The data is attached after the chart has been added to the layout, and invalidate then
        // redraws the chart.
        chart.setData( lineData1 );
        chart.invalidate();
    }

    //棒グラフの生成(購入数)
    private void addPurchaseChart(LinearLayout graphLayoutView ) {
        BarChart chart = new BarChart(getContext());
        chart.getDescription().setEnabled(false);
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // Unlike the two line charts, the bar chart leaves the x-axis label count at its default.
        xAxis.setValueFormatter(new PointAxisLabels(this.labels));

        //----------------y軸の設定---------------
        YAxis y_l = chart.getAxisLeft(); //左側
        AxisBase y_r = chart.getAxisRight(); //右側

        float minValue =  computeMinValue(this.data);
        int labelCount = computeLabelCount(this.data);
        y_l.setAxisMinimum(minValue);
        y_r.setAxisMinimum(minValue);
        y_l.setLabelCount(labelCount);
        y_r.setLabelCount(labelCount);
        y_r.setValueFormatter(new IntegerAxisFormatter());
        y_l.setEnabled(false);

        chart.setLayoutParams(createLayoutParams());
        graphLayoutView.addView(chart);

        //----------------データの追加---------------
        List yVals1 = new ArrayList();
        for(int i=0; i<this.data.size(); i++)
        {
            yVals1.add(new BarEntry((i), Float.parseFloat((String)this.data.get(i))));
        }
        //BarDataSetにY値のリスト(yVals1)を紐づけ, ラベル名を指定して、Entryを登録
        BarDataSet set1 = new BarDataSet(yVals1, "購入数(累計)");
        set1.setColor(ContextCompat.getColor(this.getContext(), R.color.baPurchaseGraph));
        set1.setValueFormatter(new DefaultValueFormatter(0));

        BarData lineData1 = new BarData(set1);
        chart.setData(lineData1);
        chart.invalidate();
    }

    //折れ線グラフの生成(視聴時間)
    private void addWatchChart(LinearLayout graphLayoutView ) {
        LineChart chart = new LineChart(getContext());
        chart.getDescription().setEnabled(false);
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setValueFormatter(new PointAxisLabels(this.labels));
        xAxis.setLabelCount(6, true);


        //----------------y軸の設定---------------
        YAxis y_l = chart.getAxisLeft(); //左側
        YAxis y_r = chart.getAxisRight(); //右側

        float minValue =  computeMinValue(this.data);
        int labelCount = computeLabelCount(this.data);
        y_l.setAxisMinimum(minValue);
        y_r.setAxisMinimum(minValue);
        y_l.setLabelCount(labelCount);
        y_r.setLabelCount(labelCount);
        y_r.setValueFormatter(new IntegerAxisFormatter());
        y_l.setEnabled(false);

        // This is called after IntegerAxisFormatter is set, so HourMinuteFormatter is the
        // formatter left on the right axis.
        this.applyValueFormatter(y_r);

        chart.setLayoutParams(createLayoutParams());
        graphLayoutView.addView(chart);

        //----------------データの追加---------------
        List yVals1 = new ArrayList();
        for(int i=0; i<this.data.size(); i++)
        {
            yVals1.add(new Entry((i), Float.parseFloat((String)this.data.get(i))));
        }
        //LineDataSetにY値のリスト(yVals1)を紐づけ, ラベル名を指定して、Entryを登録
        LineDataSet set1 = new LineDataSet(yVals1, "視聴時間(累計)");

        set1.setLineWidth(2f);
        set1.setColor(ContextCompat.getColor(this.getContext(), R.color.baRunningGraph));
        set1.setCircleColor(ContextCompat.getColor(this.getContext(), R.color.baRunningGraph));

        // Point values on this chart use DurationFormatter instead of whole numbers.
        set1.setValueFormatter(new DurationFormatter());

        LineData lineData1 = new LineData(set1);
        chart.setData( lineData1 );
        chart.invalidate();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
        LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState
    ) {
        // The fields are filled from the bundle written by newInstance before any chart builder
        // reads them.
        this.title = getArguments().getString( "title" );
        this.data  = getArguments().getStringArrayList( "data" );
        this.labels = getArguments().getStringArrayList( "label" );
        View view = inflater.inflate( R.layout.ownership_graph_page, null );

        LinearLayout layout = (LinearLayout) view.findViewById( R.id.graph_page );
        // The title both names the tab and selects the chart, so it must match one of these
        // strings exactly as GraphPagerAdapter passes them.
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
