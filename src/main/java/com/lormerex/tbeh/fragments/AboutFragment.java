/*
 * Inflates the about screen and wires three text views so that a tap opens a fixed web address in
 * whatever app handles a view intent. openLink adds a scheme when one is missing and then starts
 * that intent from the activity the fragment is attached to at click time.
 */
package com.lormerex.tbeh.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lormerex.tbeh.R;

public class AboutFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_about, container, false);
        TextView android = view.findViewById(R.id.play_google);
        TextView ios = view.findViewById(R.id.apple_store);
        TextView web = view.findViewById(R.id.web_link);

        android.setOnClickListener(v -> openLink(getActivity(), "https://play.google.com/store/apps/developer?id=Example+Developer"));
        ios.setOnClickListener(v -> openLink(getActivity(), "https://itunes.apple.com/sa/developer/example-developer/id0000000000?mt=8"));
        web.setOnClickListener(v -> openLink(getActivity(), "https://www.developer.example/"));

        return view;

    }


    private void openLink(Context context, String link) {

        if (!link.startsWith("http://") && !link.startsWith("https://")) {
            link = "http://" + link;
        }
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        context.startActivity(browserIntent);
    }


}
