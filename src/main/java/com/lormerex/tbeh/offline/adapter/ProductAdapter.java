/*
 * RecyclerView adapter over an in-memory list of ProductModel rows of one type, where each edit is
 * also written to ForsahDB. Each row shows name, unit and quantity with plus and minus buttons,
 * and at quantity 1 minus opens a dialog to delete the row or change its type. A left swipe
 * deletes the row. A right swipe opens an edit dialog for type "0", or sets type "0" for type "1".
 * Dialog deletes, type changes, edits and the right swipe then call
 * existingFragment.initializeProducts(). A swipe delete removes the entry from mDataSet directly.
 */
package com.lormerex.tbeh.offline.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lormerex.tbeh.R;
import com.lormerex.tbeh.fragments.ExistingFragment;
import com.lormerex.tbeh.helper.Helper;
import com.lormerex.tbeh.helper.MyContextWrapper;
import com.lormerex.tbeh.mySpinner.NiceSpinner;
import com.lormerex.tbeh.offline.ForsahDB;
import com.lormerex.tbeh.offline.models.ProductModel;
import com.lormerex.tbeh.recyclerviewslideitem.SwipeAdapter;
import com.lormerex.tbeh.recyclerviewslideitem.SwipeConfiguration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

public class ProductAdapter extends SwipeAdapter {


    /**
     * The same list object the caller passed in. Swipe deletes remove entries from it, and the
     * plus and minus handlers change its models in place.
     */
    private final ArrayList<ProductModel> mDataSet;
    private final Context mContext;
    /**
     * Scratch value shared by every row's click handlers. It carries the new quantity only within
     * a single click.
     */
    private int finalQuantity;
    private final ForsahDB db;
    private final ExistingFragment existingFragment;
    /**
     * Product type of this list. "0" and "1" choose the swipe and dialog branches, and any other
     * value takes neither.
     */
    private final String type;

    public ProductAdapter(ArrayList<ProductModel> productModel, Context context, ExistingFragment fragment, String type) {
        mDataSet = productModel;
        mContext = context;
        existingFragment = fragment;
        this.type = type;
        db = new ForsahDB(mContext);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateSwipeViewHolder(@NonNull ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_products, parent, true);
        return new ProductViewHolder(itemView);
    }

    @Override
    public void onBindSwipeViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final ProductViewHolder productHolder = (ProductViewHolder) holder;
        final ProductModel mDataItem = mDataSet.get(position);
        productHolder.text_product_name.setText(mDataItem.getProductName());
        productHolder.text_product_unit.setText(mDataItem.getProductUnit());
        // Prefixing "" turns the int into a string. Passing the int itself would make setText
        // treat it as a string resource id.
        productHolder.text_amount.setText("" + mDataItem.getProductQuantity());

        // Example: quantity 3 becomes 4 in the model, the label and the database row, and then
        // every visible row is rebound.
        productHolder.image_plus.setOnClickListener(view -> {
            finalQuantity = mDataItem.getProductQuantity() + 1;
            mDataItem.setProductQuantity(finalQuantity);
            productHolder.text_amount.setText("" + finalQuantity);
            db.updateProductQuantity(mDataItem.getOffID(), finalQuantity);
            notifyDataSetChanged();
        });

        // The quantity never drops below 1. At 1, the dialog opens and the value is left
        // unchanged.
        productHolder.image_minus.setOnClickListener(view -> {
            if (mDataItem.getProductQuantity() > 1) {
                finalQuantity = mDataItem.getProductQuantity() - 1;
                mDataItem.setProductQuantity(finalQuantity);
                productHolder.text_amount.setText("" + finalQuantity);
                db.updateProductQuantity(mDataItem.getOffID(), finalQuantity);
                notifyDataSetChanged();
            } else if (mDataItem.getProductQuantity() == 1) {
                // Uses the row's current position, which moves when a row above is removed.
                ShowConfirmDialog(productHolder.getAdapterPosition());
            }
        });
    }

    @Override
    public SwipeConfiguration onCreateSwipeConfiguration(@NonNull Context context, int position) {

        // The same configuration is returned for every position. The left side is a normal,
        // undoable swipe with the delete icon, and the right side is a restricted swipe with the
        // done icon.
        return new SwipeConfiguration.Builder(context)
                .setLeftBackgroundColorResource(R.color.color_delete)
                .setRightBackgroundColorResource(R.color.color_mark)
                .setDrawableResource(R.drawable.ic_delete_white_24dp)
                .setRightDrawableResource(R.drawable.ic_done_white_24dp)
                .setRightDescription(R.string.action_deleted)
                .setLeftUndoable(true)
                .setLeftUndoDescription(R.string.action_deleted)
                .setDescriptionTextColorResource(android.R.color.white)
                .setLeftSwipeBehaviour(SwipeConfiguration.SwipeBehaviour.NORMAL_SWIPE)
                .setRightSwipeBehaviour(SwipeConfiguration.SwipeBehaviour.RESTRICTED_SWIPE)
                .build();

    }

    @Override
    public void onSwipe(int position, int direction) {

        // Direction -1 deletes the database row first, using the model's offline id. It then
        // removes the list entry, and notifyItemRemoved shifts the later rows up.
        if (direction == -1) {
            db.deleteProductSelected("" + mDataSet.get(position).getOffID());
            mDataSet.remove(position);
            notifyItemRemoved(position);
        } else if (type.equalsIgnoreCase("0")) {

            // Type "0" opens the edit dialog, and nothing is written until it is saved.
            ShowUpdateDialog(position);

        } else if (type.equalsIgnoreCase("1")) {
            // Type "1" sets the row's stored type to "0" and shows a short toast. mDataSet is not
            // changed in this method.
            db.updateProductType(mDataSet.get(position).getOffID(), "0");
            existingFragment.initializeProducts();
            notifyDataSetChanged();
            Toast.makeText(mContext, "تم الشراء",Toast.LENGTH_SHORT).show();

        }
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }


    @SuppressLint("UseCompatLoadingForDrawables")
    public void ShowDeleteDialog(final int position) {
        final Dialog dialog = new Dialog(mContext, R.style.MyDialog);
        MyContextWrapper.forceRTLIfSupported(mContext, dialog);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.alert_delete);
        dialog.show();
        TextView yes = dialog.findViewById(R.id.yes);
        TextView no = dialog.findViewById(R.id.no);
        yes.setOnClickListener(view -> {
            Toast.makeText(mContext, "Marked item as read at position " + position, Toast.LENGTH_SHORT).show();
            notifyDataSetChanged();
            dialog.cancel();
        });
        no.setOnClickListener(view -> dialog.cancel());
    }


    @SuppressLint("UseCompatLoadingForDrawables")
    private void ShowConfirmDialog(final int position) {
        final Dialog dialog = new Dialog(mContext, R.style.MyDialog);
        MyContextWrapper.forceRTLIfSupported(mContext, dialog);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.alert_confirm);
        // ADJUST_RESIZE shrinks the dialog window when the soft keyboard appears, so that its
        // fields stay visible.
        Objects.requireNonNull(dialog.getWindow()).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.show();
        TextView delete_product = dialog.findViewById(R.id.delete_product);
        TextView update_product = dialog.findViewById(R.id.update_product);
        ImageView cancel = dialog.findViewById(R.id.image_exit);

        if (type.equalsIgnoreCase("0")) {
            update_product.setText(mContext.getString(R.string.update_product1));
        } else if (type.equalsIgnoreCase("1")) {
            update_product.setText(mContext.getString(R.string.update_product2));
        }
        delete_product.setOnClickListener(view -> {

            db.deleteProductSelected("" + mDataSet.get(position).getOffID());
            notifyDataSetChanged();
            existingFragment.initializeProducts();
            dialog.cancel();

        });
        update_product.setOnClickListener(view -> {

            // Swaps the type, so "0" becomes "1" and "1" becomes "0", moving the row to the other
            // list.
            if (type.equalsIgnoreCase("0")) {
                db.updateProductType(mDataSet.get(position).getOffID(), "1");

            } else if (type.equalsIgnoreCase("1")) {

                db.updateProductType(mDataSet.get(position).getOffID(), "0");
            }
            existingFragment.initializeProducts();
            notifyDataSetChanged();
            dialog.cancel();
        });
        cancel.setOnClickListener(view -> dialog.cancel());
    }

    /**
     * Edit dialog prefilled with the row's name, unit and quantity. On save, the unit written back
     * is the spinner's choice.
     */
    private void ShowUpdateDialog(final int position) {
        final Dialog dialog = new Dialog(mContext, R.style.MyDialog);
        MyContextWrapper.forceRTLIfSupported(mContext, dialog);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.alert_adding);
        Objects.requireNonNull(dialog.getWindow()).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.show();
        RelativeLayout relative_alert = dialog.findViewById(R.id.relative_alert);
        EditText editProductName = dialog.findViewById(R.id.editProductName);
        EditText editProductSize = dialog.findViewById(R.id.editProductSize);
        TextView textProductUnit = dialog.findViewById(R.id.textProductUnit);
        TextView textAdd = dialog.findViewById(R.id.textAdd);
        TextView text_alert = dialog.findViewById(R.id.text_alert);
        text_alert.setText(mContext.getString(R.string.updating));

        NiceSpinner niceSpinner = dialog.findViewById(R.id.nice_spinner);
        // Unit choices offered in the spinner. The row's current unit is shown as the spinner text
        // even if it is neither of these.
        List<String> dataset = new LinkedList<>(Arrays.asList("كيلو", "حبة"));
        niceSpinner.attachDataSource(dataset);
        niceSpinner.setText(mDataSet.get(position).getProductUnit());

        editProductName.setText(mDataSet.get(position).getProductName());
        textProductUnit.setText(mDataSet.get(position).getProductUnit());
        editProductSize.setText(mDataSet.get(position).getProductQuantity() + "");
        textAdd.setOnClickListener(view -> {
            // An empty or non-numeric quantity marks the field and keeps the dialog open unsaved.
            Integer quantity = Helper.parseSize(editProductSize);
            if (quantity == null) {
                return;
            }

            // Writes the edited name, the spinner's unit and the parsed quantity for the row's id.
            // The row's type stays as it is.
            db.updateProduct(mDataSet.get(position).getOffID(), editProductName.getText().toString(), niceSpinner.getText().toString(), quantity);

            existingFragment.initializeProducts();
            notifyDataSetChanged();

            dialog.cancel();
        });

        // Tapping the outer layout closes the dialog without saving.
        relative_alert.setOnClickListener(view -> dialog.cancel());
    }

    /**
     * Finds each row's child views once when the item is inflated, so that binding does not search
     * the layout again.
     */
    static class ProductViewHolder extends RecyclerView.ViewHolder {

        final TextView text_product_name;
        final TextView text_product_unit;
        final TextView text_amount;
        final ImageView image_plus;
        final ImageView image_minus;
        final LinearLayout linear_main;


        ProductViewHolder(@NonNull View itemView) {
            super(itemView);

            text_product_name = itemView.findViewById(R.id.text_product_name);
            text_product_unit = itemView.findViewById(R.id.text_product_unit);
            text_amount = itemView.findViewById(R.id.text_amount);
            image_plus = itemView.findViewById(R.id.image_plus);
            image_minus = itemView.findViewById(R.id.image_minus);
            linear_main = itemView.findViewById(R.id.linear_main);


        }

    }
}
