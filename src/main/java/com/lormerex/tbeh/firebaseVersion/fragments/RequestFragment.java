/*
 * Hosts a two-tab strip that swaps a GroupFragment into fragment_home_container. Tab 0 shows type
 * "request" and tab 1 shows "bind". onCreateView shows "bind" before the strip is set up, and the
 * strip's listener replaces the child whenever a tab starts being selected.
 */
package com.lormerex.tbeh.firebaseVersion.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.lormerex.tbeh.R;
import com.lormerex.tbeh.views.NavigationTabStrip;

import java.util.Objects;

public class RequestFragment extends Fragment {
    private NavigationTabStrip fragment_home_tab;
    private GroupFragment groupFragment;
    private String groupType = "bind";

    public RequestFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
        ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tabs, container, false);
        navigateToFragment(new GroupFragment(), "bind");
        fragment_home_tab = view.findViewById(R.id.fragment_home_tab);
        fragment_home_tab.setTitles(new String[]{getString(R.string.groupRequest), getString(R.string.groupExists)});
        fragment_home_tab.setTabIndex(2, true);

        fragment_home_tab.setOnTabStripSelectedIndexListener(new NavigationTabStrip.OnTabStripSelectedIndexListener() {
            @Override
            public void onStartTabSelected(String title, int index) {

                // Index 1 is the second title, groupExists, and maps to "bind". Index 0,
                // groupRequest, maps to "request".
                if (index == 1) {
                    navigateToFragment(new GroupFragment(), "bind");
                }

                if (index == 0) {
                    navigateToFragment(new GroupFragment(), "request");
                }
            }

            @Override
            public void onEndTabSelected(String title, int index) {
            }
        });
        return view;
    }

    /**
     * navigateToFragment builds its GroupFragment from the type string alone, and any type other
     * than "bind" (case ignored) gives "request". It uses the activity's fragment manager, so the
     * container is looked up among the activity's views. commitAllowingStateLoss lets the commit
     * run even after state is saved. Exceptions are only logged, so the tab changes while the
     * content may not.
     */
    private void navigateToFragment(Fragment fragment, String type) {
        groupType = type;
        try {
            if(type.equalsIgnoreCase("bind")){
                groupFragment = GroupFragment.newInstance("bind");
            }else{
                groupFragment = GroupFragment.newInstance("request");
            }
            Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_home_container, groupFragment)
                    .commitAllowingStateLoss();
        } catch (Exception e) {
            Log.e("ccc", "Error! Can't replace fragment.", e);
        }
    }
}
