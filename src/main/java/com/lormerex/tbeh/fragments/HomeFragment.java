/*
 * Hosts a two-tab product screen with an add button. Each tab selection calls navigateToFragment,
 * which records the type ("0" or "1") in productType and replaces the child container with a fresh
 * ExistingFragmentFirebase for that type. The add button opens a dialog that writes a new product
 * of the current productType to the local ForsahDB. The type "0" list is shown as soon as the view
 * is created.
 */
package com.lormerex.tbeh.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lormerex.tbeh.R;
import com.lormerex.tbeh.firebaseVersion.fragments.ExistingFragmentFirebase;
import com.lormerex.tbeh.helper.Helper;
import com.lormerex.tbeh.helper.MyContextWrapper;
import com.lormerex.tbeh.mySpinner.NiceSpinner;
import com.lormerex.tbeh.offline.ForsahDB;
import com.lormerex.tbeh.views.NavigationTabStrip;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

public class HomeFragment extends Fragment {

    private ExistingFragmentFirebase existingFragment;
    private NavigationTabStrip fragment_home_tab;
    private NiceSpinner niceSpinner;
    private TextView textProductUnit;
    private FloatingActionButton addProduct;
    /**
     * Holds "0" or "1" and is rewritten by every navigateToFragment call. It is read when the add
     * button is pressed, so a new product gets the type of the list shown last.
     */
    private String productType ="0";

    private ForsahDB db;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_tabs, container, false);
        db=new ForsahDB(getActivity());
        // Puts the type "0" list in place before the tab strip is set up. Only the type argument
        // matters here, because navigateToFragment builds its own instance.
        navigateToFragment(new ExistingFragmentFirebase(), "0");
        fragment_home_tab = view.findViewById(R.id.fragment_home_tab);
        addProduct = view.findViewById(R.id.addProduct);

        // Title order fixes the index mapping: index 0 is the "wanted" tab and index 1 is the
        // "exist" tab.
        fragment_home_tab.setTitles(new String[]{getString(R.string.wanted), getString(R.string.exist)});
        fragment_home_tab.setTabIndex(2, true);

        fragment_home_tab.setOnTabStripSelectedIndexListener(new NavigationTabStrip.OnTabStripSelectedIndexListener() {
            @Override
            public void onStartTabSelected(String title, int index) {
                // Tab index 1 maps to type "0" and index 0 maps to type "1". For example, tapping
                // the second title ("exist") shows type "0", the same list shown at start.
                if (index == 1) {
                    navigateToFragment(new ExistingFragmentFirebase(), "0");

                }

                if (index == 0) {
                    navigateToFragment(new ExistingFragmentFirebase(), "1");

                }
            }

            @Override
            public void onEndTabSelected(String title, int index) {

            }
        });

// The lambda reads the field productType at click time, not when the listener is set. The dialog
// therefore always uses the type of the tab selected last.
addProduct.setOnClickListener(v -> ShowAddingDialog(productType));


        return view;
    }


    /**
     * The fragment parameter is not used. A type equal to "0" in any case gives newInstance("0"),
     * and any other value gives newInstance("1"). productType is set before the try block, so it
     * changes even if the replace fails.
     */
    private void navigateToFragment(Fragment fragment , String type){
        productType = type ;
        try {

            if(type.equalsIgnoreCase("0")){
                existingFragment = ExistingFragmentFirebase.newInstance("0");

            }else {
                existingFragment = ExistingFragmentFirebase.newInstance("1");

            }
            // When the fragment is detached, getActivity() is null and requireNonNull throws. The
            // catch below logs that, and the previous child stays in place.
            FragmentManager fm = Objects.requireNonNull(getActivity()).getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // commitAllowingStateLoss lets the replace go through even after the activity has
            // saved its state, at the cost that such a change may not survive a restore.
            ft.replace(R.id.fragment_home_container, existingFragment)  .commitAllowingStateLoss();

        }catch (Exception e) {
            Log.e("ccc","Error! Can't replace fragment.", e);
        }
    }



    /**
     * Opens a dialog with name, size and unit fields. type is fixed when the dialog opens, so
     * switching tabs while it is open does not change where the product goes.
     */
    private void ShowAddingDialog(String type) {

        Dialog dialog = new Dialog(Objects.requireNonNull(getActivity()), R.style.MyDialog);
        MyContextWrapper.forceRTLIfSupported(getActivity(), dialog);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.alert_adding);
        Objects.requireNonNull(dialog.getWindow()).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.show();
        ImageView close = dialog.findViewById(R.id.image_exit);
        EditText editProductName=dialog.findViewById(R.id.editProductName);
        EditText editProductSize=dialog.findViewById(R.id.editProductSize);
        textProductUnit=dialog.findViewById(R.id.textProductUnit);
        TextView textAdd=dialog.findViewById(R.id.textAdd);


        niceSpinner = dialog.findViewById(R.id.nice_spinner);
        // The spinner offers exactly these two fixed labels. Whichever label is showing is stored
        // as the product's unit text.
        List<String> dataset = new LinkedList<>(Arrays.asList("كيلو", "حبة"));
        niceSpinner.attachDataSource(dataset);



        textAdd.setOnClickListener(view -> {
            // Size must parse as an int: an empty or non-integer size marks the field and keeps
            // the dialog open without writing. The dialog closes only after addToProducts returns.
            Integer size = Helper.parseSize(editProductSize);
            if (size == null) {
                return;
            }
            // Only the size is checked. The name is stored exactly as typed, even when empty, and
            // the dialog closes once the write call returns.
            db.addToProducts(editProductName.getText().toString() , niceSpinner.getText().toString(), type,
                    size);
            dialog.cancel();
            Log.e("qqqq", "zzz" + niceSpinner.getText().toString());

        });

        close.setOnClickListener(v -> dialog.cancel());



    }



}
