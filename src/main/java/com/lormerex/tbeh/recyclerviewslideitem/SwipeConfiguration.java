/*
 * Bundles what SwipeAdapter reads for one row: colours, icons, texts, the left undo flag and a
 * behaviour for each side. Builder resolves resource ids through its Context as each setter is
 * called. The private constructor applies the fallbacks once, so the adapter reads final
 * package-visible fields with them already in place. A drawable or text can still be null when
 * neither the side's own value nor the general one was set, and the adapter then skips drawing it.
 */
package com.lormerex.tbeh.recyclerviewslideitem;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

/**
 * What a row shows and does while it is swiped: per side a background colour, an icon, a
 * description and a behaviour; a left swipe may be undoable. The general drawable and
 * description apply to a side that has none of its own.
 */
public class SwipeConfiguration {

    /**
     * The adapter only tests for RESTRICTED_SWIPE, so any other value, null included, behaves as
     * NORMAL_SWIPE.
     */
    public enum SwipeBehaviour {
        /** The swipe ends in onSwipe; the adapter removes the row itself. */
        NORMAL_SWIPE,
        /** The row comes back into place, then onSwipe runs. */
        RESTRICTED_SWIPE
    }

    /**
     * Resolved colour values, not resource ids.
     */
    final int leftBackgroundColor, rightBackgroundColor, descriptionTextColor;
    final Drawable leftDrawable, rightDrawable;
    final CharSequence leftDescription, rightDescription, leftUndoDescription;
    final boolean leftUndoable;
    final SwipeBehaviour leftSwipeBehaviour, rightSwipeBehaviour;

    private SwipeConfiguration(Builder b) {
        leftBackgroundColor = b.leftBackgroundColor;
        rightBackgroundColor = b.rightBackgroundColor;
        descriptionTextColor = b.descriptionTextColor;
        // The left side always takes the general drawable, because the builder has no setter for a
        // left-only drawable.
        leftDrawable = b.drawable;
        rightDrawable = b.rightDrawable != null ? b.rightDrawable : b.drawable;
        leftDescription = b.leftDescription != null ? b.leftDescription : b.description;
        rightDescription = b.rightDescription != null ? b.rightDescription : b.description;
        // Falls back to the left description after that has taken its own fallback. A config with
        // only setDescription therefore shows that text on both sides and on the undo cover.
        leftUndoDescription = b.leftUndoDescription != null ? b.leftUndoDescription : leftDescription;
        leftUndoable = b.leftUndoable;
        leftSwipeBehaviour = b.leftSwipeBehaviour;
        rightSwipeBehaviour = b.rightSwipeBehaviour;
    }

    public static class Builder {
        private final Context context;
        /**
         * Defaults: both backgrounds transparent, text white, no icons or texts, undo off, and
         * both behaviours NORMAL_SWIPE.
         */
        private int leftBackgroundColor = Color.TRANSPARENT, rightBackgroundColor = Color.TRANSPARENT;
        private int descriptionTextColor = Color.WHITE;
        private Drawable drawable, rightDrawable;
        private CharSequence description, leftDescription, rightDescription, leftUndoDescription;
        private boolean leftUndoable;
        private SwipeBehaviour leftSwipeBehaviour = SwipeBehaviour.NORMAL_SWIPE;
        private SwipeBehaviour rightSwipeBehaviour = SwipeBehaviour.NORMAL_SWIPE;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setLeftBackgroundColorResource(@ColorRes int colorRes) {
            // Resolved at call time, so an unknown id fails here and not while drawing.
            leftBackgroundColor = ContextCompat.getColor(context, colorRes);
            return this;
        }

        public Builder setRightBackgroundColorResource(@ColorRes int colorRes) {
            rightBackgroundColor = ContextCompat.getColor(context, colorRes);
            return this;
        }

        /** The icon of both sides, unless the right side has its own. */
        public Builder setDrawableResource(@DrawableRes int drawableRes) {
            // When no right drawable is set, both sides share this one Drawable. The adapter sets
            // its bounds before each draw.
            drawable = ContextCompat.getDrawable(context, drawableRes);
            return this;
        }

        public Builder setRightDrawableResource(@DrawableRes int drawableRes) {
            rightDrawable = ContextCompat.getDrawable(context, drawableRes);
            return this;
        }

        /** The text of a side that has no description of its own. */
        public Builder setDescription(@StringRes int stringRes) {
            description = context.getString(stringRes);
            return this;
        }

        public Builder setLeftDescription(@StringRes int stringRes) {
            leftDescription = context.getString(stringRes);
            return this;
        }

        public Builder setRightDescription(@StringRes int stringRes) {
            rightDescription = context.getString(stringRes);
            return this;
        }

        /**
         * Only the left side can be undoable. A right swipe reaches onSwipe in the same call, even
         * when RESTRICTED_SWIPE rebinds it first.
         */
        public Builder setLeftUndoable(boolean undoable) {
            leftUndoable = undoable;
            return this;
        }

        public Builder setLeftUndoDescription(@StringRes int stringRes) {
            leftUndoDescription = context.getString(stringRes);
            return this;
        }

        public Builder setDescriptionTextColorResource(@ColorRes int colorRes) {
            descriptionTextColor = ContextCompat.getColor(context, colorRes);
            return this;
        }

        public Builder setLeftSwipeBehaviour(SwipeBehaviour behaviour) {
            leftSwipeBehaviour = behaviour;
            return this;
        }

        public Builder setRightSwipeBehaviour(SwipeBehaviour behaviour) {
            rightSwipeBehaviour = behaviour;
            return this;
        }

        public SwipeConfiguration build() {
            // Setters may be called in any order, since fallbacks are applied only here. A side's
            // own text or icon always beats the general one.
            return new SwipeConfiguration(this);
        }
    }
}
