/*
 * Wraps each row in a FrameLayout and attaches an ItemTouchHelper when the adapter is attached, so
 * a subclass only supplies holders, binding, a SwipeConfiguration per row and onSwipe. Every
 * finished swipe goes through onItemSwiped. It either rebinds the row, defers an undoable left
 * swipe, or calls onSwipe at once. A deferred swipe stores its position in undoPosition and posts
 * commitUndo on the main-thread handler. undoPosition is the only shared state: binding draws the
 * undo cover on that row, getMovementFlags locks it, and commitPendingUndo or undo clears it. At
 * most one swipe is pending, and a new swipe commits the old one first.
 */
package com.lormerex.tbeh.recyclerviewslideitem;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * An adapter whose rows can be swiped left (onSwipe(position, -1)) or right (onSwipe(position, 1)),
 * as the row's SwipeConfiguration says. Each row is a FrameLayout of this adapter's own, handed
 * to onCreateSwipeViewHolder as the parent to inflate into. An undoable left swipe covers the row
 * with the undo text for UNDO_MILLIS; a tap on it undoes, otherwise onSwipe runs afterwards.
 */
public abstract class SwipeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Time the undo cover stays before the left swipe is committed: 3000 ms, that is three
     * seconds.
     */
    private static final long UNDO_MILLIS = 3000;
    /**
     * Marks the cover view so a later bind can find and remove it. Recycled rows may still carry a
     * cover from another position.
     */
    private static final Object UNDO_TAG = new Object();

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One fixed Runnable instance, so removeCallbacks cancels exactly the commit that was posted.
     */
    private final Runnable commitUndo = this::commitPendingUndo;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ItemTouchHelper touchHelper;
    /**
     * Adapter position whose left swipe waits for the undo time, or NO_POSITION when none is
     * waiting.
     */
    private int undoPosition = RecyclerView.NO_POSITION;

    public abstract RecyclerView.ViewHolder onCreateSwipeViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindSwipeViewHolder(RecyclerView.ViewHolder holder, int position);

    public abstract SwipeConfiguration onCreateSwipeConfiguration(Context context, int position);

    /** direction is -1 for a left swipe and 1 for a right swipe. */
    public abstract void onSwipe(int position, int direction);

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        FrameLayout row = new FrameLayout(parent.getContext());
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The undo cover is added only when the holder's itemView is a FrameLayout, as it is when
        // the subclass returns this row itself as the itemView.
        return onCreateSwipeViewHolder(row, viewType);
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        onBindSwipeViewHolder(holder, position);
        // Rows whose itemView is some other view are bound normally but never get an undo cover.
        if (!(holder.itemView instanceof FrameLayout)) return;
        FrameLayout row = (FrameLayout) holder.itemView;
        // A recycled row may still carry the cover of the position it showed before. Removing it
        // first keeps the cover on the pending row only.
        View oldCover = row.findViewWithTag(UNDO_TAG);
        if (oldCover != null) row.removeView(oldCover);
        if (position == undoPosition) {
            // The cover takes the left side's background and undo text. That text falls back to
            // the left description when no undo text was set.
            SwipeConfiguration config = onCreateSwipeConfiguration(row.getContext(), position);
            TextView cover = new TextView(row.getContext());
            cover.setTag(UNDO_TAG);
            cover.setText(config.leftUndoDescription);
            cover.setTextColor(config.descriptionTextColor);
            cover.setBackgroundColor(config.leftBackgroundColor);
            cover.setGravity(Gravity.CENTER);
            // A tap on the cover calls undo, which cancels the delayed commit and rebinds the row
            // without the cover.
            cover.setOnClickListener(v -> undo());
            row.addView(cover, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Converts 14 sp to pixels for this screen. drawSwipeSide uses this size for the swipe
        // descriptions.
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                recyclerView.getResources().getDisplayMetrics()));
        // A new helper is made on each attach. onDetachedFromRecyclerView releases it, so the
        // adapter can later be set on another list.
        touchHelper = new ItemTouchHelper(new SwipeCallback());
        touchHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Attaching to null removes the helper's listeners and decorations from the old list.
        if (touchHelper != null) touchHelper.attachToRecyclerView(null);
        touchHelper = null;
    }

    /**
     * Where every finished swipe lands (ItemTouchHelper.LEFT or RIGHT). A restricted side brings
     * the row back before onSwipe; an undoable left swipe waits for the undo time first.
     */
    public void onItemSwiped(RecyclerView.ViewHolder holder, int direction) {
        // An earlier pending removal is done first; it may move this row up.
        commitPendingUndo();
        // This position is read only after the earlier commit has run, so it reflects any shift
        // that commit caused.
        int position = holder.getBindingAdapterPosition();
        // NO_POSITION means the holder no longer maps to an item, for example because that commit
        // removed it. The swipe is then dropped.
        if (position == RecyclerView.NO_POSITION) return;
        boolean left = direction == ItemTouchHelper.LEFT;
        SwipeConfiguration config = onCreateSwipeConfiguration(holder.itemView.getContext(), position);
        SwipeConfiguration.SwipeBehaviour behaviour = left ? config.leftSwipeBehaviour : config.rightSwipeBehaviour;
        if (behaviour == SwipeConfiguration.SwipeBehaviour.RESTRICTED_SWIPE) {
            // Rebinding brings the swiped-away row back into place. onSwipe still runs below with
            // the swipe's direction.
            notifyItemChanged(position);
        } else if (left && config.leftUndoable) {
            // The row stays in the list under its cover, and getMovementFlags locks it.
            // onSwipe(position, -1) follows after UNDO_MILLIS unless undo or another swipe comes
            // first.
            undoPosition = position;
            notifyItemChanged(position);
            handler.postDelayed(commitUndo, UNDO_MILLIS);
            return;
        }
        // ItemTouchHelper.LEFT maps to -1 and any other direction, here RIGHT, maps to 1.
        onSwipe(position, left ? -1 : 1);
    }

    private void commitPendingUndo() {
        if (undoPosition == RecyclerView.NO_POSITION) return;
        // Cancels the timer when a new swipe forces the commit early. When the timer itself runs,
        // nothing is left to remove.
        handler.removeCallbacks(commitUndo);
        int position = undoPosition;
        // Cleared before onSwipe, so any rebind of that position triggered from onSwipe draws no
        // cover.
        undoPosition = RecyclerView.NO_POSITION;
        onSwipe(position, -1);
    }

    private void undo() {
        if (undoPosition == RecyclerView.NO_POSITION) return;
        handler.removeCallbacks(commitUndo);
        int position = undoPosition;
        undoPosition = RecyclerView.NO_POSITION;
        // Rebinding with undoPosition cleared removes the cover. onSwipe is not called for this
        // swipe.
        notifyItemChanged(position);
    }

    /** Draws the side's colour, icon and description in the space the moving row uncovers. */
    private void drawSwipeSide(Canvas canvas, View row, float dX, SwipeConfiguration config) {
        // A negative dX means the row moves left, so the uncovered strip lies at its right edge.
        // Example: a row from x 0 to 1080 with dX -200 clips to x 880 to 1080.
        boolean left = dX < 0;
        int top = row.getTop(), bottom = row.getBottom();
        int edge = left ? row.getRight() : row.getLeft();
        float density = row.getResources().getDisplayMetrics().density;
        // Margin is 16 dp and icon size 24 dp. At density 3 they are 48 and 72 px.
        int margin = Math.round(16 * density), iconSize = Math.round(24 * density);
        canvas.save();
        // drawColor fills the whole clip, so without this clip the colour would cover the entire
        // list.
        canvas.clipRect(left ? edge + dX : edge, top, left ? edge : edge + dX, bottom);
        canvas.drawColor(left ? config.leftBackgroundColor : config.rightBackgroundColor);
        int textX = left ? edge - margin : edge + margin;
        Drawable icon = left ? config.leftDrawable : config.rightDrawable;
        if (icon != null) {
            // The icon sits one margin in from the edge and the text one margin beyond it. Left
            // example: edge 1080, margin 48, icon 72 gives an icon from 960 to 1032, and
            // right-aligned text ending at 912.
            int iconLeft = left ? edge - margin - iconSize : edge + margin;
            int iconTop = (top + bottom - iconSize) / 2;
            icon.setBounds(iconLeft, iconTop, iconLeft + iconSize, iconTop + iconSize);
            icon.draw(canvas);
            textX = left ? iconLeft - margin : iconLeft + iconSize + margin;
        }
        CharSequence text = left ? config.leftDescription : config.rightDescription;
        if (text != null) {
            textPaint.setColor(config.descriptionTextColor);
            textPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
            // Centres the text vertically. Ascent is negative and descent positive, so subtracting
            // their half-sum puts the middle of the glyphs on the row's middle.
            float baseline = (top + bottom) / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
            canvas.drawText(text.toString(), textX, baseline, textPaint);
        }
        // Drops the clip so the rest of the drawing is not limited to the strip.
        canvas.restore();
    }

    private class SwipeCallback extends ItemTouchHelper.Callback {
        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder holder) {
            int position = holder.getBindingAdapterPosition();
            // A row under the undo cover, or one no longer bound to an item, cannot be swiped.
            boolean locked = position == RecyclerView.NO_POSITION || position == undoPosition;
            // Absolute LEFT/RIGHT, so the directions stay physical in a right-to-left layout.
            return makeMovementFlags(0, locked ? 0 : ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder holder,
                              @NonNull RecyclerView.ViewHolder target) {
            // Drag flags are zero, so no drag starts and no move is ever accepted.
            return false;
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder holder, int direction) {
            onItemSwiped(holder, direction);
        }

        @Override
        public void onChildDraw(@NonNull Canvas canvas, @NonNull RecyclerView recyclerView,
                                @NonNull RecyclerView.ViewHolder holder, float dX, float dY,
                                int actionState, boolean isCurrentlyActive) {
            int position = holder.getBindingAdapterPosition();
            // Draws only during a swipe with some offset on a bound row. The configuration is
            // built anew on every frame.
            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && dX != 0 && position != RecyclerView.NO_POSITION) {
                drawSwipeSide(canvas, holder.itemView, dX,
                        onCreateSwipeConfiguration(recyclerView.getContext(), position));
            }
            // super translates the row by dX. The background was drawn first, so it stays beneath
            // the row.
            super.onChildDraw(canvas, recyclerView, holder, dX, dY, actionState, isCurrentlyActive);
        }
    }
}
