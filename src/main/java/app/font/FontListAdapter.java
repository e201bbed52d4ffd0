/*
 * Drives the font picker list, where each row previews a font from FontManager.loadFonts and the
 * final row, the entry loadFonts appends, downloads the next font pack instead. A tap on a font
 * row shows the preloaded interstitial ad if one has loaded, then after a short delay saves the
 * font with the current style through FontManager and rebinds all rows so the selection marker
 * moves. The constructor starts loading the ad, while setPopup and setListener supply the popup
 * closed on a pick and the receiver of download events.
 */
package app.font;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.badge.BadgeStore;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.ixlavio.kurdkey.KurdKeyApplication;
import com.ixlavio.kurdkey.R;

import download.DownloadListener;
import download.DownloadTask;

import popup.FontPopup;

import java.util.ArrayList;

public class FontListAdapter extends RecyclerView.Adapter<FontListAdapter.FontViewHolder> {
    /**
     * Its last element is the download row, so getItemCount, getItemViewType and the bind code all
     * key off fonts.size() - 1.
     */
    private ArrayList<FontManager.FontEntry> fonts;
    private DownloadListener listener;
    /**
     * Passed both to setTypeface when binding and to FontManager.selectFont on a tap; changed only
     * through selectFont(int).
     */
    private int selectedStyle = 0;
    /**
     * Must be set through setPopup before a font row is tapped, because the click handler calls
     * isShowing on it without a null check.
     */
    private FontPopup popup;
    /**
     * Null until the asynchronous load begun in the constructor succeeds, and reset to null on
     * failure; taps before then skip the ad.
     */
    private InterstitialAd interstitialAd;

    public class FontViewHolder extends RecyclerView.ViewHolder {
        private TextView fontPreview;
        private TextView fontNameView;
        private View selectedView;

        public FontViewHolder(View itemView, int viewType) {
            super(itemView);
            fontPreview = itemView.findViewById(R.id.tv_font);
            // fontNameView and selectedView exist only in the font_row layout, so they stay null
            // for the download row; onBindViewHolder returns before touching them at the last
            // position.
            if(viewType != CATEGORY_MORE)
                fontNameView = itemView.findViewById(R.id.tv_font_name);
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Rows whose j() differs from the last index are handled as fonts; the else
                    // branch covers the download row.
                    if(j() != fonts.size() - 1) {
                        if(interstitialAd != null) {
                            // The controller is prepared first and the ad is shown 200 ms later;
                            // the cast means the row's context must be an Activity.
                            KurdKeyApplication.getInstance().getController().prepareForInterstitial();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    interstitialAd.show((Activity)v.getContext());
                                }
                            }, 200);
                        }

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // getAdapterPosition is read only when the delayed task runs;
                                    // if the row was detached meanwhile it is -1, ArrayList.get
                                    // throws, and the empty catch turns the tap into a no-op.
                                    KurdKeyApplication.getInstance().getFontManager().selectFont(fonts.get(getAdapterPosition()), selectedStyle);
                                    notifyDataSetChanged();
                                } catch (IndexOutOfBoundsException e) {

                                }
                            }
                        }, 200);
                        // The popup closes at once, before either delayed task has run.
                        if(popup.isShowing())
                            popup.dismiss();
                    } else {
                        // More fonts
                        BadgeStore.clearBadge("new_font");
                        // With a stored pack number of 0, both the URL and the destination end in
                        // Pack1.zip; progress and result go to the listener from setListener.
                        DownloadTask.create()
                                .setUrl(KurdKeyApplication.getInstance().getFontManager().getDownloadUrl())
                                .setDestination(KurdKeyApplication.getInstance().getFontManager().getDownloadPackPath())
                                .setConnectTimeout(300)
                                .setReadTimeout(400)
                                .setTag("MoreFonts")
                                .setListener(listener)
                                .start();
                    }
                }
            });

            if(viewType != CATEGORY_MORE)
                selectedView = itemView.findViewById(R.id.selected_view);
            else {
                // The badge is removed again straight away unless BadgeStore still reports the key
                // as new.
                BadgeStore.showBadgeText("new_font", fontPreview, Gravity.TOP | Gravity.START,
                        ContextCompat.getColor(KurdKeyApplication.getInstance(), R.color.BadgeBackgroundColor), "");
                if(!BadgeStore.isNew("new_font"))
                    BadgeStore.clearBadge("new_font");
            }
        }
    }

    public FontListAdapter(final Context context) {
        fonts = KurdKeyApplication.getInstance().getFontManager().loadFonts();

        AdRequest adRequest = new AdRequest
                .Builder()
                .build();

        InterstitialAd.load(context, context.getResources().getString(R.string.interstitial_font_ad_unit_id), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.d("ThemesAdapter", loadAdError.toString());
                interstitialAd = null;
            }

            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;
                // The content callback is attached to the ad once it has loaded.
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        // The font-change broadcast is sent only here, after the ad closes;
                        // without a loaded ad the pick is saved but no broadcast goes out.
                        onAdDismissed();
                        Intent changeFontIntent = new Intent("com.ixlavio.kurdkey.font.change");
                        context.sendBroadcast(changeFontIntent);
                    }
                });
                Log.i("ThemesAdapter", "onAdLoaded");
            }
        });
    }

    private void onAdDismissed() {

    }

    @Override
    public FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View rowView = layoutInflater.inflate(viewType == CATEGORY_MORE ? R.layout.font_row_more : R.layout.font_row, parent, false);
        return new FontViewHolder(rowView, viewType);
    }

    @Override
    public void onBindViewHolder(FontViewHolder holder, int position) {
        holder.fontPreview.setText(fonts.get(position).getDesc());
        if(holder.fontNameView != null)
            holder.fontNameView.setText(fonts.get(position).getName());
        if(position == fonts.size() - 1)
            return;
        holder.fontPreview.setTypeface(KurdKeyApplication.getInstance().getFontManager().loadTypeface(fonts.get(position)), selectedStyle);
        holder.fontNameView.setTypeface(KurdKeyApplication.getInstance().getFontManager().loadTypeface(fonts.get(position)), selectedStyle);
        // Compares file names with FontManager's cached selection, so only the matching row shows
        // its marker.
        boolean selected = fonts.get(position).getFile().equals(KurdKeyApplication.getInstance().getFontManager().getSelectedFontName());
        holder.selectedView.setVisibility(selected ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return fonts.size();
    }

    public void refreshFonts() {
        fonts = KurdKeyApplication.getInstance().getFontManager().loadFonts();
        notifyDataSetChanged();
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    public void selectFont(int style) {
        selectedStyle = style;
        // Re-saves the currently stored font with the new style, which clears the cached typeface
        // and notifies FontManager's listeners.
        KurdKeyApplication.getInstance().getFontManager().selectFont(KurdKeyApplication.getInstance().getFontManager().getSelectedFontEntry(), style);
        notifyDataSetChanged();
    }

    public void setPopup(FontPopup popup) {
        this.popup = popup;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position uses the CATEGORY_MORE view type, the same value the holder checks.
        if(position == fonts.size() - 1)
            return CATEGORY_MORE;
        return super.getItemViewType(position);
    }

    private static final int CATEGORY_MORE = -1;
}
