/*
 * Turns raw touches on a RecyclerView into row taps and long presses. onInterceptTouchEvent passes
 * every event to a GestureDetector, which reports a finished single tap. Long presses are reported
 * from the detector's own onLongPress callback. Both paths find the row under the touch point and
 * call the listener only when that row has an adapter position and the listener is not null.
 */
package com.lormerex.tbeh.helper;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports a tap on a row to onItemClick and a long press to onItemLongClick, with the row's
 * adapter position. Touches still reach the row's own views.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    private final OnItemClickListener listener;
    private final GestureDetector gestureDetector;

    public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, OnItemClickListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes gestureDetector.onTouchEvent return true for the up event
                // of a single tap, which onInterceptTouchEvent reads as a click.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // The press point may lie between rows or on a row being removed. Either case
                // gives NO_POSITION, and then no callback runs.
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                int position = child == null ? RecyclerView.NO_POSITION : recyclerView.getChildAdapterPosition(child);
                if (position != RecyclerView.NO_POSITION && RecyclerItemClickListener.this.listener != null) {
                    RecyclerItemClickListener.this.listener.onItemLongClick(child, position);
                }
            }
        });
        // Without double-tap detection a quick second tap is a second click.
        gestureDetector.setOnDoubleTapListener(null);
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView view, @NonNull MotionEvent e) {
        // Fed every event so the detector can track the whole gesture. The result is true only for
        // the event that completes a single tap.
        boolean tapped = gestureDetector.onTouchEvent(e);
        View child = view.findChildViewUnder(e.getX(), e.getY());
        int position = child == null ? RecyclerView.NO_POSITION : view.getChildAdapterPosition(child);
        if (tapped && position != RecyclerView.NO_POSITION && listener != null) {
            listener.onItemClick(child, position);
        }
        // Never intercepting means the RecyclerView never takes the gesture over, so buttons
        // inside a row still get their touches and onTouchEvent below is never called.
        return false;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView view, @NonNull MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
