/*
 * Lists, adds and edits the products of one type stored under Product/<groupId> in Firebase.
 * onCreateView opens a live query filtered on productType equal to type, and its callbacks keep
 * productList, which the adapter shares, in step with the database. The floating button opens a
 * dialog whose input is validated and parsed. The entry is then merged into an existing product of
 * the same name by adding to its quantity, or else stored as a new product under a pushed key. The
 * other public methods write single nodes or fields and never touch productList, so the list
 * learns of those writes only through the listener.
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

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lormerex.tbeh.R;
import com.lormerex.tbeh.firebaseVersion.adapter.ProductGroupAdapter;
import com.lormerex.tbeh.firebaseVersion.model.Product;
import com.lormerex.tbeh.helper.Helper;
import com.lormerex.tbeh.helper.MyContextWrapper;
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

public class ProductGroupFragment extends Fragment {
    private MyRecyclerView recyclerProducts;
    private FloatingActionButton addProductFirebase;
    private DatabaseReference mReference;
    /**
     * Filters the query, and is written as productType on products created or updated here.
     */
    private String type;
    /**
     * The child of "Product" that holds this group's products; every read and write goes under it.
     */
    private String groupId;
    private TextView emptyTextAction;

    private final List<Product> productList = new ArrayList<>();
    private NiceSpinner niceSpinner;
    private ProductGroupAdapter productGroupAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    /**
     * These fields point into the dialog currently open and are reassigned each time it opens.
     */
    private EditText editProductName;
    private EditText editProductLink;
    private EditText editProductSize;
    private TextView  textProductUnit;
    private ChildEventListener productListener;

    public ProductGroupFragment() {
    }

    /**
     * Both values are kept in fields and in the arguments, so a fragment the system recreates
     * through the empty constructor reads them back in onCreate. The query and every write path
     * use them.
     */
    public static ProductGroupFragment newInstance(String type, String groupId) {
        ProductGroupFragment fragment = new ProductGroupFragment();
        fragment.type = type;
        fragment.groupId = groupId;
        Bundle args = new Bundle();
        args.putString("type", type);
        args.putString("groupId", groupId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getString("type");
            groupId = getArguments().getString("groupId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
        ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product_firebase, container, false);

        // keepSynced keeps the local cache of the whole "Product" node fresh, including products
        // of other groups and types.
        mReference = FirebaseDatabase.getInstance().getReference("Product");
        mReference.keepSynced(true);

        addProductFirebase = view.findViewById(R.id.addProductFirebase);
        recyclerProducts = view.findViewById(R.id.recycler_products);
        emptyTextAction = view.findViewById(R.id.emptyTextAction);
        recyclerProducts.setEmptyView(view.findViewById(R.id.emptyView));
        recyclerProducts.setEmptyImageView(view.findViewById(R.id.emptyImage));

        initializeControllers();
        addProductFirebase.setOnClickListener(v -> {
            ShowAddingDialog();
        });

        recyclerProducts.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(),
            recyclerProducts, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));
        return view;
    }

    private void initializeControllers() {
        // The adapter shares productList and gets type along with a reference back to this
        // fragment.
        productGroupAdapter = new ProductGroupAdapter(productList, getActivity(), ProductGroupFragment.this, type);
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerProducts.setLayoutManager(mLayoutManager);
        recyclerProducts.setAdapter(productGroupAdapter);

        getProducts();
    }

    private void getProducts() {
        // Only products whose productType equals type reach this listener. Products with equal
        // productType arrive in key order. The list is emptied first, since a recreated view adds
        // the listener again and receives every product again.
        productList.clear();
        productListener = mReference.child(groupId).orderByChild("productType").equalTo(type).addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, String s) {
                // Appends in arrival order, which follows the query's sort on productType, then
                // key.
                Product product = dataSnapshot.getValue(Product.class);
                productList.add(product);
                productGroupAdapter.notifyDataSetChanged();
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, String s) {
                Product product = dataSnapshot.getValue(Product.class);
                // Finds the product by its stored productId child rather than the snapshot key;
                // addProduct writes the same value to both. The product must already be in the
                // list, otherwise getItempos returns -1 and set throws.
                String key = dataSnapshot.child("productId").getValue(String.class);
                Log.e("index", "><><> " + getItempos(productList, key));
                productList.set(getItempos(productList, key), product);
                productGroupAdapter.notifyDataSetChanged();
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
                // A product this list already dropped itself is no longer found.
                int index = getItempos(productList, dataSnapshot.getKey());
                if (index != -1) {
                    productList.remove(index);
                    productGroupAdapter.notifyItemRemoved(index);
                }
            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    private void ShowAddingDialog() {
        // requireNonNull throws when the fragment is not attached to an activity.
        final Dialog dialog = new Dialog(Objects.requireNonNull(getActivity()), R.style.MyDialog);
        MyContextWrapper.forceRTLIfSupported(getActivity(), dialog);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.alert_adding);
        // With adjust-resize the keyboard shrinks the dialog instead of covering its fields.
        Objects.requireNonNull(dialog.getWindow()).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.show();

        ImageView imageExit = dialog.findViewById(R.id.image_exit);
        editProductName = dialog.findViewById(R.id.editProductName);
        editProductLink = dialog.findViewById(R.id.editProductLink);
        editProductSize = dialog.findViewById(R.id.editProductSize);
        textProductUnit = dialog.findViewById(R.id.textProductUnit);
        TextView textAdd = dialog.findViewById(R.id.textAdd);
        niceSpinner = dialog.findViewById(R.id.nice_spinner);
        // These two unit labels fill the spinner, and the chosen label is stored as productUnit.
        LinkedList<String> dataSet = new LinkedList<>(Arrays.asList("كيلو", "حبة"));
        niceSpinner.attachDataSource(dataSet);

        // Steps run in order: validate both fields, parse the size, write, then close. Any failed
        // step returns early, leaving the dialog open with its error marks.
        textAdd.setOnClickListener(v -> {
            if (!validateForm()) {
                return;
            }
            // validateForm only rejects an empty size; a number beyond int range is marked too.
            Integer size = Helper.parseSize(editProductSize);
            if (size == null) {
                return;
            }
            addProductORUpdate(editProductName.getText().toString(), editProductLink.getText().toString(), niceSpinner.getText().toString(), size);
            dialog.cancel();
        });
        imageExit.setOnClickListener(v -> {
            dialog.cancel();
        });
    }

    /**
     * push() makes a unique, time-ordered key, used both as
     * the node key and as productId.
     */
    private void addProduct(String productName, String productLink, String productUnit, int quantity) {
        Product product = new Product();
        String key = mReference.child(groupId).push().getKey();
        product.setProductId(key);
        product.setProductQuantity(quantity);
        product.setProductName(productName);
        product.setProductLink(productLink);
        // Setting productType to this fragment's type makes the new product match the live query,
        // so onChildAdded shows it.
        product.setProductType(type);
        product.setProductUnit(productUnit);
        mReference.child(groupId).child(product.getProductId()).setValue(product);
    }

    /**
     * Reads once every product in the group with exactly this name, across all types. If none
     * match, a new product is pushed. Otherwise the quantity is added to the stored one: an
     * existing 3 plus an entered 2 writes 5.
     */
    private void addProductORUpdate(String productName,String productLink, String unit, int quantitySize) {
        mReference.child(groupId).orderByChild("productName").equalTo(productName).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                Product product = new Product();
                String productId = "";
                int quantity = 0;
                // The loop keeps only the last match's key and quantity, so when names repeat, the
                // last child in key order wins.
                for (DataSnapshot singleSnapshot : dataSnapshot.getChildren()) {
                    System.out.println(singleSnapshot.getKey());
                    System.out.println(Objects.requireNonNull(singleSnapshot.child("productName").getValue()).toString());
                    productId = singleSnapshot.getKey();
                    // Unboxing throws NullPointerException if a matching child has no
                    // productQuantity.
                    quantity = singleSnapshot.child("productQuantity").getValue(Integer.class);
                }
                Log.e("productId", " >> " + productId);
                Log.e("quantity", " >> " + quantity);
                // productId starts empty and is replaced only by a match, so empty means no
                // product has this name. Both checks test the same thing.
                if (Objects.requireNonNull(productId).isEmpty() || productId.equalsIgnoreCase("")) {
                    addProduct(productName, productLink, unit, quantitySize);
                } else {
                    product.setProductQuantity(quantity + quantitySize);
                    product.setProductId(productId);
                    product.setProductName(productName);
                    product.setProductLink(productLink);
                    product.setProductUnit(unit);
                    // updateChildren writes only the keys in the map and leaves the node's other
                    // children as they are.
                    mReference.child(groupId).child(productId).updateChildren(product.toMap());
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mReference.child(groupId).removeEventListener(productListener);
    }

    /**
     * After the delete, onChildRemoved drops the row, but only if the product is of this
     * fragment's type.
     */
    public void removeProduct(String key) {
        mReference.child(groupId).child(key).removeValue();
    }

    /**
     * Deletes every product of the group, of all types, not only those shown here.
     */
    public void removeUserProducts() {
        mReference.child(groupId).removeValue();
    }

    /**
     * Overwrites the stored quantity, unlike addProductORUpdate, which adds to it.
     */
    public void updateProductQuantity(String key, int quantity) {
        mReference.child(groupId).child(key).child("productQuantity").setValue(quantity);
    }

    /**
     * A product whose new type differs from type no longer matches the query and arrives at
     * onChildRemoved.
     */
    public void updateProductType(String key, String productType) {
        mReference.child(groupId).child(key).child("productType").setValue(productType);
    }

    /**
     * productType is set to this fragment's type and productLink is left unset.
     */
    public void updateProduct(String key, String name, String unit, int quantity) {
        Product product = new Product();
        product.setProductId(key);
        product.setProductQuantity(quantity);
        product.setProductName(name);
        product.setProductType(type);
        product.setProductUnit(unit);
        mReference.child(groupId).child(key).updateChildren(product.toMap());
    }

    /**
     * Linear scan with a case-insensitive comparison that returns the first match, or -1 for an
     * empty list or an unknown id. For example, ids [a1,b2] with "B2" give 1. A product with a
     * null id would throw here.
     */
    private int getItempos(List<Product> list, String id) {
        int pos = -1;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getProductId().equalsIgnoreCase(id)) {
                pos = i;
                break;
            }
        }
        return pos;
    }


    /**
     * Checks both fields rather than stopping at the first failure, so both error marks can show
     * at once. Marks on fields that pass are cleared, and the link is optional.
     */
    private boolean validateForm() {
        boolean result = true;
        if (TextUtils.isEmpty(editProductName.getText().toString())) {
            editProductName.setError(getString(R.string.required));
            result = false;
        } else {
            editProductName.setError(null);
        }
        if (TextUtils.isEmpty(editProductSize.getText().toString())) {
            editProductSize.setError(getString(R.string.required));
            result = false;
        } else {
            editProductSize.setError(null);
        }

        return result;
    }

}
