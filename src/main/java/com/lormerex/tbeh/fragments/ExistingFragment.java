/*
 * Shows the locally stored products of one type as a vertical list. newInstance stores the type in
 * the fragment arguments and onCreate reads it back. onCreateView then opens a ForsahDB, gives the
 * list its empty-state views and calls initializeProducts, which loads db.getAllProducts(type)
 * into a new ProductAdapter. Tap and long-press handlers are registered with empty bodies.
 */
package com.lormerex.tbeh.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lormerex.tbeh.R;
import com.lormerex.tbeh.helper.RecyclerItemClickListener;
import com.lormerex.tbeh.offline.ForsahDB;
import com.lormerex.tbeh.offline.adapter.ProductAdapter;
import com.lormerex.tbeh.offline.models.ProductModel;
import com.lormerex.tbeh.views.MyRecyclerView;

import java.util.ArrayList;

public class ExistingFragment extends Fragment {


    private MyRecyclerView recyclerProducts;
    private ArrayList<ProductModel> productList;
    private ProductAdapter productAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private ForsahDB db;
    /**
     * Set directly by newInstance and again from the arguments in onCreate. It stays null for an
     * instance made without arguments, and that null is what gets passed to getAllProducts.
     */
    private String type;
    private TextView emptyTextAction;




    /**
     * type is also kept in the arguments, so a fragment the system recreates through the empty
     * constructor reads it back in onCreate.
     */
    public static ExistingFragment newInstance(String type) {
        ExistingFragment myFragment = new ExistingFragment();
        myFragment.type = type;
        Bundle args = new Bundle();
        args.putString("type", type);
        myFragment.setArguments(args);
        return myFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getString("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_recycler, container, false);
        // db has to be created before initializeProducts runs, because initializeProducts reads
        // from it straight away.
        db = new ForsahDB(getActivity());
        recyclerProducts = view.findViewById(R.id.recycler_products);
        emptyTextAction = view.findViewById(R.id.emptyTextAction);
        // The empty view and empty image are handed to the list before initializeProducts attaches
        // the adapter.
        recyclerProducts.setEmptyView(view.findViewById(R.id.emptyView));
        recyclerProducts.setEmptyImageView(view.findViewById(R.id.emptyImage));
        initializeProducts();
        recyclerProducts.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerProducts,
                new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {

                    }

                    @Override
                    public void onItemLongClick(View view, int position) {

                    }
                }));



        return view;
    }


    /**
     * Each call rebuilds everything. It re-queries the database and replaces the list, the layout
     * manager and the adapter rather than updating the old adapter, so calling it again reloads
     * the screen from ForsahDB.
     */
    public void initializeProducts() {
        productList = db.getAllProducts(type);
        recyclerProducts.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerProducts.setLayoutManager(mLayoutManager);
        // The adapter receives this fragment and the same type that selected the rows.
        productAdapter = new ProductAdapter(productList, getActivity(), ExistingFragment.this , type);
        recyclerProducts.setAdapter(productAdapter);
        productAdapter.notifyDataSetChanged();
    }


}
