/*
 * Gives typed access to the views of the activity_main layout. The inflate methods create the
 * layout from R.layout.activity_main and hand its root to bind, while bind can also be given a
 * root that is already inflated. bind looks up each required child by id in a fixed order. It
 * either builds the binding with all nine views or throws, naming the first id it could not find.
 * Once built, the binding's fields are final, and getRoot returns the CoordinatorLayout at the top
 * of the layout.
 */
package com.milevel.otgchecker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import com.milevel.otgchecker.R;
import com.google.android.material.appbar.AppBarLayout;

public final class ActivityMainBinding implements ViewBinding {
    /**
     * Kept private and exposed through getRoot, which ViewBinding requires; bind casts the given
     * root to this type.
     */
    @NonNull
    private final CoordinatorLayout rootView;

    @NonNull
    public final FrameLayout adView;

    @NonNull
    public final CardView appAdLayout;

    @NonNull
    public final AppBarLayout appbar;

    @NonNull
    public final CardView detect;

    @NonNull
    public final CardView deviceDetailsLayout;

    @NonNull
    public final TextView productNameTextView;

    @NonNull
    public final TextView productTypeTextView;

    @NonNull
    public final TextView testResultTextView;

    @NonNull
    public final Toolbar toolbar;

    /**
     * Private so that instances come only from bind, after every view has been found as non-null.
     */
    private ActivityMainBinding(@NonNull CoordinatorLayout rootView, @NonNull FrameLayout adView,
            @NonNull CardView appAdLayout, @NonNull AppBarLayout appbar, @NonNull CardView detect,
            @NonNull CardView deviceDetailsLayout, @NonNull TextView productNameTextView,
            @NonNull TextView productTypeTextView, @NonNull TextView testResultTextView,
            @NonNull Toolbar toolbar) {
        this.rootView = rootView;
        this.adView = adView;
        this.appAdLayout = appAdLayout;
        this.appbar = appbar;
        this.detect = detect;
        this.deviceDetailsLayout = deviceDetailsLayout;
        this.productNameTextView = productNameTextView;
        this.productTypeTextView = productTypeTextView;
        this.testResultTextView = testResultTextView;
        this.toolbar = toolbar;
    }

    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the returned root has no parent and no layout params from
        // one.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent is always false here because inflating with attach set to true returns
        // the parent, not the layout root, and bind needs the layout root. The parent is still
        // passed so the root gets layout params suited to it.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            // A true attachToParent therefore requires a non-null parent, or this call throws
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityMainBinding bind(@NonNull View rootView) {
        // On the first missing view, breaks out with its id left in "id".
        int id;
        // Each lookup stores its id in "id" before the search, so a break leaves the id of the
        // view that failed. Lookups search the whole tree under rootView, not only direct
        // children.
        missingId: {
            id = R.id.adView;
            FrameLayout adView = rootView.findViewById(id);
            if (adView == null) {
                break missingId;
            }

            id = R.id.appAdLayout;
            CardView appAdLayout = rootView.findViewById(id);
            if (appAdLayout == null) {
                break missingId;
            }

            id = R.id.appbar;
            AppBarLayout appbar = rootView.findViewById(id);
            if (appbar == null) {
                break missingId;
            }

            id = R.id.detect;
            CardView detect = rootView.findViewById(id);
            if (detect == null) {
                break missingId;
            }

            id = R.id.deviceDetailsLayout;
            CardView deviceDetailsLayout = rootView.findViewById(id);
            if (deviceDetailsLayout == null) {
                break missingId;
            }

            id = R.id.productNameTextView;
            TextView productNameTextView = rootView.findViewById(id);
            if (productNameTextView == null) {
                break missingId;
            }

            id = R.id.productTypeTextView;
            TextView productTypeTextView = rootView.findViewById(id);
            if (productTypeTextView == null) {
                break missingId;
            }

            id = R.id.testResultTextView;
            TextView testResultTextView = rootView.findViewById(id);
            if (testResultTextView == null) {
                break missingId;
            }

            id = R.id.toolbar;
            Toolbar toolbar = rootView.findViewById(id);
            if (toolbar == null) {
                break missingId;
            }

            // All nine views were found; the cast requires the layout root to be a
            // CoordinatorLayout, otherwise it throws ClassCastException.
            return new ActivityMainBinding((CoordinatorLayout) rootView, adView, appAdLayout,
                    appbar, detect, deviceDetailsLayout, productNameTextView, productTypeTextView,
                    testResultTextView, toolbar);
        }
        // Reached only through a break; the id becomes its full resource name, e.g.
        // "com.milevel.otgchecker:id/toolbar", to name the missing view.
        String missingId = rootView.getResources().getResourceName(id);
        // Fails fast with an exception instead of returning a binding with null fields.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
