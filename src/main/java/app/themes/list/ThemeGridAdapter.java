/*
 * Binds theme items to a grid in which each entry is either a theme card or a native ad slot.
 * getItemViewType gives ad entries view type 32, and onCreateViewHolder inflates the ad layout or
 * the card layout from that type. The holder looks up only the views that match its type. Tapping
 * a card opens the detail screen for the item at the holder's current position, and ad rows
 * schedule an ad loader once their view is posted.
 */
package app.themes.list;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import theme.ThemeDetailOpener;
import theme.ThemeItem;
import app.theme.ThemeManager;
import app.util.Logger;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.ads.AdLoader;
import com.ixlavio.kurdkey.KurdKeyApplication;
import com.ixlavio.kurdkey.R;

import java.util.ArrayList;

public class ThemeGridAdapter
  extends RecyclerView.Adapter<ThemeGridAdapter.GridViewHolder> {
  ThemeManager themeStore;
  private ArrayList<ThemeItem> items;
  private Context context;

  public ThemeGridAdapter(Context context, ArrayList<ThemeItem> items) {
    this.context = context;
    this.items = items;
    themeStore = KurdKeyApplication.getInstance().getThemeManager();

  }

  @Override
  public void onBindViewHolder(GridViewHolder holder, int position) {
    ThemeItem currentItem = items.get(position);
    // Ad entries are skipped because their holder looks up none of the card views, so those fields
    // are null.
    if (!currentItem.isAd) {
      // A missing item field or view throws NullPointerException, which is caught and printed so
      // one bad entry does not stop binding. The row then keeps whatever the recycled holder
      // showed before.
      try {
        holder.priceView.setText(currentItem.price);
        holder.nameView.setText(currentItem.name);
        holder.packageName = currentItem.packageName;
        Uri uri = Uri.parse(currentItem.imageUrl);
        // Static images load straight from the URI, while animated ones need a Fresco controller
        // with auto-play so the animation starts without a tap.
        if (!currentItem.animated) {
          holder.imageView.setImageURI(uri);
        } else {
          DraweeController controller = Fresco.newDraweeControllerBuilder()
            .setUri(uri)
            .setAutoPlayAnimations(true)
            .build();
          holder.imageView.setController(controller);
        }
        // Both badges are set to VISIBLE or GONE on every bind, because a recycled holder still
        // shows the badges of its previous item.
        if (currentItem.isNew) {
          holder.newBadge.setVisibility(View.VISIBLE);
        } else {
          holder.newBadge.setVisibility(View.GONE);
        }
        if (currentItem.isHot) {
          holder.hotBadge.setVisibility(View.VISIBLE);
        } else {
          holder.hotBadge.setVisibility(View.GONE);
        }
      } catch (NullPointerException npe) {
        npe.printStackTrace();
      }
    }

  }


  @Override
  public GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // view type 32 marks a native ad row
    View itemView = LayoutInflater.from(parent.getContext())
                      .inflate(viewType == 32 ? R.layout.google_ad_native : R.layout.theme_row_item,
                        parent, false);
    // The view type is passed on so the holder knows which set of views to look up.
    return new ThemeGridAdapter.GridViewHolder(itemView, viewType);
  }

  /**
   * Swaps in the new list and redraws every row, so positions held from before the swap no longer
   * apply.
   */
  public void setItems(ArrayList<ThemeItem> items) {
    this.items = items;
    notifyDataSetChanged();
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  @Override
  public int getItemViewType(int position) {
    // Entries flagged isAd get type 32, and all others fall back to the base adapter's default
    // type 0.
    if (items.get(position).isAd) {
      return 32;
    }
    return super.getItemViewType(position);
  }

  /**
   * For view type 32 none of the card fields are assigned, so they stay null on ad rows.
   */
  class GridViewHolder
    extends RecyclerView.ViewHolder {
    public TextView nameView;
    private TextView priceView;
    private TextView newBadge;
    private TextView hotBadge;
    private SimpleDraweeView imageView;
    private String packageName;
    private CardView cardView;

    GridViewHolder(View itemView, int viewType) {
      super(itemView);
      Logger.log("getAdapterPosition", String.valueOf(getAdapterPosition()));
      if (viewType != 32) {
        priceView = (TextView) itemView.findViewById(R.id.price);
        nameView = (TextView) itemView.findViewById(R.id.name);
        imageView = (SimpleDraweeView) itemView.findViewById(R.id.imageView);
        newBadge = (TextView) itemView.findViewById(R.id.tv_new);
        hotBadge = (TextView) itemView.findViewById(R.id.tv_hot);
        cardView = (CardView) itemView.findViewById(R.id.card_view);
        // The position is read when the tap happens, not when the row is bound, so the tap follows
        // the item if rows were inserted or moved.
        cardView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            new ThemeDetailOpener(context)
              .open(items.get(getAdapterPosition()));
          }
        });
      } else {
        // post queues the ad load on the view's message queue, so it runs after the holder's
        // constructor returns.
        itemView.post(() -> loadBannerAd(itemView));
      }
    }

    private void loadBannerAd(View v) {
      // Chooses one of two banner ad unit ids and registers a BannerAdLoadListener for native ads
      // on the builder.
      new AdLoader.Builder(context, context.getString(j() % 6 == 0 ? R.string.banner_ad_unit_id_1 : R.string.banner_ad_unit_id_2))
        .forNativeAd(new BannerAdLoadListener(this, v));
    }

  }
}
