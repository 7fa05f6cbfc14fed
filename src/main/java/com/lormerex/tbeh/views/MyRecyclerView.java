/*
 * Keeps a RecyclerView and its placeholder views in step with the adapter's item count. setAdapter
 * moves a single data observer from the old adapter to the new one. That observer, both
 * placeholder setters and setAdapter all call checkIfEmpty, which sets the three visibilities. The
 * placeholders may be set before or after the adapter, because each setter runs the check again.
 */
package com.lormerex.tbeh.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that shows its empty view and empty image while its adapter is missing or has
 * no items, and hides them (GONE) while it has some; the list itself is shown only then.
 */
public class MyRecyclerView extends RecyclerView {
    private View emptyView;
    private ImageView emptyImageView;

    /**
     * Only whole-change, insert and remove notifications are handled. Item-changed and move
     * notifications leave the count the same.
     */
    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            checkIfEmpty();
        }
    };

    public MyRecyclerView(Context context) {
        super(context);
    }

    public MyRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        Adapter<?> old = getAdapter();
        // Unregistering stops a replaced adapter from toggling this view later.
        if (old != null) old.unregisterAdapterDataObserver(observer);
        super.setAdapter(adapter);
        if (adapter != null) adapter.registerAdapterDataObserver(observer);
        checkIfEmpty();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        checkIfEmpty();
    }

    public void setEmptyImageView(ImageView emptyImageView) {
        this.emptyImageView = emptyImageView;
        checkIfEmpty();
    }

    private void checkIfEmpty() {
        // A null adapter counts as empty. Example: zero items makes both placeholders VISIBLE and
        // this list GONE, and one item reverses all three.
        boolean empty = getAdapter() == null || getAdapter().getItemCount() == 0;
        if (emptyView != null) emptyView.setVisibility(empty ? VISIBLE : GONE);
        if (emptyImageView != null) emptyImageView.setVisibility(empty ? VISIBLE : GONE);
        // GONE rather than INVISIBLE, so the empty list takes no layout space.
        setVisibility(empty ? GONE : VISIBLE);
    }
}
