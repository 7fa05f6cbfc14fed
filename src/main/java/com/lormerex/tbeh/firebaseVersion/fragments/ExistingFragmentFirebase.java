/*
 * Shows one user's products of a single type from the Realtime Database "Product" node and lets
 * the user add to them. onCreateView builds the views and adapter, then getProducts attaches a
 * child listener on Product/<userId> filtered by productType, which keeps productList and the
 * adapter in step until onDestroyView drops it. The add dialog checks name and size, then
 * addProductORUpdate looks up a product of the same name under the user and either raises its
 * quantity or writes a new record under a pushed key. The public update and remove methods write
 * single records or fields under that same user node, and the listener carries the results back
 * into the list.
 */
package com.lormerex.tbeh.firebaseVersion.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lormerex.tbeh.R;
import com.lormerex.tbeh.firebaseVersion.adapter.ProductAdapter;
import com.lormerex.tbeh.firebaseVersion.model.Product;
import com.lormerex.tbeh.helper.Helper;
import com.lormerex.tbeh.helper.MyContextWrapper;
import com.lormerex.tbeh.helper.PreferenceHelper;
import com.lormerex.tbeh.helper.RecyclerItemClickListener;
import com.lormerex.tbeh.mySpinner.NiceSpinner;
import com.lormerex.tbeh.views.MyRecyclerView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

public class ExistingFragmentFirebase extends Fragment {

    /**
     * Shared with ProductAdapter by reference, so every add, set or remove on it must be followed
     * by a notify call on productAdapter for the rows to match.
     */
    private final List<Product> productList = new ArrayList<>();
    private String type;
    private DatabaseReference mReference;
    private RecyclerView.LayoutManager mLayoutManager;
    private PreferenceHelper preferenceHelper;
    private EditText editProductName, editProductSize;
    private TextView textProductUnit, emptyTextAction;
    private NiceSpinner niceSpinner;
    private FloatingActionButton addProductFirebase;
    private MyRecyclerView recyclerProducts;
    private ProductAdapter productAdapter;
    /**
     * Kept so onDestroyView can hand the same listener object back to the database.
     */
    private ChildEventListener productListener;

    public ExistingFragmentFirebase() {
    }

    /**
     * The type goes both into the field and into the arguments bundle, because a fragment the
     * system recreates keeps only its arguments and onCreate reads type back from there.
     */
    public static ExistingFragmentFirebase newInstance(String type) {
        ExistingFragmentFirebase fragment = new ExistingFragmentFirebase();
        fragment.type = type;
        Bundle args = new Bundle();
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getString("type");
        }
    }

    public View onCreateView(final LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View rootView = layoutInflater.inflate(R.layout.fragment_product_firebase, viewGroup, false);
        preferenceHelper = new PreferenceHelper(getActivity());
        mReference = FirebaseDatabase.getInstance().getReference("Product");
        // Keeps this node cached and synced locally even while no listener is attached, so reads
        // here can be answered from the local copy.
        mReference.keepSynced(true);

        addProductFirebase = rootView.findViewById(R.id.addProductFirebase);
        recyclerProducts = rootView.findViewById(R.id.recycler_products);
        emptyTextAction = rootView.findViewById(R.id.emptyTextAction);

        // The empty view and image are shown by MyRecyclerView in place of the list when the
        // adapter has no rows.
        recyclerProducts.setEmptyView(rootView.findViewById(R.id.emptyView));
        recyclerProducts.setEmptyImageView(rootView.findViewById(R.id.emptyImage));

        initializeControllers();

        addProductFirebase.setOnClickListener(view -> ShowAddingDialog());
        recyclerProducts.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerProducts, new RecyclerItemClickListener.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));
        return rootView;
    }

    private void initializeControllers() {
        // The adapter gets productList itself and this fragment, so it sees the listener's changes
        // once notified.
        productAdapter = new ProductAdapter(productList, getActivity(), this, type);
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerProducts.setLayoutManager(mLayoutManager);
        recyclerProducts.setAdapter(productAdapter);
        // Must run after setAdapter, since the listener callbacks call productAdapter as soon as
        // existing products arrive.
        getProducts();
    }

    private void getProducts() {
        // Listens only to the current user's products whose productType equals this tab's type.
        // onChildAdded fires once for every existing match and then for each later one, so
        // productList, emptied first, fills one item at a time. Moves are not acted on here.
        productList.clear();
        productListener = mReference.child(preferenceHelper.getUserId()).orderByChild("productType").equalTo(type).addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                Product product = dataSnapshot.getValue(Product.class);
                productList.add(product);
                productAdapter.notifyDataSetChanged();
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                Product product = dataSnapshot.getValue(Product.class);
                String productId = dataSnapshot.child("productId").getValue(String.class);
                // Rows are found by the product's own productId field, which addProduct writes
                // equal to the node key.
                int index = getItempos(productList, productId);
                Log.e("index", "><><> " + getItempos(productList, productId));
                // Replace with the new data
                productList.set(index, product);

                // Update the adapter and notify data set changed
                productAdapter.notifyDataSetChanged();
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                // A product this list already dropped itself is no longer found.
                int index = getItempos(productList, dataSnapshot.getKey());
                // Only the removed row is announced, while adds and changes redraw the whole list.
                if (index != -1) {
                    productList.remove(index);
                    productAdapter.notifyItemRemoved(index);
                }
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Asks the database to drop productListener on the user path used in getProducts, since
        // each new view registers another listener there.
        mReference.child(preferenceHelper.getUserId()).removeEventListener(productListener);
    }

    private void ShowAddingDialog() {
        // Throws if the fragment is no longer attached to an activity.
        Dialog dialog = new Dialog(Objects.requireNonNull(getActivity()), R.style.MyDialog);
        MyContextWrapper.forceRTLIfSupported(getActivity(), dialog);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.alert_adding);
        // Resizes the dialog window when the keyboard opens so the fields stay visible.
        Objects.requireNonNull(dialog.getWindow()).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.show();
        ImageView cancel = dialog.findViewById(R.id.image_exit);
        editProductName = dialog.findViewById(R.id.editProductName);
        editProductSize = dialog.findViewById(R.id.editProductSize);
        textProductUnit = dialog.findViewById(R.id.textProductUnit);
        TextView textAdd = dialog.findViewById(R.id.textAdd);
        niceSpinner = dialog.findViewById(R.id.nice_spinner);
        // The spinner gets a fixed list of two unit labels; whichever one is shown is saved as the
        // product unit.
        LinkedList<String> dataset = new LinkedList<>(Arrays.asList("كيلو", "حبة"));
        niceSpinner.attachDataSource(dataset);
        textAdd.setOnClickListener(v -> {
            if (!validateForm()) {
                return;
            }

            // The unit is the spinner's visible text, which is one of the two entries attached
            // above. A size beyond int range is marked like an empty one.
            Integer size = Helper.parseSize(editProductSize);
            // A null size keeps the dialog open so the user can correct the entry.
            if (size == null) {
                return;
            }
            addProductORUpdate(editProductName.getText().toString(), niceSpinner.getText().toString()
                    , size);
            // The dialog closes as soon as the lookup is started, before the database answers.
            dialog.cancel();
        });
        cancel.setOnClickListener(v -> dialog.cancel());
    }

    private void addProduct(String productName, String productUnit, int productQuantity) {
        // push() creates a new unique key on the device without a server round trip; the key is
        // used both as the node name and as productId.
        String productId = mReference.child(preferenceHelper.getUserId()).push().getKey();
        Product product = new Product();
        product.setProductId(productId);
        product.setProductQuantity(productQuantity);
        product.setProductName(productName);
        product.setProductType(type);
        product.setProductUnit(productUnit);
        mReference.child(preferenceHelper.getUserId()).child(product.getProductId()).setValue(product);
    }

    /**
     * Reads once all of this user's products whose productName equals the given name exactly, then
     * adds to the match or creates a new product. Example: an existing match with quantity 3 and
     * an entry of 2 gives an update with quantity 5.
     */
    private void addProductORUpdate(String productName, String productUnit, int productQuantity) {
        mReference.child(preferenceHelper.getUserId()).orderByChild("productName").equalTo(productName).addListenerForSingleValueEvent(
                new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        Product product = new Product();
                        // Starting values of 0 and "" mean an empty query result leads to
                        // addProduct below.
                        int quantity = 0;
                        String productId = "";
                        for (DataSnapshot childSnapshot : dataSnapshot.getChildren()) {
                            System.out.println(childSnapshot.getKey());
                            System.out.println(Objects.requireNonNull(childSnapshot.child("productName").getValue()).toString());
                            // If several products share the name, the last child iterated supplies
                            // the key and quantity.
                            productId = childSnapshot.getKey();
                            quantity = childSnapshot.child("productQuantity").getValue(Integer.class);
                        }
                        Log.e("productId", " >> " + productId);
                        Log.e("quantity", " >> " + quantity);
                        // An empty key means nothing matched, so a new product is created with
                        // this tab's type.
                        if (Objects.requireNonNull(productId).isEmpty() || productId.equalsIgnoreCase("")) {
                            addProduct(productName, productUnit, productQuantity);
                        } else {
                            product.setProductQuantity(quantity + productQuantity);
                            product.setProductId(productId);
                            product.setProductName(productName);
                            product.setProductUnit(productUnit);
                            // updateChildren merges the map into the existing node instead of
                            // replacing it, so fields absent from the map keep their stored
                            // values.
                            mReference.child(preferenceHelper.getUserId()).child(productId).updateChildren(product.toMap());
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // On a failed read nothing is written and the user only sees an error
                        // toast.
                        Toast.makeText(getActivity(), getString(R.string.error_create_user), Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Deleting the node makes the listener's onChildRemoved drop the row from productList.
     */
    public void removeProduct(String productId) {
        mReference.child(preferenceHelper.getUserId()).child(productId).removeValue();
    }

    public void removeUserProducts() {
        // Deletes the user's whole subtree, so products of every type go, not only this tab's.
        mReference.child(preferenceHelper.getUserId()).removeValue();

    }

    /**
     * Writes only the quantity field; onChildChanged then replaces the whole row with the new
     * data.
     */
    public void updateProductQuantity(String productId, int productQuantity) {
        mReference.child(preferenceHelper.getUserId()).child(productId).child("productQuantity").setValue(productQuantity);
    }

    /**
     * A new productType takes the product out of this tab's query, so here it arrives as a
     * removal.
     */
    public void updateProductType(String productId, String productType) {
        mReference.child(preferenceHelper.getUserId()).child(productId).child("productType").setValue(productType);
    }

    /**
     * The product is written with this fragment's type, whatever type it had before.
     */
    public void updateProduct(String productId, String productName, String productUnit, int productQuantity) {
        Product product = new Product();
        product.setProductId(productId);
        product.setProductQuantity(productQuantity);
        product.setProductName(productName);
        product.setProductType(type);
        product.setProductUnit(productUnit);
        mReference.child(preferenceHelper.getUserId()).child(productId).updateChildren(product.toMap());
    }


    /**
     * Linear search comparing ids without regard to case; returns -1 when no row has that id.
     */
    private int getItempos(List<Product> productList, String productId) {
        for (int i = 0; i < productList.size(); i++) {
            if (productList.get(i).getProductId().equalsIgnoreCase(productId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Both fields are checked before returning, so both error messages can show at once; whether
     * the size is a number is left to Helper.parseSize.
     */
    private boolean validateForm() {
        boolean valid = true;
        String name = editProductName.getText().toString();
        if (TextUtils.isEmpty(name)) {
            editProductName.setError(getString(R.string.required));
            valid = false;
        } else {
            editProductName.setError(null);
        }
        String size = editProductSize.getText().toString();
        if (TextUtils.isEmpty(size)) {
            editProductSize.setError(getString(R.string.required));
            valid = false;
        } else {
            editProductSize.setError(null);
        }
        return valid;
    }
}
