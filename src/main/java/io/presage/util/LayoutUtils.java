/*
 * Turns an Ad's size, margins, position, gravity names and background colour into Android layout
 * params and view styling. It gives FrameLayout params for views inside a container, and
 * WindowManager params for a see-through application window. Every dp value passes through px,
 * which scales by display density, and size maps a missing or non-positive dimension to
 * MATCH_PARENT. The class holds no state; callers pass the Context whose display metrics are used.
 */
package io.presage.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import io.presage.model.Ad;

import java.util.List;

/**
 * Layout params and style from an Ad: size, position and margins in dp (an unset or zero size
 * fills the parent), gravity names, background colour.
 */
public final class LayoutUtils {

    /**
     * Static helpers only, so no instances.
     */
    private LayoutUtils() {
    }

    private static int px(Context context, int dp) {
        // Rounds to the nearest pixel: at density 1.5, 3 dp is 4.5 and rounds to 5 px; at density
        // 2, 10 dp gives 20 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    private static int size(Context context, int dp) {
        // Zero and negative values both fill the parent, so a width of 0 means match parent, not
        // an invisible view.
        return dp > 0 ? px(context, dp) : ViewGroup.LayoutParams.MATCH_PARENT;
    }

    private static int gravity(List<String> names) {
        // A null or empty list, or one whose names are all unknown, yields NO_GRAVITY.
        int gravity = Gravity.NO_GRAVITY;
        if (names != null) {
            for (String name : names) {
                // Names match case-sensitively and combine with OR, so repeats are harmless and
                // "bottom" plus "center_horizontal" gives a bottom-centred view; unrecognised
                // names are skipped silently.
                if ("left".equals(name)) gravity |= Gravity.LEFT;
                else if ("right".equals(name)) gravity |= Gravity.RIGHT;
                else if ("top".equals(name)) gravity |= Gravity.TOP;
                else if ("bottom".equals(name)) gravity |= Gravity.BOTTOM;
                else if ("center".equals(name)) gravity |= Gravity.CENTER;
                else if ("center_horizontal".equals(name)) gravity |= Gravity.CENTER_HORIZONTAL;
                else if ("center_vertical".equals(name)) gravity |= Gravity.CENTER_VERTICAL;
            }
        }
        return gravity;
    }

    /** A view's params in a FrameLayout; the position adds to the left and top margins. */
    public static FrameLayout.LayoutParams createLayoutParams(Context context, Ad ad) {
        Ad.Size size = ad.getSize();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                size == null ? ViewGroup.LayoutParams.MATCH_PARENT : size(context, size.width),
                size == null ? ViewGroup.LayoutParams.MATCH_PARENT : size(context, size.height),
                gravity(ad.getGravity()));
        // Margins must be set before the position is added, because setMargins overwrites all four
        // margins and would wipe the offset.
        Ad.Margins margins = ad.getMargins();
        if (margins != null) {
            params.setMargins(px(context, margins.left), px(context, margins.top),
                    px(context, margins.right), px(context, margins.bottom));
        }
        Ad.Position position = ad.getPosition();
        if (position != null) {
            // The position is an offset on top of the margin: at density 2, a left margin of 8 dp
            // and an x of 16 dp give leftMargin 16 + 32 = 48 px.
            params.leftMargin += px(context, position.x);
            params.topMargin += px(context, position.y);
        }
        return params;
    }

    public static FrameLayout.LayoutParams frameLayoutParams(Context context, Ad ad) {
        // Same result as createLayoutParams.
        return createLayoutParams(context, ad);
    }

    public static FrameLayout.LayoutParams defaultFrameLayoutParams() {
        // Fills the parent with no margins and no explicit gravity.
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /** An application window of the ad's size, at its gravity and position, see-through. */
    public static WindowManager.LayoutParams windowLayoutParams(Context context, Ad ad) {
        Ad.Size size = ad.getSize();
        // Flags are 0 and the pixel format is translucent, so transparent parts of the content
        // show what lies beneath the window.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                size == null ? ViewGroup.LayoutParams.MATCH_PARENT : size(context, size.width),
                size == null ? ViewGroup.LayoutParams.MATCH_PARENT : size(context, size.height),
                WindowManager.LayoutParams.TYPE_APPLICATION, 0, PixelFormat.TRANSLUCENT);
        params.gravity = gravity(ad.getGravity());
        if (ad.getPosition() != null) {
            // Unlike the frame params, x and y set the window offsets directly rather than adding
            // to margins, and the ad's margins are not read here.
            params.x = px(context, ad.getPosition().x);
            params.y = px(context, ad.getPosition().y);
        }
        return params;
    }

    public static WindowManager.LayoutParams defaultWindowLayoutParams() {
        // Same window type, flags and format as windowLayoutParams, sized to fill.
        return new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION, 0, PixelFormat.TRANSLUCENT);
    }

    /** The frame container's style. */
    public static void applyFrame(View view, Ad ad) {
        // The frame gets exactly the styling a zone gets.
        applyStyle(view, ad);
    }

    /** The background colour (#RRGGBB or #AARRGGBB), when the ad names one. */
    public static void applyStyle(View view, Ad ad) {
        if (ad.getBackground() != null) {
            // The string goes straight to Color.parseColor, which throws IllegalArgumentException
            // for an unknown format; a null background leaves the view's current background
            // unchanged.
            view.setBackgroundColor(Color.parseColor(ad.getBackground()));
        }
    }
}
