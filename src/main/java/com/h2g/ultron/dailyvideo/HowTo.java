/*
 * Shows a tutorial screen where four text labels each open a popup with a help image. Every tap
 * builds a fresh, untitled dialog with a transparent window from tutorial_pop, sets its image and
 * shows it; nothing is kept between taps. Only the first label's popup also sets the caption text.
 */
package com.h2g.ultron.dailyvideo;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class HowTo extends Fragment {
    GridView grid;
    FloatingActionButton floatingButton;
    FragmentManager mFragmentManager;
    private RecyclerView.Adapter mAdapter;
    ArrayList<Integer> iconIds;
    ArrayList<String> names;
    ArrayList<String> pageTitles;
    FrameLayout placeholderFrame1;
    FrameLayout placeholderFrame2;
    FrameLayout placeholderFrame3;
    FrameLayout placeholderFrame4;
    FrameLayout placeholderFrame5;
    FrameLayout placeholderFrame6;
    FrameLayout placeholderFrame7;
    FrameLayout placeholderFrame8;

    TextView vimeoLabel,facebookLabel,instagramLabel,vineLabel;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent; the fragment framework attaches the returned view to the
        // container.
        View view = inflater.inflate(R.layout.how_to,null);

        vimeoLabel = (TextView)view.findViewById(R.id.vimeos);
        facebookLabel = (TextView)view.findViewById(R.id.facebooks);
        instagramLabel = (TextView)view.findViewById(R.id.instagrams);
        vineLabel = (TextView)view.findViewById(R.id.vines);

        vimeoLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(getActivity());
                // The transparent window background lets the popup layout show without the default
                // dialog background.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // Must come before setContentView; Android throws if a window feature is requested
                // after content is set.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                // Lets the back key dismiss the popup.
                dialog.setCancelable(true);

                dialog.setContentView(R.layout.tutorial_pop);

                ImageView img = (ImageView)dialog.findViewById(R.id.tutimage);
                TextView label = (TextView)dialog.findViewById(R.id.tuttitle);

                // Set as a background, so the image is stretched to the view's bounds; the last
                // two popups use setImageResource, which scales by the view's scale type.
                img.setBackgroundResource(R.drawable.vimeotut);
                label.setText("Click on video title to open video page and then press download button");
                dialog.show();

            }
        });
        facebookLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(getActivity());
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                dialog.setCancelable(true);

                dialog.setContentView(R.layout.tutorial_pop);

                ImageView img = (ImageView)dialog.findViewById(R.id.tutimage);

                // No caption is set here, so tuttitle keeps whatever text the layout gives it.
                img.setBackgroundResource(R.drawable.fbtut);
                dialog.show();
            }
        });
        instagramLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(getActivity());
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                dialog.setCancelable(true);

                dialog.setContentView(R.layout.tutorial_pop);

                ImageView img = (ImageView)dialog.findViewById(R.id.tutimage);

                // Unlike the first two popups, the image goes in as the view's content rather than
                // its background.
                img.setImageResource(R.drawable.instatut);
                dialog.show();
            }
        });
        vineLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(getActivity());
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                dialog.setCancelable(true);

                dialog.setContentView(R.layout.tutorial_pop);

                ImageView img = (ImageView)dialog.findViewById(R.id.tutimage);

                // Same setup as the previous popup, with its own image.
                img.setImageResource(R.drawable.vinetut);
                dialog.show();
            }
        });

        // The four listeners hold no shared state, so the labels can be tapped in any order.
        return view;
    }
}
