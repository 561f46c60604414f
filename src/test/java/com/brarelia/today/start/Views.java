package com.brarelia.today.start;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brarelia.newsappcommon.injection.D;
import com.brarelia.today.R;

import java.util.ArrayList;
import java.util.List;

/** Looks at what a screen shows, as a user would read it. */
public final class Views {

    private Views() {
    }

    /**
     * The user has turned the digest's auto-launch off, so that it doesn't open over a test that is
     * not about the digest when the first sync brings the digest feed.
     */
    public static void digestAutoLaunchOff() {
        D.I().getSharedPreferences().edit()
                .putBoolean(D.I().getResources().getString(R.string.pref_key_digest_setting), false).apply();
    }

    /** The first list on screen that shows items, or null. */
    public static RecyclerView filledList(Activity activity) {
        return activity == null ? null : filledList(activity.getWindow().getDecorView());
    }

    public static RecyclerView filledList(View v) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof RecyclerView && ((RecyclerView) v).getChildCount() > 0) return (RecyclerView) v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                RecyclerView found = filledList(g.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The texts of the visible text views under v, in layout order. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        texts(v, out);
        return out;
    }

    private static void texts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) texts(g.getChildAt(i), out);
        }
    }

    /** The first visible view of that class under v, or null. */
    public static <T extends View> T find(View v, Class<T> cls) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (cls.isInstance(v)) return cls.cast(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                T found = find(g.getChildAt(i), cls);
                if (found != null) return found;
            }
        }
        return null;
    }
}
