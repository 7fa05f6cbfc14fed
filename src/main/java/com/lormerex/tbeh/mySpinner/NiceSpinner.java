package com.lormerex.tbeh.mySpinner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.PopupMenu;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A text view showing the chosen item of its data source, the first one at first. Tapping it
 * opens a drop-down (a PopupMenu anchored to it) with the other items; choosing one sets the text.
 */
public class NiceSpinner extends AppCompatTextView {
    private final List<String> items = new ArrayList<>();

    public NiceSpinner(Context context) {
        this(context, null);
    }

    public NiceSpinner(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public NiceSpinner(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        setOnClickListener(v -> showDropDown());
    }

    public void attachDataSource(List<String> dataSource) {
        items.clear();
        items.addAll(dataSource);
        if (!items.isEmpty()) setText(items.get(0));
    }

    private void showDropDown() {
        PopupMenu popup = new PopupMenu(getContext(), this);
        String current = getText().toString();
        for (String item : items) {
            if (!item.equals(current)) popup.getMenu().add(item);
        }
        if (popup.getMenu().size() == 0) return;
        popup.setOnMenuItemClickListener(menuItem -> {
            setText(menuItem.getTitle());
            return true;
        });
        popup.show();
    }
}
