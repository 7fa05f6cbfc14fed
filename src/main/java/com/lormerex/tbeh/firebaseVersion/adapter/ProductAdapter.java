/*
 * Shows Product items in swipeable item_products rows for ExistingFragmentFirebase, with type "0"
 * or "1" deciding how a right swipe and the confirm dialog move a product. The plus and minus
 * buttons change the quantity in place and send it to the fragment. A minus that takes the
 * quantity below 1 opens a dialog offering delete or a type change instead. A left swipe,
 * direction -1, deletes through removeItem, while a right swipe opens an edit dialog for type "0"
 * or, for type "1", sets the product's type to "0". Each change is sent to the fragment first and
 * then mirrored in mDataSet with a matching notify call.
 */
package com.lormerex.tbeh.firebaseVersion.adapter;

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

import androidx.recyclerview.widget.RecyclerView;

import com.lormerex.tbeh.R;
import com.lormerex.tbeh.firebaseVersion.fragments.ExistingFragmentFirebase;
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

public class ProductAdapter extends SwipeAdapter {

    private final ExistingFragmentFirebase existingFragment;
    /**
     * type is compared, ignoring case, with "0" and "1". Any other value makes a right swipe do
     * nothing.
     */
    private final String type;
    private final Context mContext;
    private final List<Product> mDataSet;

    public ProductAdapter(List<Product> data, Context context, ExistingFragmentFirebase existingFragment, String type) {

        this.mDataSet = data;
        this.existingFragment = existingFragment;
        this.mContext = context;
        this.type = type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateSwipeViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_products, parent, true);
        return new ProductAdapter.ProductViewHolder(view);
    }

    @Override
    public void onBindSwipeViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

        final ProductAdapter.ProductViewHolder holder = (ProductAdapter.ProductViewHolder) viewHolder;

        final Product mProduct = mDataSet.get(position);
        holder.text_product_name.setText(mProduct.getProductName());
        holder.text_product_unit.setText(mProduct.getProductUnit());
        holder.text_amount.setText(String.valueOf(mProduct.getProductQuantity()));

        // Increments the bound Product, writes it back at the current adapter position, refreshes
        // the label and pushes the new value. For example, 2 becomes 3 and
        // updateProductQuantity(id, 3) is called.
        holder.image_plus.setOnClickListener(v -> {
            mProduct.setProductQuantity(mProduct.getProductQuantity() + 1);
            mDataSet.set(holder.getAdapterPosition(), mProduct);
            holder.text_amount.setText(String.valueOf(mProduct.getProductQuantity()));
            existingFragment.updateProductQuantity(mProduct.getProductId(), mProduct.getProductQuantity());
        });

        holder.image_minus.setOnClickListener(v -> {

            // During a removal the holder can report NO_POSITION, and set(-1, ...) on the list
            // would throw, so such clicks are ignored.
            if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {

                mProduct.setProductQuantity(mProduct.getProductQuantity() - 1);
                mDataSet.set(holder.getAdapterPosition(), mProduct);
                // For example, a quantity of 1 becomes 0, so the confirm dialog opens instead. The
                // label still shows 1 and no quantity is sent to the fragment.
                if (mProduct.getProductQuantity() < 1) {
                    ShowConfirmDialog(holder.getAdapterPosition());

                } else {
                    holder.text_amount.setText(String.valueOf(mProduct.getProductQuantity()));
                    existingFragment.updateProductQuantity(mProduct.getProductId(), mProduct.getProductQuantity());
                }

                if (mDataSet.isEmpty()) {
                    existingFragment.removeUserProducts();
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public SwipeConfiguration onCreateSwipeConfiguration(Context context, int position) {
        // The left swipe uses NORMAL_SWIPE with undo and the delete drawable; the right swipe uses
        // RESTRICTED_SWIPE with the done drawable.
        return new SwipeConfiguration.Builder(context)
                .setLeftBackgroundColorResource(R.color.color_delete)
                .setRightBackgroundColorResource(R.color.color_mark)
                .setDrawableResource(R.drawable.ic_delete_white_24dp)
                .setRightDrawableResource(R.drawable.ic_done_white_24dp)
                .setRightDescription(R.string.action_deleted)
                .setLeftUndoable(true)
                .setDescription(R.string.app_name)
                .setLeftUndoDescription(R.string.action_deleted)
                .setDescriptionTextColorResource(android.R.color.white)
                .setLeftSwipeBehaviour(SwipeConfiguration.SwipeBehaviour.NORMAL_SWIPE)
                .setRightSwipeBehaviour(SwipeConfiguration.SwipeBehaviour.RESTRICTED_SWIPE)
                .build();
    }

    @Override
    public void onSwipe(int position, int direction) {

        // direction -1 deletes the product
        if (direction == -1) {

            removeItem(position);

        } else {

            // Type "0" opens the edit dialog, while type "1" moves the product to type "0" and
            // drops the row.
            if (type.equalsIgnoreCase("0")) {
                ShowUpdateDialog(position);

            } else if (type.equalsIgnoreCase("1")) {

                // The fragment call comes before the removal because it reads the product id at
                // this position, and after remove() that index points to the next product.
                existingFragment.updateProductType(mDataSet.get(position).getProductId(), "0");
                mDataSet.remove(position);
                notifyItemRemoved(position);
                // A short fixed toast confirms the move.
                Toast.makeText(mContext, "تم الشراء", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Shared by the left swipe and the confirm dialog's delete button. The id is read and sent to
     * the fragment before the row is removed, for the same index reason as in onSwipe.
     */
    private void removeItem(int position) {

        existingFragment.removeProduct(mDataSet.get(position).getProductId());
        mDataSet.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    static class ProductViewHolder extends RecyclerView.ViewHolder {

        final TextView text_product_name, text_product_unit;
        final TextView text_amount;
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
     * Opened when the quantity drops below 1. The update button's label depends on type, and
     * pressing it flips the product's type ("0" to "1" or "1" to "0") and removes the row. Delete
     * removes the product through removeItem, and the exit icon or a cancel closes the dialog with
     * no change.
     */
    private void ShowConfirmDialog(final int position) {

        final Dialog dialog = new Dialog(mContext, R.style.MyDialog);
        MyContextWrapper.forceRTLIfSupported(mContext, dialog);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.alert_confirm);

        // SOFT_INPUT_ADJUST_RESIZE makes the dialog window resize when the keyboard opens.
        Objects.requireNonNull(dialog.getWindow()).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.show();

        TextView deleteProduct = dialog.findViewById(R.id.delete_product);
        TextView updateProduct = dialog.findViewById(R.id.update_product);
        ImageView imageExit = dialog.findViewById(R.id.image_exit);

        if (type.equalsIgnoreCase("0")) {
            updateProduct.setText(mContext.getString(R.string.update_product1));
        } else if (type.equalsIgnoreCase("1")) {
            updateProduct.setText(mContext.getString(R.string.update_product2));
        }

        deleteProduct.setOnClickListener(v -> {

            removeItem(position);
            dialog.cancel();
        });

        updateProduct.setOnClickListener(v -> {

            if (type.equalsIgnoreCase("0")) {
                // The type change is sent while position still points at this product; the row is
                // removed only after it.
                existingFragment.updateProductType(mDataSet.get(position).getProductId(), "1");

            } else if (type.equalsIgnoreCase("1")) {
                existingFragment.updateProductType(mDataSet.get(position).getProductId(), "0");
            }
            mDataSet.remove(position);
            notifyItemRemoved(position);

            dialog.cancel();
        });

        imageExit.setOnClickListener(v -> dialog.cancel());
    }

    /**
     * Edit dialog for a type "0" product, pre-filled with its name, unit and quantity. On confirm
     * it sends the edited values to the fragment and rebinds every row. mDataSet is not edited
     * here, so the rebind reads the existing objects in it.
     */
    private void ShowUpdateDialog(final int position) {

        final Dialog dialog = new Dialog(mContext, R.style.MyDialog);
        MyContextWrapper.forceRTLIfSupported(mContext, dialog);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.alert_adding);
        // ADJUST_RESIZE keeps the name and size fields visible above the keyboard.
        Objects.requireNonNull(dialog.getWindow()).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.show();

        RelativeLayout relativeAlert = dialog.findViewById(R.id.relative_alert);
        EditText editProductName = dialog.findViewById(R.id.editProductName);
        EditText editProductSize = dialog.findViewById(R.id.editProductSize);
        TextView textProductUnit = dialog.findViewById(R.id.textProductUnit);
        TextView textAdd = dialog.findViewById(R.id.textAdd);
        TextView text_alert = dialog.findViewById(R.id.text_alert);

        text_alert.setText(mContext.getString(R.string.updating));


        NiceSpinner spinner = dialog.findViewById(R.id.nice_spinner);
        // The spinner gets two fixed unit labels, and its text is then set to the product's
        // current unit.
        List<String> units = new LinkedList<>(Arrays.asList("كيلو", "حبة"));
        spinner.attachDataSource(units);
        spinner.setText(mDataSet.get(position).getProductUnit());

        editProductName.setText(mDataSet.get(position).getProductName());
        textProductUnit.setText(mDataSet.get(position).getProductUnit());
        // %d writes the int quantity, so 5 becomes "5", which the size parse on confirm reads
        // back.
        editProductSize.setText(String.format("%d", mDataSet.get(position).getProductQuantity()));

        textAdd.setOnClickListener(v -> {

            // The unit sent is the spinner's choice. A size field that is empty or not a whole
            // number is marked and the dialog stays open.
            Integer size = Helper.parseSize(editProductSize);
            if (size == null) {
                return;
            }
            existingFragment.updateProduct(mDataSet.get(position).getProductId(), editProductName.getText().toString(),
                    spinner.getText().toString(), size);
            notifyDataSetChanged();
            dialog.cancel();
        });

        // Tapping the outer layout closes the dialog without sending anything.
        relativeAlert.setOnClickListener(v -> dialog.cancel());
    }
}
