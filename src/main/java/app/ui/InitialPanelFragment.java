/*
 * Slides in a panel of buttons; tapping one opens a title or author list, picked by the panel's
 * type argument, for the initial shown on that button. It then removes this panel and any panel
 * tagged monthlyPanel. The host must supply title and type arguments and add the fragment under
 * the tag initialPanel so dismissPanels can find it. onCreateView reads the arguments and records
 * the container width, onCreateAnimator uses that width for the slide, and onStart wires each
 * button to openList or dismissPanels.
 */
package app.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cytavo.bellalert.AuthorList;
import com.cytavo.bellalert.BookTitleList;
import com.cytavo.bellalert.R;

public class InitialPanelFragment extends Fragment {

    private String type;
    private View panelView;
    private int panelWidth;


    //パネルを閉じるメソッド
    private void dismissPanels(){

        // getFragmentManager returns null once the fragment is no longer attached, so a late click
        // does nothing here instead of crashing.
        FragmentManager fragm = getFragmentManager();

        if(fragm != null) {


            // Both panels are looked up by tag so either can be closed from here; a missing one is
            // skipped while the other is still removed.
            Fragment ipf = fragm.findFragmentByTag("initialPanel");
            Fragment mpf = fragm.findFragmentByTag("monthlyPanel");

            //パネルの消去
            FragmentTransaction transactionPanel = fragm.beginTransaction();

            if (ipf != null) {
                transactionPanel.remove(ipf);
            }

            if (mpf != null) {
                transactionPanel.remove(mpf);
            }

            // commitAllowingStateLoss does not throw if the activity has already saved its state,
            // as can happen right after openList starts another activity; the removal may then be
            // lost if the activity is restored.
            transactionPanel.commitAllowingStateLoss();
        }

    }



    //リスト表示へ
    private void openList(View view){

        // The button's displayed text, not its id, becomes the "initial" extra, so changing a
        // label in the layout changes what the list receives.
        Button btn = (Button)view;

        // type must be non-null here or equals throws; a value matching no branch starts no
        // activity but still closes the panels.
        if(type.equals("ComicTitleList")) {
            Intent intent = new Intent(getActivity(),BookTitleList.class);
            intent.putExtra("initial",btn.getText().toString());
            intent.putExtra("category","comic");
            startActivity(intent);
        } else if(type.equals("ComicAuthorList")) {
            Intent intent = new Intent(getActivity(), AuthorList.class);
            intent.putExtra("initial", btn.getText().toString());
            intent.putExtra("category","comic");
            startActivity(intent);
        } else if(type.equals("RanobeTitleList")) {
            Intent intent = new Intent(getActivity(), BookTitleList.class);
            intent.putExtra("initial", btn.getText().toString());
            intent.putExtra("category","ranobe");
            startActivity(intent);
        } else if(type.equals("RanobeAuthorList")) {
            Intent intent = new Intent(getActivity(), AuthorList.class);
            intent.putExtra("initial", btn.getText().toString());
            // This branch sends category "novel" while the title branch above sends "ranobe"; the
            // target activities receive these exact strings.
            intent.putExtra("category","novel");
            startActivity(intent);
        }

     // Closing runs after startActivity on every path, so the panels are gone when the user
     // returns.
     dismissPanels();

    }


    /**
     * Animates the view's x property for open and close transitions. Example with panelWidth 1080:
     * on open, the entering panel slides from -416 to 0 and the leaving one from 0 to -1080; on
     * close, the entering one slides from -1080 to 0 and the leaving one from 0 to 1080. The
     * opening start point is a fixed -416 whatever the width.
     */
    @Override
    public Animator onCreateAnimator(int transit,boolean enter,int nextAnim){

        // direction only multiplies -416 on open, where it is 1, and zero elsewhere, so each value
        // below equals its plain literal.
        final Float direction;

        if(transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        {
            direction = 1f;
            if (enter) {
                return ObjectAnimator.ofFloat(getView(), "x", -416 * direction, 0 * direction);
            } else {
                return ObjectAnimator.ofFloat(getView(), "x", 0 * direction, -panelWidth);
            }
        }
        else if(transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
        {
            direction = -1f;
            if (enter) {
                return ObjectAnimator.ofFloat(getView(), "x", -panelWidth, 0 * direction);
            } else {
                return ObjectAnimator.ofFloat(getView(), "x", 0 * direction, panelWidth);
            }
        }
        else
        {
            // Any other transit value gets whatever the base Fragment returns.
            return super.onCreateAnimator(transit,enter,nextAnim);

        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){

        // attachToRoot is false so the container receives the view only when the fragment manager
        // adds it.
        panelView = inflater.inflate(R.layout.fragment_initial_panel,container,false);

        // getArguments is used without a null check, so the fragment must be created with a Bundle
        // holding title and type.
        String title = getArguments().getString("title");
        type = getArguments().getString("type");

        ((TextView)panelView.findViewById(R.id.PanelTitle)).setText(title);

        // container must be non-null: the fragment has to be added into a view container, or
        // getWidth throws.
        panelWidth = container.getWidth();

        return panelView;
    }

    @Override
    public void onViewCreated(View view,Bundle save){
        super.onViewCreated(view,save);
    }

    @Override
    public void onStart(){
        // Buttons are looked up in the activity's whole view tree rather than in panelView; by
        // onStart this fragment's view is attached, so its buttons can be found.
        super.onStart();

        Button btn;

        // closeBtn only closes the panels and opens no list.
        btn = (Button)getActivity().findViewById(R.id.closeBtn);
        // setOnClickListener replaces any earlier listener, so a second onStart after a stop
        // rewires the buttons without stacking handlers.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPanels();
            }
        });

        // The blocks from here on share one pattern: look up a button on the activity and forward
        // the clicked view to openList.
        btn = (Button)getActivity().findViewById(R.id.aBtn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // v is the clicked Button itself; btn cannot be used in the listener, because it
                // is reassigned and anonymous classes capture only effectively final locals.
                openList(v);
            }
        });

        btn = (Button)getActivity().findViewById(R.id.iBtn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openList(v);
            }
        });

        btn = (Button)getActivity().findViewById(R.id.uBtn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openList(v);
            }
        });

        btn = (Button)getActivity().findViewById(R.id.eBtn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openList(v);
            }
        });
        btn = (Button)getActivity().findViewById(R.id.oBtn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openList(v);
            }
        });
        // findViewById returns null when the activity's tree has no view with the id, and the
        // following setOnClickListener then throws, so every id used here must be present while
        // the panel is shown.
        btn = (Button)getActivity().findViewById(R.id.kaBtn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openList(v);
            }
        });
        btn = (Button)getActivity().findViewById(R.id.kiBtn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openList(v);
            }
        });

        btn = (Button)getActivity().findViewById(R.id.kuBtn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openList(v);
            }
        });
        btn = (Button)getActivity().findViewById(R.id.keBtn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openList(v);
            }
        });

        btn = (Button)getActivity().findViewById(R.id.koBtn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openList(v);
            }
        });
        // Listeners keep no state of their own; openList reads type and the button text at the
        // moment of the click.
        btn = (Button)getActivity().findViewById(R.id.saBtn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openList(v);
            }
        });
        btn = (Button)getActivity().findViewById(R.id.siBtn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openList(v);
            }
        });
        btn = (Button)getActivity().findViewById(R.id.suBtn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openList(v);
            }
        });
        btn = (Button)getActivity().findViewById(R.id.seBtn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openList(v);
            }
        });
        btn = (Button)getActivity().findViewById(R.id.soBtn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openList(v);
            }
        });
        // The cast requires the view with this id to be a Button or a subclass, or onStart throws
        // ClassCastException.
        btn = (Button)getActivity().findViewById(R.id.taBtn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openList(v);
            }
        });
        btn = (Button)getActivity().findViewById(R.id.tiBtn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openList(v);
            }
        });
        btn = (Button)getActivity().findViewById(R.id.tuBtn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openList(v);
            }
        });
        btn = (Button)getActivity().findViewById(R.id.teBtn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openList(v);
            }
        });
        btn = (Button)getActivity().findViewById(R.id.toBtn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openList(v);
            }
        });
        // Since every button shares openList, a click on any one starts at most one activity and
        // closes both panels in one transaction.
        btn = (Button)getActivity().findViewById(R.id.naBtn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openList(v);
            }
        });
        btn = (Button)getActivity().findViewById(R.id.niBtn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openList(v);
            }
        });
        btn = (Button)getActivity().findViewById(R.id.nuBtn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openList(v);
            }
        });
        btn = (Button)getActivity().findViewById(R.id.neBtn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openList(v);
            }
        });
        btn = (Button)getActivity().findViewById(R.id.noBtn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openList(v);
            }
        });
        // A button in the layout without a matching block here gets no listener and ignores taps;
        // the order of the blocks has no effect.
        btn = (Button)getActivity().findViewById(R.id.haBtn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openList(v);
            }
        });
        btn = (Button)getActivity().findViewById(R.id.hiBtn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openList(v);
            }
        });
        btn = (Button)getActivity().findViewById(R.id.huBtn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openList(v);
            }
        });
        btn = (Button)getActivity().findViewById(R.id.heBtn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openList(v);
            }
        });
        btn = (Button)getActivity().findViewById(R.id.hoBtn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openList(v);
            }
        });
        btn = (Button)getActivity().findViewById(R.id.maBtn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openList(v);
            }
        });
        btn = (Button)getActivity().findViewById(R.id.miBtn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openList(v);
            }
        });
        btn = (Button)getActivity().findViewById(R.id.muBtn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openList(v);
            }
        });
        btn = (Button)getActivity().findViewById(R.id.meBtn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openList(v);
            }
        });
        btn = (Button)getActivity().findViewById(R.id.moBtn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openList(v);
            }
        });
        // onCreateView runs before onStart, so type is already set whenever one of these listeners
        // fires.
        btn = (Button)getActivity().findViewById(R.id.yaBtn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openList(v);
            }
        });
        btn = (Button)getActivity().findViewById(R.id.yuBtn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openList(v);
            }
        });
        btn = (Button)getActivity().findViewById(R.id.yoBtn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openList(v);
            }
        });
        btn = (Button)getActivity().findViewById(R.id.raBtn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openList(v);
            }
        });
        btn = (Button)getActivity().findViewById(R.id.riBtn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openList(v);
            }
        });
        btn = (Button)getActivity().findViewById(R.id.ruBtn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openList(v);
            }
        });
        btn = (Button)getActivity().findViewById(R.id.reBtn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openList(v);
            }
        });
        btn = (Button)getActivity().findViewById(R.id.roBtn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openList(v);
            }
        });
        btn = (Button)getActivity().findViewById(R.id.waBtn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openList(v);
            }
        });
        btn = (Button)getActivity().findViewById(R.id.woBtn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openList(v);
            }
        });
        // Last registration: once onStart returns, closeBtn routes to dismissPanels and each other
        // button wired above routes to openList.
        btn = (Button)getActivity().findViewById(R.id.nBtn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openList(v);
            }
        });

    }
}
