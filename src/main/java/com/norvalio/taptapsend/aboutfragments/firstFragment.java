/*
 * Lists five page cards. Tapping a card swaps the frameLayout container to a new ImageFragment and
 * sets ImageFragment.PAGE to that card's number, so the new fragment shows the matching image. The
 * swap is added to the back stack so that back can return to this list.
 */
package com.norvalio.taptapsend.aboutfragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.norvalio.taptapsend.R;

public class firstFragment extends Fragment {

    CardView page1, page2, page3, page4, page5;

    public firstFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View v = inflater.inflate(R.layout.fragment_first, container, false);

        page1 = v.findViewById(R.id.page1);
        page2 = v.findViewById(R.id.page2);
        page3 = v.findViewById(R.id.page3);
        page4 = v.findViewById(R.id.page4);
        page5 = v.findViewById(R.id.page5);

        // PAGE is assigned after secFragment and still takes effect. commit only schedules the
        // transaction, so ImageFragment's onCreateView runs later on the main thread, after this
        // listener has returned. Example: tapping page3 sets PAGE to 3, and the new fragment then
        // loads page3.
        page1.setOnClickListener(view -> {
            secFragment();
            ImageFragment.PAGE = 1;
        });
        page2.setOnClickListener(view -> {
            secFragment();
            ImageFragment.PAGE = 2;
        });
        page3.setOnClickListener(view -> {
            secFragment();
            ImageFragment.PAGE = 3;
        });

        page4.setOnClickListener(view -> {
            secFragment();
            ImageFragment.PAGE = 4;
        });
        page5.setOnClickListener(view -> {
            secFragment();
            ImageFragment.PAGE = 5;
        });

        return v;
    }

    /**
     * The host activity must contain a view with id frameLayout, and requireActivity throws if
     * this fragment is not attached. The back stack entry is added without a name.
     */
    void secFragment() {
        FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frameLayout, new ImageFragment());
        transaction.addToBackStack(null);
        transaction.commit();
    }
}
