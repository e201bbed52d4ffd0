/*
 * Shows installed themes as cards and applies, updates, or hides a theme when the user taps it.
 * The constructor starts loading an interstitial ad, and its callbacks, AdLoadCallback and
 * AdFullScreenCallback, share this adapter's interstitialAd, pendingPosition and pendingPackage
 * fields. A card tap records the pending row and shows the ad if one is loaded. It then either
 * broadcasts a theme change or launches the theme package's ThemeActivity through the host, and
 * the results are handled in onThemeActivityResult. setHost must be called before any tap that
 * launches an activity, because host starts unset.
 */
package app.themes.list;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import theme.ThemeInfo;
import app.theme.ThemeManager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.ixlavio.kurdkey.KurdKeyApplication;
import com.ixlavio.kurdkey.R;
import com.ixlavio.kurdkey.ThemesActivity;

import java.util.ArrayList;
import java.util.List;

import crypto.CryptoUtils;
import ui.ThemesHost;

public class ThemesAdapter
  extends RecyclerView.Adapter<ThemesAdapter.ThemeViewHolder> {
  /**
   * Marks the last row (see getItemViewType); a tap on that row opens ThemesActivity instead of
   * applying a theme.
   */
  private final int headerViewType = -30;
  private final boolean isPopup;
  /**
   * The version code this app expects from themes, parsed from a string resource; a value that is
   * not numeric makes the constructor throw NumberFormatException.
   */
  private final int themeVersionCode;
  final Context context;
  ThemesHost host;
  private ArrayList<ThemeInfo> themes;
  private final PackageManager packageManager;
  InterstitialAd interstitialAd;
  ThemeManager themeStore;
  /**
   * The card click sets this and pendingPosition before the interstitial shows, and
   * AdFullScreenCallback reads both when the ad closes.
   */
  String pendingPackage;
  int pendingPosition;

  public ThemesAdapter(Context context, ArrayList<ThemeInfo> themes,
    boolean isPopup) {
    this.context = context;
    this.packageManager = context.getPackageManager();
    this.isPopup = isPopup;
    this.themes = themes;
    themeStore = KurdKeyApplication.getInstance().getThemeManager();

    themeVersionCode = Integer.parseInt(context.getString(R.string.Theme_Version_Code));
    AdRequest request = new AdRequest.Builder().addKeyword("game").build();
    // The load runs asynchronously, so interstitialAd stays null until AdLoadCallback stores the
    // ad, and taps made before then show no ad.
    InterstitialAd.load(context, context.getResources().getString(R.string.interstitial_ad_unit_id),
      request, new AdLoadCallback(this, isPopup));
    buildAdRequest();
  }

  /**
   * A theme counts as hidden only when its MainActivity component is explicitly disabled. The
   * default or enabled state counts as shown, and so does a component the package manager rejects
   * with IllegalArgumentException.
   */
  private boolean isThemeDisabled(String pkg) {
    try {
      int settings = packageManager.getComponentEnabledSetting(
        new ComponentName(pkg, pkg + ".MainActivity"));
      return settings == PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
    } catch (IllegalArgumentException e) {
      return false;
    }
  }

  final void buildAdRequest() {
    // Create ad request.
    AdRequest adRequest = new AdRequest.Builder().addKeyword("game").build();
  }

  private void loadImage(Uri uri, SimpleDraweeView draweeView) {
    draweeView.measure(0, 0);
    draweeView.setImageURI(uri);
  }


  /**
   * Acts only on RESULT_OK for the two request codes this adapter starts activities with: 24 after
   * a theme's ThemeActivity was asked to apply it, and 12 after an icon hide or show request.
   */
  public void onThemeActivityResult(int requestCode, int resultCode, Intent data) {
    Log.d("ThemesAdapter_", "" + resultCode);
    if (resultCode == Activity.RESULT_OK && requestCode == 24) {
      // The package name comes back encrypted and is decrypted with a key from the same fixed seed
      // used for encrypting. It is then stored as the current theme, and themeStore is replaced by
      // what loadTheme returns, which later binds compare against. The still-encrypted value is
      // rebroadcast unchanged.
      String encryptedPackage = data.getStringExtra("PackageName");
      themeStore.setThemePackage(CryptoUtils.decrypt(encryptedPackage, CryptoUtils.generateKey("1082845650")));
      themeStore = KurdKeyApplication.getInstance().loadTheme(
        CryptoUtils.decrypt(encryptedPackage, CryptoUtils.generateKey("1082845650")));
      Intent intent = new Intent("com.ixlavio.kurdkey.themes.change");
      intent.putExtra("PackageName", encryptedPackage);
      context.sendBroadcast(intent);
      Log.d("ThemesAdapter_", encryptedPackage);
      notifyDataSetChanged();
    }
    if (resultCode == Activity.RESULT_OK && requestCode == 12) {
      boolean hideState = data.getBooleanExtra("HideIcon", false);
      Toast.makeText(context, hideState ? "icon hided from screen successful" : "icon showed from screen successful", Toast.LENGTH_SHORT).show();
      notifyDataSetChanged();
    }
  }

  @Override
  public void onBindViewHolder(ThemeViewHolder holder, int position) {
    ThemeInfo info = themes.get(position);
    holder.nameView.setText(info.name);
    holder.packageName = info.packageName;
    loadImage(info.imageUri, holder.thumbnailView);
    // The check mark shows only on the row whose package matches the stored theme package.
    if (info.packageName.equals(themeStore.readThemePackage())) {
      holder.selectedView.setVisibility(View.VISIBLE);
    } else {
      holder.selectedView.setVisibility(View.GONE);
    }
    Log.d("Version_Code", info.versionCode);
    // Any mismatch marks the row for update, and info.versionCode must parse as an int or binding
    // throws. For example, with an app code of 5 and a theme code of 3, the tap goes to the
    // theme's store page and the row reads "Update". With a theme code of 7, the tap goes to this
    // app's own store page instead.
    if (themeVersionCode > Integer.parseInt(info.versionCode) || themeVersionCode < Integer.parseInt(info.versionCode)) {
      holder.packageName = themeVersionCode > Integer.parseInt(info.versionCode) ? info.packageName : "com.ixlavio.kurdkey";
      holder.nameView.setText(themeVersionCode > Integer.parseInt(info.versionCode) ? "Update" : "Update Kurdkey");
      holder.nameView.setBackgroundColor(ContextCompat.getColor(context,
        isPopup ? R.color.InstalledPopupUpdateColor : R.color.InstalledUpdateColor));
      holder.needsUpdate = true;
    } else {
      holder.needsUpdate = false;
      holder.nameView.setBackgroundColor(ContextCompat.getColor(context,
        isPopup ? R.color.InstalledPopupInfoColor : R.color.InstalledInfoColor));
    }
    // Popup rows have no toggle (see the holder), so this block is skipped for them.
    if (!isPopup) {
      if (!info.canHideIcon) {
        holder.toggleButton.setVisibility(View.GONE);
      } else {
        holder.toggleButton.setVisibility(View.VISIBLE);
      }
      // Checked means the theme's launcher component is enabled, and each bind re-reads that from
      // the package manager, so a rejected hide request is undone on the next redraw.
      boolean disabled = isThemeDisabled(info.packageName);
      if (disabled) {
        holder.toggleButton.setChecked(false);
      } else {
        holder.toggleButton.setChecked(true);
      }
    }
  }

  @Override
  public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View itemView = LayoutInflater.from(parent.getContext())
                      .inflate(
                        isPopup ? R.layout.installed_theme_row_item_popup :
                          R.layout.installed_theme_row_item,
                        parent, false);

    return new ThemeViewHolder(itemView, viewType);
  }

  class ThemeViewHolder
    extends RecyclerView.ViewHolder {
    public TextView nameView;
    String packageName;
    SimpleDraweeView thumbnailView;
    ImageView selectedView;
    ToggleButton toggleButton;
    CardView cardView;
    boolean needsUpdate;

    ThemeViewHolder(View itemView, int viewType) {
      super(itemView);
      nameView = itemView.findViewById(R.id.name);
      thumbnailView = itemView.findViewById(R.id.imageView);
      selectedView = itemView.findViewById(R.id.iv_selected);
      cardView = itemView.findViewById(R.id.card_view);

      // Only the full layout has the hide/show toggle, so in popup mode toggleButton stays null.
      if (!isPopup) {
        toggleButton = itemView.findViewById(R.id.hide_show_toggle);
        toggleButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // ToggleButton flips its checked state before onClick runs, so !isChecked is the
            // requested hide state. The theme's own ThemeActivity makes the change and reports
            // back under code 12, and this app's own package is excluded.
            if (packageName != null && !packageName.equals("com.ixlavio.kurdkey")) {
              Intent intent = new Intent();
              intent.putExtra("ComponentSetting", true);
              intent.putExtra("HideIcon", !toggleButton.isChecked());
              intent.setComponent(new ComponentName(packageName,
                packageName + ".ThemeActivity"));
              host.startActivityForResult(intent, 12);
            }
          }
        });
      }

      View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // viewType is fixed at creation and RecyclerView reuses holders only within one type, so
          // this check stays true for the header holder.
          if (viewType == headerViewType) {
            Intent intent = new Intent(context, ThemesActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
          } else if (needsUpdate) {
            getAdapter().openInMarket(packageName);
          } else {
            // Recorded before the ad is shown, so AdFullScreenCallback can repeat the same action
            // for the same row when the ad closes.
            getAdapter().pendingPosition = getAdapterPosition();
            getAdapter().pendingPackage = packageName;
            if (interstitialAd != null) {
              interstitialAd.show((Activity) context);
            }
            // Row 0 or popup mode applies the theme by an encrypted broadcast whose requestOpen
            // extra carries the popup flag; other rows ask the theme's ThemeActivity to apply it
            // and expect the result under code 24.
            if (getAdapterPosition() == 0 || isPopup) {
              Intent intent = new Intent("com.ixlavio.kurdkey.themes.change");
              intent.putExtra("PackageName", CryptoUtils.encrypt(packageName, CryptoUtils.generateKey("1082845650")));
              intent.putExtra("requestOpen", isPopup);
              context.sendBroadcast(intent);
              Log.d("ThemesAdapter", packageName);
              notifyDataSetChanged();
            } else {
              if (packageName != null && !packageName.equals("com.ixlavio.kurdkey")) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(packageName,
                  packageName + ".ThemeActivity"));
                host.startActivityForResult(intent, 24);
              }
            }
          }

        }
      };
      cardView.setOnClickListener(clickListener);
    }

    final ThemesAdapter getAdapter() {
      return ThemesAdapter.this;
    }
  }

  public void openInMarket(String pkg) {
    Intent intent = new Intent(Intent.ACTION_VIEW,
      Uri.parse("market://details?id=" + pkg));

    boolean foundPlayApp = false;
    PackageManager packageManager = context.getPackageManager();
    List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, 0);
    for (ResolveInfo resolveInfo : resolveInfos) {
      String packageName = resolveInfo.activityInfo.applicationInfo.packageName;
      if (packageName.equals("com.android.vending")) {
        ComponentName componentName = new ComponentName(
          resolveInfo.activityInfo.applicationInfo.packageName,
          resolveInfo.activityInfo.name);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                          Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.setComponent(componentName);
        context.startActivity(intent);
        foundPlayApp = true;
        // Stops at the first match so only one store activity is started.
        break;
      }
    }

    if (!foundPlayApp) {
      intent = new Intent(Intent.ACTION_VIEW,
        Uri.parse("https://play.google.com/store/apps/details?id=" + pkg));
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(intent);
    }
  }

  public void setHost(ThemesHost host) {
    this.host = host;
  }

  /**
   * Swaps in the new list and redraws every row; the last entry of the new list becomes the header
   * row.
   */
  public void setThemes(ArrayList<ThemeInfo> themes) {
    this.themes = themes;
    notifyDataSetChanged();
  }

  @Override
  public int getItemCount() {
    return themes.size();
  }

  @Override
  public int getItemViewType(int position) {
    // The last position, not the first, is the header: with 4 themes, position 3 gets
    // headerViewType, and its tap opens ThemesActivity while it still binds themes.get(3).
    if (getItemCount() - 1 == position) {
      return headerViewType;
    }
    return super.getItemViewType(position);
  }


}
