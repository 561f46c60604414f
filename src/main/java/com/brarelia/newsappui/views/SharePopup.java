/*
 * An anchored popup that shows a shareable item, either as an image with a title or as a large
 * title alone, plus the most recently used share target and a list of other apps that can handle
 * the share intent. The last target is kept as a flattened component string in the
 * "sharedSettings" preferences; picking a list entry saves it there. Both the list and the
 * last-used row end in handleShare, which launches the intent, records analytics and dismisses the
 * popup. onCreate builds and fills the layout, and onResume starts a 500 ms poll that rebuilds the
 * content after a rotation until the dismiss listener marks the popup dismissed.
 */
package com.brarelia.newsappui.views;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brarelia.newsappcommon.analyticssupport.AnalyticsEventTracker;
import com.brarelia.newsappcommon.image.AIMSUrlLoaderKt;
import com.brarelia.newsappcommon.injection.D;
import com.brarelia.newsappui.R;
import com.brarelia.newsappui.utils.ShareUtils;

import java.util.List;

public class SharePopup extends AbsAnchoredPopup {
    /**
     * Static, so one handler is shared by every instance; it runs the orientation poll.
     */
    private static Handler handler = new Handler();

    private final AnalyticsEventTracker eventTracker = D.I().getEventTracker();
    /**
     * Compares the stored orientation with the current one and, on a change, switches between the
     * big-title and image layouts; it reposts itself every 500 ms until dismissed becomes true.
     */
    private Runnable checkForOrientationChange = new Runnable() {
        @Override
        public void run() {
            if (currOrientation != anchor.getContext().getResources().getConfiguration().orientation) {
                currOrientation = anchor.getContext().getResources().getConfiguration().orientation;
                setContent();
            }

            if (!dismissed) {
                handler.postDelayed(checkForOrientationChange, 500);
            }
        }
    };

    private NBCResizableTextView bigTitle;
    private int currOrientation;
    private boolean dismissed;
    /**
     * The flattened component name of the last share target, or "" when none has been saved.
     */
    private String lastShareProvider;
    private ViewGroup lastSharedLayout;
    private ImageView lastUsedIcon;
    private TextView lastUsedTitle;
    private AdapterView listViewShareProviders;
    private ImageView mainArt;
    private NBCResizableTextView title;
    private ShareableItem shareItem;

    public SharePopup(ViewGroup v, ShareableItem shareItem) {
        super(v, R.style.Animation_Popup);
        this.shareItem = shareItem;
    }

    private void addLastUsedShare() {
        // Runs only when a target has been saved; the string is split at "/" into package and
        // class, the form written by flattenToString, and resolved through the package manager.
        if (!TextUtils.isEmpty(lastShareProvider)) {
            Intent intent = new Intent();
            String[] shareProvider = lastShareProvider.split("/");
            intent.setComponent(new ComponentName(shareProvider[0], shareProvider[1]));
            PackageManager manager = anchor.getContext().getPackageManager();

            List<ResolveInfo> queryResults = manager.queryIntentActivities(intent, 0);

            // If the saved app can no longer be resolved, the query comes back empty and the
            // last-used row is left as the layout defines it.
            if (queryResults.size() > 0) {
                final ResolveInfo resolveInfo = queryResults.get(0);
                lastUsedTitle.setVisibility(View.VISIBLE);
                lastUsedTitle.setText(resolveInfo.loadLabel(anchor.getContext().getPackageManager()));
                lastUsedIcon.setImageDrawable(resolveInfo.loadIcon(anchor.getContext().getPackageManager()));
                lastUsedIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    private List addSystemShares(Intent shareIntent) {
        PackageManager packageManager = anchor.getContext().getPackageManager();
        // Lists every activity that accepts the share intent, minus the saved last target, which
        // has its own row.
        List shareProviders = packageManager.queryIntentActivities(shareIntent, 0);
        removeLastShareFromList(shareProviders);
        listViewShareProviders.setAdapter(new SystemShareAdapter(anchor.getContext(),
                shareProviders));
        return shareProviders;
    }

    private void findViews(View popupLayout) {
        bigTitle = (NBCResizableTextView) popupLayout.findViewById(R.id.gridItemBigText);
        mainArt = (ImageView) popupLayout.findViewById(R.id.mainArt);
        listViewShareProviders = (AdapterView) popupLayout.findViewById(R.id.listViewShareIcons);
        title = (NBCResizableTextView) popupLayout.findViewById(R.id.mainTitle);
        lastUsedTitle = (TextView) popupLayout.findViewById(R.id.title);
        lastUsedIcon = (ImageView) popupLayout.findViewById(R.id.shareIcon);
        lastSharedLayout = (ViewGroup) popupLayout.findViewById(R.id.lastSharedLayout);
    }

    private void getLastShareProvider() {
        // Uses the same preferences file and key that saveLastShareProvider writes.
        SharedPreferences preferences = anchor.getContext().getSharedPreferences("sharedSettings",
                Context.MODE_PRIVATE);
        lastShareProvider = preferences.getString("lastShareProvider", "");
    }

    private void handleShare(ComponentName cn) {
        // Builds a share intent from the item's subject and body, aimed at the given component.
        final Intent realShareIntent = ShareUtils.getShareIntent(shareItem.getSubject(),
                shareItem.getBody(), cn);
        final String appName = ShareUtils.getAppName(anchor.getContext(), cn.getPackageName());
        // The share is tracked before launch, so it is counted even when startActivity fails.
        eventTracker.trackActionShareNewsItem(appName, shareItem.getType());
        try {
            anchor.getContext().startActivity(realShareIntent);
        } catch (Throwable t) {
            t.printStackTrace();
            eventTracker.trackEventShareError(realShareIntent.getComponent().getPackageName(),
                    realShareIntent.getComponent().getClassName(),
                    shareItem.getShareId());
        }
        dismiss();
    }

    private void removeLastShareFromList(List shareProviders) {
        int i = 0;
        while (i < shareProviders.size()) {
            ResolveInfo provider = (ResolveInfo) shareProviders.get(i);
            String name = provider.activityInfo.name;
            // Matches when the activity's class name appears inside the stored "package/class"
            // string and removes only the first match; with nothing saved, the string is empty and
            // no non-empty name matches.
            if (lastShareProvider.contains(name)) {
                shareProviders.remove(i);
                break;
            }
            i++;
        }
    }

    private void saveLastShareProvider(Intent shareIntent) {
        SharedPreferences preferences = anchor.getContext().getSharedPreferences("sharedSettings",
                Context.MODE_PRIVATE);
        // Stores the full "package/class" form, which addLastUsedShare splits and
        // setLastShareProviderClick unflattens.
        lastShareProvider = shareIntent.getComponent().flattenToString();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("lastShareProvider", lastShareProvider);
        // apply writes to disk asynchronously, but the field is already updated, so the following
        // unflatten reads the new value.
        editor.apply();
    }

    private void setBigTitle() {
        // Big-title mode hides the small title and the art; each of these views may be absent from
        // the layout, hence the null checks.
        if (bigTitle != null) {
            bigTitle.setVisibility(View.VISIBLE);
            bigTitle.setText(shareItem.getSubject());
            if (title != null) {
                title.setVisibility(View.GONE);
            }
            if (mainArt != null) {
                mainArt.setVisibility(View.GONE);
            }
        }
    }

    private void setContent() {
        // Uses the big title when there is no image URL or the device is in landscape; for
        // example, an item with an image gets art plus title in portrait, and the same item gets
        // the big title after a rotation to landscape.
        if (shareItem.getImageUrl() == null
                || anchor.getContext().getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE) {
            setBigTitle();
        } else {
            setImage();
            setTitle();
        }
    }

    private void setImage() {
        if (mainArt != null) {
            mainArt.setVisibility(View.VISIBLE);
            if (bigTitle != null) {
                // INVISIBLE rather than GONE keeps the big title's layout space while the art is
                // shown.
                bigTitle.setVisibility(View.INVISIBLE);
            }

            // Loads the item's image into mainArt, passing a placeholder drawable and a fallback
            // drawable.
            AIMSUrlLoaderKt.glideAIMSRequest(mainArt, shareItem.getImageUrl(),
                    R.drawable.image_placeholder_primary,
                    R.drawable.fallback_image)
                    .into(mainArt);
        }
    }

    private void setLastShareProviderClick() {
        // The row gets a click handler only when a last target exists; the handler shares straight
        // to the saved component.
        if (lastSharedLayout != null && !TextUtils.isEmpty(lastShareProvider)) {
            lastSharedLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    final ComponentName cn = ComponentName.unflattenFromString(lastShareProvider);
                    handleShare(cn);
                }
            });
        }
    }

    private void setTitle() {
        if (title != null) {
            title.setVisibility(View.VISIBLE);
            title.setText(shareItem.getSubject());
        }
    }

    private void setupListViewClick() {
        if (listViewShareProviders != null) {
            listViewShareProviders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The items are the ResolveInfo objects held by SystemShareAdapter.
                    ResolveInfo resolveInfo = (ResolveInfo) parent.getAdapter().getItem(position);
                    if (resolveInfo != null) {
                        final Intent shareIntent = ShareUtils.getShareIntent(shareItem.getSubject(),
                                shareItem.getBody(), resolveInfo);
                        // The choice is saved before sharing, so it becomes the last-used target
                        // even if launching it fails.
                        saveLastShareProvider(shareIntent);
                        // The component is read back from the string that was just saved, not
                        // taken from the intent.
                        final ComponentName cn = ComponentName.unflattenFromString(lastShareProvider);
                        handleShare(cn);
                    }
                    dismiss();
                }
            });
        }
    }

    public void onCreate() {
        View popupLayout = LayoutInflater.from(anchor.getContext())
                .inflate(R.layout.share_popup, anchor, false);
        findViews(popupLayout);
        setContentView(popupLayout);
        // The last provider is loaded before addLastUsedShare and addSystemShares, which both read
        // it; setContent depends on findViews having run.
        getLastShareProvider();
        setContent();
        addLastUsedShare();
        Intent shareIntent = ShareUtils.getShareIntent(
                shareItem.getSubject(), shareItem.getBody());
        addSystemShares(shareIntent);
        setupListViewClick();
        setLastShareProviderClick();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reset so the orientation poll keeps running after each resume; the dismiss listener sets
        // it back to true and hides the overlay.
        dismissed = false;
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                hideOverlay();
                dismissed = true;
            }
        });
        currOrientation = anchor.getContext().getResources().getConfiguration().orientation;
        // The current orientation is recorded first, so the first poll reacts only to an actual
        // change.
        handler.postDelayed(checkForOrientationChange, 500);
    }

    /**
     * Lists ResolveInfo entries with their app icon and label, reusing recycled rows through
     * ViewHolder tags.
     */
    private class SystemShareAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List appList;

        SystemShareAdapter(Context context, List appList) {
            inflater = LayoutInflater.from(context);
            this.appList = appList;
        }

        public final int getCount() {
            return appList.size();
        }

        public final Object getItem(int position) {
            return appList.get(position);
        }

        public final long getItemId(int position) {
            // The position doubles as the id, so ids are not stable when the list changes.
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A row is inflated and its child views cached only when no recycled view is passed
            // in.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.share_list_item,
                        parent, false);
                viewHolder = new ViewHolder();
                viewHolder.title = (NBCResizableTextView) convertView.findViewById(R.id.title);
                viewHolder.shareIcon = (ImageView) convertView.findViewById(R.id.shareIcon);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final ResolveInfo resolveInfo = (ResolveInfo) appList.get(position);

            viewHolder.shareIcon.setImageDrawable(resolveInfo.loadIcon(anchor.getContext()
                    .getPackageManager()));
            viewHolder.title.setText(resolveInfo.loadLabel(anchor.getContext()
                    .getPackageManager()));
            return convertView;
        }
    }

    private class ViewHolder {
        ImageView shareIcon;
        NBCResizableTextView title;

        private ViewHolder() {
        }
    }
}
