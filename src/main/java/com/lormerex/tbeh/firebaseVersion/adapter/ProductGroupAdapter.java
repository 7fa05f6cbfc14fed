/*
 * Shows a list of products as swipeable rows, each with name, unit and quantity, plus buttons that
 * raise or lower the quantity in place. The adapter keeps no storage of its own: it changes the
 * list it was given and reports each change to ProductGroupFragment by product id. The type
 * string, "0" or "1", decides what a swipe in the non-delete direction and the confirm dialog do.
 * With "0", the confirm dialog moves a product to type "1" and a swipe opens an edit dialog; with
 * "1", both move it back to "0". Each path that drops a row calls the fragment first, then removes
 * the row and notifies the RecyclerView.
 */
package com.lormerex.tbeh.firebaseVersion.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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

import androidx.recyclerview.widget.RecyclerView;

import com.lormerex.tbeh.R;
import com.lormerex.tbeh.firebaseVersion.fragments.ProductGroupFragment;
import com.lormerex.tbeh.firebaseVersion.model.Product;
import com.lormerex.tbeh.helper.Helper;
import com.lormerex.tbeh.helper.MyContextWrapper;
import com.lormerex.tbeh.mySpinner.NiceSpinner;
import com.lormerex.tbeh.recyclerviewslideitem.SwipeAdapter;
import com.lormerex.tbeh.recyclerviewslideitem.SwipeConfiguration;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

public class ProductGroupAdapter extends SwipeAdapter {
    /**
     * The caller's list, changed in place by removals and quantity edits, so the caller sees the
     * same edits; every position argument below is an index into it.
     */
    private final List<Product> mDataSet;
    private final ProductGroupFragment productGroupFragment;
    private final Context mContext;
    /**
     * Compared against "0" and "1". With any other value, a non-delete swipe does nothing, and the
     * confirm dialog's second button keeps its layout text and removes the row without changing
     * its type.
     */
    private final String type;

    public ProductGroupAdapter(List<Product> dataSet, Context context, ProductGroupFragment productGroupFragment,
                               String type) {
        this.mDataSet = dataSet;
        this.productGroupFragment = productGroupFragment;
        this.mContext = context;
        this.type = type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateSwipeViewHolder(ViewGroup parent, int viewType) {
        View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_products, parent, true);
        return new ProductViewHolder(v1);
    }

    @Override
    public void onBindSwipeViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final ProductViewHolder productViewHolder = (ProductViewHolder) viewHolder;
        // The click handlers below capture this product at bind time, and read the row's position on click.
        final Product product = mDataSet.get(position);
        productViewHolder.text_product_name.setText(product.getProductName());
        productViewHolder.text_product_unit.setText(product.getProductUnit());
        productViewHolder.text_amount.setText(String.valueOf(product.getProductQuantity()));
        productViewHolder.linear_main.setOnClickListener(view -> {
            if (product.getProductLink() != null && !product.getProductLink().isEmpty()) {
                if (!product.getProductLink().startsWith("http://") && !product.getProductLink().startsWith("https://"))
                    product.setProductLink("http://" + product.getProductLink());
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(product.getProductLink()));
                mContext.startActivity(browserIntent);
            }
        });

        // Plus has no confirm path: 4 becomes 5, and the new value goes to the label and the
        // fragment. The product is stored back at the row's current adapter position, which can
        // differ from the bind-time position after earlier removals.
        productViewHolder.image_plus.setOnClickListener(view -> {
            product.setProductQuantity(product.getProductQuantity() + 1);
            mDataSet.set(productViewHolder.getAdapterPosition(), product);
            productViewHolder.text_amount.setText(String.valueOf(product.getProductQuantity()));
            productGroupFragment.updateProductQuantity(product.getProductId(), product.getProductQuantity());
        });

        productViewHolder.image_minus.setOnClickListener(view -> {
            // NO_POSITION means the row is being removed or is no longer bound, so the tap is
            // ignored.
            if (productViewHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                try {
                    product.setProductQuantity(product.getProductQuantity() - 1);
                    mDataSet.set(productViewHolder.getAdapterPosition(), product);
                    // Dropping below 1, for example 1 to 0, does not send the new quantity; it
                    // opens the confirm dialog to delete the product or switch its type. By
                    // contrast, 3 goes to 2, the label shows "2", and 2 is sent to the fragment.
                    if (product.getProductQuantity() < 1)
                        ShowConfirmDialog(productViewHolder.getAdapterPosition());
                    else {
                        productViewHolder.text_amount.setText(String.valueOf(product.getProductQuantity()));
                        productGroupFragment.updateProductQuantity(product.getProductId(), product.getProductQuantity());
                    }
                    // If the list is now empty, the fragment's removeUserProducts is called and
                    // every row is redrawn.
                    if (mDataSet.isEmpty()) {
                        productGroupFragment.removeUserProducts();
                        notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    Toast.makeText(mContext, "انتظر قليلا حتى تحديث البيانات", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Left swipes use normal behaviour with the delete colour and icon and can be undone; right
     * swipes use restricted behaviour with the mark colour and done icon.
     */
    @Override
    public SwipeConfiguration onCreateSwipeConfiguration(Context context, int position) {
        return new SwipeConfiguration.Builder(context)
                .setLeftBackgroundColorResource(R.color.color_delete)
                .setRightBackgroundColorResource(R.color.color_mark)
                .setDrawableResource(R.drawable.ic_delete_white_24dp)
                .setRightDrawableResource(R.drawable.ic_done_white_24dp)
                .setRightDescription(R.string.app_name)
                .setLeftDescription(R.string.app_name)
                .setDescription(R.string.action_delete)
                .setLeftUndoable(true)
                .setLeftUndoDescription(R.string.action_deleted)
                .setDescriptionTextColorResource(android.R.color.white)
                .setLeftSwipeBehaviour(SwipeConfiguration.SwipeBehaviour.NORMAL_SWIPE)
                .setRightSwipeBehaviour(SwipeConfiguration.SwipeBehaviour.RESTRICTED_SWIPE)
                .build();
    }

    @Override
    public void onSwipe(int position, int direction) {
        // Direction -1 deletes the product. Otherwise type "0" opens the edit dialog and keeps the
        // row, while type "1" sets the product's type to "0", drops the row and shows a short
        // toast.
        if (direction == -1) {
            removeItem(position);
        } else if (type.equalsIgnoreCase("0")) {
            ShowUpdateDialog(position);
        } else if (type.equalsIgnoreCase("1")) {
            productGroupFragment.updateProductType(mDataSet.get(position).getProductId(), "0");
            mDataSet.remove(position);
            notifyItemRemoved(position);
            Toast.makeText(mContext, "تم الشراء", Toast.LENGTH_SHORT).show();
        }
    }

    private void removeItem(int position) {
        // The id is read before the row is removed, because after remove(position) that index
        // holds the next product or is out of range.
        productGroupFragment.removeProduct(mDataSet.get(position).getProductId());
        mDataSet.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    /**
     * Caches the row's child views once per inflated layout, so binding needs no lookups.
     */
    static class ProductViewHolder extends RecyclerView.ViewHolder {
        final TextView text_product_name, text_product_unit, text_amount;
        final ImageView image_plus, image_minus;
        final LinearLayout linear_main;

        private ProductViewHolder(View view) {
            super(view);

            text_product_name = view.findViewById(R.id.text_product_name);
            text_product_unit = view.findViewById(R.id.text_product_unit);
            text_amount = view.findViewById(R.id.text_amount);
            image_plus = view.findViewById(R.id.image_plus);
            image_minus = view.findViewById(R.id.image_minus);
            linear_main = view.findViewById(R.id.linear_main);
        }
    }

    /**
     * Opened when minus takes a quantity below 1. The position is fixed when the dialog opens, so
     * delete and update act on that index even if the list changes while the dialog is shown.
     */
    private void ShowConfirmDialog(final int position) {
        final Dialog dialog = new Dialog(mContext, R.style.MyDialog);
        MyContextWrapper.forceRTLIfSupported(mContext, dialog);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.alert_confirm);
        // requireNonNull throws a NullPointerException at once if the dialog has no window;
        // otherwise the window resizes for the soft keyboard.
        Objects.requireNonNull(dialog.getWindow()).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.show();

        TextView delete_product = dialog.findViewById(R.id.delete_product);
        TextView update_product = dialog.findViewById(R.id.update_product);
        ImageView image_exit = dialog.findViewById(R.id.image_exit);
        // The second button's text names the move: update_product1 for "0" items, update_product2
        // for "1" items.
        if (type.equalsIgnoreCase("0")) {
            update_product.setText(mContext.getString(R.string.update_product1));
        } else if (type.equalsIgnoreCase("1")) {
            update_product.setText(mContext.getString(R.string.update_product2));
        }
        delete_product.setOnClickListener(v -> {
            removeItem(position);
            dialog.cancel();
        });

        // Flips the product's type, "0" to "1" or "1" to "0", then removes the row from this list.
        update_product.setOnClickListener(v -> {
            if (type.equalsIgnoreCase("0")) {
                productGroupFragment.updateProductType(mDataSet.get(position).getProductId(), "1");
            } else if (type.equalsIgnoreCase("1")) {
                productGroupFragment.updateProductType(mDataSet.get(position).getProductId(), "0");
            }
            mDataSet.remove(position);
            notifyItemRemoved(position);
            dialog.cancel();
        });
        image_exit.setOnClickListener(v -> dialog.cancel());

    }

    /**
     * Opened by a non-delete swipe when type is "0". It prefills name, unit and quantity from the
     * product at position and sends the edits to the fragment.
     */
    private void ShowUpdateDialog(final int position) {
        final Dialog dialog = new Dialog(mContext, R.style.MyDialog);
        MyContextWrapper.forceRTLIfSupported(mContext, dialog);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.alert_adding);
        Objects.requireNonNull(dialog.getWindow()).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.show();

        RelativeLayout relativeAlert = dialog.findViewById(R.id.relative_alert);
        EditText editProductName = dialog.findViewById(R.id.editProductName);
        EditText editProductSize = dialog.findViewById(R.id.editProductSize);
        TextView textProductUnit = dialog.findViewById(R.id.textProductUnit);
        TextView textAdd = dialog.findViewById(R.id.textAdd);
        TextView text_alert = dialog.findViewById(R.id.text_alert);
        text_alert.setText(mContext.getString(R.string.updating));

        NiceSpinner niceSpinner = dialog.findViewById(R.id.nice_spinner);
        // The spinner offers two fixed unit labels, and its text is then set to the product's
        // current unit.
        List<String> dataSet = new LinkedList<>(Arrays.asList("كيلو", "حبة"));
        niceSpinner.attachDataSource(dataSet);
        niceSpinner.setText(mDataSet.get(position).getProductUnit());

        editProductName.setText(mDataSet.get(position).getProductName());
        textProductUnit.setText(mDataSet.get(position).getProductUnit());
        editProductSize.setText("" + mDataSet.get(position).getProductQuantity());
        textAdd.setOnClickListener(view -> {
            // A size field that is empty or not a plain integer is marked and the dialog stays
            // open. The unit is the spinner's choice.
            Integer size = Helper.parseSize(editProductSize);
            if (size == null) {
                return;
            }
            // The fragment receives the id, the edited name, the spinner's text as the unit and
            // the parsed size; notifyDataSetChanged then redraws every row from mDataSet.
            productGroupFragment.updateProduct(mDataSet.get(position).getProductId(),
                    editProductName.getText().toString(), niceSpinner.getText().toString(),
                    size);
            notifyDataSetChanged();
            dialog.cancel();
        });

        // Tapping the outer layout closes the dialog without saving.
        relativeAlert.setOnClickListener(view -> dialog.cancel());

    }
}
