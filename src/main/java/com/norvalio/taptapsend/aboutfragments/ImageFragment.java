/*
 * Shows one full-size page image picked by the static PAGE number, which the page list sets before
 * this fragment's view is built. A back press opens AboutActivity rather than returning through
 * the back stack.
 */
package com.norvalio.taptapsend.aboutfragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;

import com.norvalio.taptapsend.R;
import com.norvalio.taptapsend.thirdlayout.AboutActivity;

public class ImageFragment extends Fragment {

    /**
     * Static, so the value set by the list reaches the new instance. Values 1 to 5 pick an image.
     * Any other value, including the default 0, leaves the layout's own image in place.
     */
    static int PAGE;
    ImageView imageView;

    public ImageFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Because the callback is registered with this fragment as its lifecycle owner, it is
        // active only while the fragment is started and is removed when the fragment is destroyed.
        // While active, it takes the back press ahead of the back stack entry added by the page
        // list and starts AboutActivity on top.
        OnBackPressedCallback callback = new OnBackPressedCallback(true /* enabled by default */) {
            @Override
            public void handleOnBackPressed() {
                Intent intent = new Intent(getActivity(), AboutActivity.class);
                startActivity(intent);
            }
        };

        getActivity().getOnBackPressedDispatcher().addCallback(this, callback);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View v = inflater.inflate(R.layout.fragment_image, container, false);

        imageView = v.findViewById(R.id.imageView);

        // The checks run one after another, and at most one matches because PAGE holds a single
        // value.
        if (PAGE == 1) {
            imageView.setImageResource(R.drawable.page1);
        }
        if (PAGE == 2) {
            imageView.setImageResource(R.drawable.page2);
        }
        if (PAGE == 3) {
            imageView.setImageResource(R.drawable.page3);
        }

        if (PAGE == 4) {
            imageView.setImageResource(R.drawable.page4);
        }
        if (PAGE == 5) {
            imageView.setImageResource(R.drawable.page5);
        }

        return v;
    }
}
