/*
 * A keyboard panel that previews typed text over a chosen background and turns the preview into a
 * picture to save or share. The constructor inflates the layout and wires two sources of
 * backgrounds: a six-column grid built from the repository and five fixed buttons. Both apply a
 * BackgroundItem the same way: image, scale type, text shadow, text color, then close the picker.
 * A toggle slides the picker card between a hidden offset and zero. Save and share check the
 * storage write permission and launch RequestPermissionsActivity when it is missing. With
 * permission granted, they snapshot captureView, then either write a JPEG to shared storage or
 * write a PNG to the app's external cache and send it through a chooser.
 */
package com.ixlavio.kurdkey.TextToImage;

import android.Manifest;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlavio.kurdkey.KurdKeyApplication;
import com.ixlavio.kurdkey.R;

import app.util.Logger;
import app.dialog.PopUpDialog;
import permission.PermissionHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class TextToImageView extends LinearLayout implements View.OnClickListener {
    /**
     * Both slide directions use this length.
     */
    private long animationDuration = 200; // duration of the animation in milliseconds
    /**
     * The constructor replaces this with 160 dp in pixels. shownTranslationY stays 0, which is the
     * card's laid-out position.
     */
    private float hiddenTranslationY = 0f; // translation value to hide the view
    private float shownTranslationY = 0f; // translation value to show the view
    private ValueAnimator animator;
    private ToggleButton toggleButton;
    private View captureView;
    private ImageView backgroundImage;
    private AppCompatTextView textView;
    private PopUpDialog popUpDialog;
    private View guideView;
    private View saveLayout;
    /**
     * Handed to the permission activity. Its body is empty, so a grant or denial causes no action
     * in this view.
     */
    RequestPermissionsActivity.PermissionResultListener permissionCallback = new RequestPermissionsActivity.PermissionResultListener() {
        @Override
        public void onResult(boolean result) {

        }
    };

    public TextToImageView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.text_to_image_view, this, true);
        // Initialize views
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        // Six columns, matching the adapter's cell size of one sixth of the screen width.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 6);
saveLayout = findViewById(R.id.save_layout);
// The save options stay hidden until save is tapped with the permission already granted.
saveLayout.setVisibility(GONE);
        recyclerView.setLayoutManager(layoutManager);
        toggleButton = findViewById(R.id.toggle_backgrounds);
        captureView = findViewById(R.id.toBitmap);
        textView = findViewById(R.id.textView);
        guideView = findViewById(R.id.tti_guide);
        CardView cardView = findViewById(R.id.bg_cardView);
        backgroundImage = findViewById(R.id.bg_place);
        // Applied again in onAttachedToWindow each time the view is attached.
        textView.setTypeface(KurdKeyApplication.getInstance().getFontManager().getTypeface());
        // The five fixed buttons go to this class's onClick, which maps them to backgrounds 19 to
        // 23, none of which are in the repository list.
        findViewById(R.id.bg_1).setOnClickListener(this);
        findViewById(R.id.bg_2).setOnClickListener(this);
        findViewById(R.id.bg_3).setOnClickListener(this);
        findViewById(R.id.bg_4).setOnClickListener(this);
        findViewById(R.id.bg_5).setOnClickListener(this);
        // For example, at 480 dpi, 160 dp becomes 160 * 3 = 480 px.
        hiddenTranslationY = dpToPx(160, getContext()); // offset of the hidden background picker

        TextToImageAdapter textToImageAdapter = new TextToImageAdapter();
        recyclerView.setAdapter(textToImageAdapter);
        textToImageAdapter.setItemClickListener(new TextToImageAdapter.OnBackgroundSelectedListener() {
            @Override
            public void onBackgroundSelected(BackgroundRepository.BackgroundItem item) {
                // Applies the same steps as onClick. saveLayout also gets the image, so the save
                // options appear over the chosen background.
                backgroundImage.setImageResource(item.imageResId);
                backgroundImage.setScaleType(item.getScaleType());

                textView.setShadowLayer(
                    item.getShadowRadius(), item.getShadowDx(),
                    item.getShadowDy(), item.getShadowColor());
                textView.setTextColor(item.getTextColor());
                // setChecked fires the toggle listener only when the state really changes, so an
                // already closed picker gets no hide animation.
                toggleButton.setChecked(false);
                saveLayout.setBackgroundResource(item.imageResId);
            }
        });

        // Set up toggle button

        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // A new animator runs from the hidden offset to 0 on every check. A hardware
                    // layer is set on the card for the slide and removed once the final value
                    // arrives.
                    animator = ValueAnimator.ofFloat(hiddenTranslationY, shownTranslationY);
                    animator.setDuration(animationDuration);
                    cardView.setLayerType(LAYER_TYPE_HARDWARE, null);

                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            cardView.setTranslationY((Float) animation.getAnimatedValue());
                            // Comparing floats exactly works here because the animator's last
                            // frame yields the end value exactly, for example 480 + 1 * (0 - 480)
                            // = 0.
                            if ((Float) animation.getAnimatedValue() == shownTranslationY) {
                                cardView.setLayerType(LAYER_TYPE_NONE, null);
                            }
                        }
                    });

                    animator.start();

                } else {
                    // The reverse slide, from 0 back to the hidden offset, with the same layer
                    // handling.
                    animator = ValueAnimator.ofFloat(shownTranslationY, hiddenTranslationY);
                    animator.setDuration(animationDuration);
                    cardView.setLayerType(LAYER_TYPE_HARDWARE, null);

                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            cardView.setTranslationY((Float) animation.getAnimatedValue());
                            if ((Float) animation.getAnimatedValue() == hiddenTranslationY) {
                                cardView.setLayerType(LAYER_TYPE_NONE, null);
                            }
                        }
                    });

                    animator.start();

                }
            }
        });


        findViewById(R.id.iv_save).setOnClickListener(
            new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With permission granted, this only reveals the save options. The file is
                    // written later by save_and_clear or just_save.
                    if (PermissionHelper.hasPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE))
                        saveLayout.setVisibility(VISIBLE);
                    else
                        requestStoragePermission();


                }
            }
        );

        findViewById(R.id.iv_share).setOnClickListener(
            new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (PermissionHelper.hasPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                        // getViewBitmap can return null when no drawing cache could be built.
                        shareBitmap(getViewBitmap(captureView));
                        // The popup is dismissed after the share attempt, even when shareBitmap
                        // returned early on a null picture.
                        if (popUpDialog != null)
                            popUpDialog.dismiss();
                    } else
                        requestStoragePermission();


                }
            }
        );

        findViewById(R.id.iv_close).setOnClickListener(
            new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popUpDialog != null)
                        popUpDialog.dismiss();
                }
            }
        );

        findViewById(R.id.save_and_clear).setOnClickListener(
            new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The save options close whether or not the write then succeeds.
                    saveLayout.setVisibility(GONE);
                    boolean saved = saveToGallery(getViewBitmap(captureView));
                    Toast.makeText(context, saved ? "Save to Gallery" : "Could not save to Gallery", Toast.LENGTH_SHORT).show();
                    // Clears the text in the editor the keyboard is typing into, not only this
                    // preview, once the picture is saved.
                    if (saved)
                        KurdKeyApplication.getInstance().getKeyboardService().clearText();
                    if (popUpDialog != null)
                        popUpDialog.dismiss();
                }
            }
        );
        findViewById(R.id.just_save).setOnClickListener(
            new OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveLayout.setVisibility(GONE);
                    // Unlike save_and_clear, this keeps the typed text and leaves the popup open.
                    Toast.makeText(context, saveToGallery(getViewBitmap(captureView)) ? "Saved to Gallery"
                            : "Could not save to Gallery", Toast.LENGTH_SHORT).show();


                }
            }
        );
        findViewById(R.id.iv_close_saveLayout).setOnClickListener(
            new OnClickListener() {
                @Override
                public void onClick(View v) {

                    saveLayout.setVisibility(GONE);


                }
            }
        );

    }

    public static float dpToPx(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // densityDpi / 160 is the density scale. For example, 320 dpi gives 2, so 10 dp becomes 20
        // px.
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    private Uri saveShareImage(Bitmap bitmap) {
        Uri bmpUri = null;
        try {
            // A timestamped name gives each share a new file. The ".share" authority must match a
            // FileProvider declared for this package whose paths cover the external cache folder.
            File file = new File(getContext().getExternalCacheDir(), "kurdkey_share_image_" + System.currentTimeMillis() + ".png");
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality argument 90 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            // A content URI lets the receiving app read the file under the granted read
            // permission. On IOException the method returns null instead.
            bmpUri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".share", file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }

    /**
     * Temporarily enables drawing-cache capture with a transparent cache background and builds the
     * cache. It copies the result, then destroys the cache and restores both saved settings. It
     * logs and returns null when no cache bitmap could be built.
     */
    private Bitmap getViewBitmap(final View v) {
        boolean willNotCacheDrawing = false;
        int color = 0;
        v.clearFocus();
        v.setPressed(false);
        willNotCacheDrawing = v.willNotCacheDrawing();
        v.setWillNotCacheDrawing(false);
        color = v.getDrawingCacheBackgroundColor();
        v.setDrawingCacheBackgroundColor(0);
        // A cache built earlier under a non-zero background color is dropped so the new build
        // starts fresh.
        if (color != 0) {
            v.destroyDrawingCache();
        }
        v.buildDrawingCache();
        Bitmap cacheBitmap = v.getDrawingCache();
        if (cacheBitmap == null) {
            Logger.e("", "failed getViewBitmap(" + v + ")", new RuntimeException());
            return null;
        }
        Bitmap bitmap;
        // The cache bitmap must be copied here because destroyDrawingCache on the next line
        // recycles it.
        bitmap = Bitmap.createBitmap(cacheBitmap);
        v.destroyDrawingCache();
        v.setWillNotCacheDrawing(willNotCacheDrawing);
        v.setDrawingCacheBackgroundColor(color);
        return bitmap;
    }

    /**
     * This method calls the RequestPermissionsActivity which opens the window which will ask the user.
     */
    private void requestStoragePermission() {
        // FLAG_ACTIVITY_NEW_TASK is required to start an Activity from a Context that is not
        // itself an Activity.
        getContext().startActivity(new Intent(getContext(), RequestPermissionsActivity.class)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        // The listener is attached after 2 s, expecting the activity to exist by then. The
        // activity asks for permission 1 s after its onCreate, so a user's answer normally comes
        // after this. If getInstance is still null, no listener is set.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (RequestPermissionsActivity.getInstance() != null)
                    RequestPermissionsActivity.getInstance().setResultListener(permissionCallback);
            }
        }, 2000);
    }

    /** Returns whether the picture was written. */
    private boolean saveToGallery(Bitmap bitmap) {
        // Get the root directory
        String root = Environment.getExternalStorageDirectory().toString();
        // The folder is created at the root of shared external storage. The mkdirs result is not
        // checked; a failed write instead shows up as the caught exception and a false return.
        File myDir = new File(root + "/KurdKey");
        myDir.mkdirs();

        // Create a file to save the image
        String imageFileName = "KurdKey-" + System.currentTimeMillis() + ".jpg";
        // Names use the millisecond time, so two saves within the same millisecond share a name
        // and the later one replaces the earlier.
        File file = new File(myDir, imageFileName);

        // Delete the file if it exists
        if (file.exists()) file.delete();
        try {
            FileOutputStream out = new FileOutputStream(file);
            // JPEG has no alpha channel, so any transparent pixels in the snapshot come out
            // opaque.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // Add the written image to the media store
        insertImageIntoMediaStore(file.getAbsolutePath());
        // Only reached after a successful write. The media scan runs asynchronously, so the
        // picture may show in gallery apps a moment later.
        return true;

    }

    private void shareBitmap(Bitmap bitmap) {
        // No picture could be captured, so there is nothing to share.
        if (bitmap == null)
            return;
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        

        // Must run before the chooser is built. A package set on the inner intent narrows the
        // chooser to that one app.
        setPackageName(share);
        share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // If saveShareImage returned null, the stream extra is null.
        share.putExtra(Intent.EXTRA_STREAM, saveShareImage(bitmap));
        share.setType("image/*");
        Intent chooser = Intent.createChooser(share, "Share image via...");
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(chooser);
    }

    private void setPackageName(Intent share) {

        // With no current editor, no target is set and the chooser lists every app that can
        // receive the image.
        if (KurdKeyApplication.getInstance().getKeyboardService().getCurrentInputEditorInfo() == null)
            return;

        String targetPackageName = KurdKeyApplication.getInstance().getKeyboardService().getCurrentInputEditorInfo().packageName;
        PackageManager pm = getContext().getPackageManager();
        Intent sharingIntent = new Intent(Intent.ACTION_SEND, null);
        sharingIntent.setType("image/*");
        // Lists the apps that accept an image ACTION_SEND. The share is restricted only when the
        // app being typed into is among them; compareTo returning 0 means the names are equal.
        List<ResolveInfo> resolvedAppList = pm.queryIntentActivities(sharingIntent, 0);

        for (ResolveInfo resolveInfo : resolvedAppList) {
            String packageName = resolveInfo.activityInfo.applicationInfo.packageName;
            if (packageName.compareTo(targetPackageName) == 0) {
                share.setPackage(targetPackageName);
                break;
            }
        }
    }

    // Helper method to add the written image file to the media store: the media store refuses
    // an insert that names the file path (its DATA column), so the file is scanned instead.
    private void insertImageIntoMediaStore(String path) {
        // The callback is null, so the scan's outcome is not observed.
        MediaScannerConnection.scanFile(getContext(), new String[]{path}, new String[]{"image/jpeg"}, null);

    }

    @Override
    protected void onAttachedToWindow() {
        // Re-applies the typeface on each attach, so the font manager's current typeface is used.
        super.onAttachedToWindow();
        // set the typeface of the AppCompatTextView
        if (textView != null)
            textView.setTypeface(KurdKeyApplication.getInstance().getFontManager().getTypeface());
    }

    @Override
    public void onClick(View v) {
        BackgroundRepository.BackgroundItem item = null;
        // Only the five fixed button ids set an item. Any other id leaves it null and changes
        // nothing.
        switch (v.getId()) {
            case R.id.bg_1:
                item = new BackgroundRepository.BackgroundItem(R.drawable.tti_bg_19, Color.WHITE);
                break;
            case R.id.bg_2:
                item = new BackgroundRepository.BackgroundItem(R.drawable.tti_bg_20, Color.WHITE);
                break;
            case R.id.bg_3:
                item = new BackgroundRepository.BackgroundItem(R.drawable.tti_bg_21, Color.WHITE);
                break;
            case R.id.bg_4:
                item = new BackgroundRepository.BackgroundItem(R.drawable.tti_bg_22, Color.WHITE);
                break;
            case R.id.bg_5:
                item = new BackgroundRepository.BackgroundItem(R.drawable.tti_bg_23, Color.WHITE);
                break;
        }
        if (item != null) {
            backgroundImage.setImageResource(item.imageResId);
            backgroundImage.setScaleType(item.getScaleType());
            saveLayout.setBackgroundResource(item.imageResId);
            textView.setShadowLayer(
                item.getShadowRadius(), item.getShadowDx(),
                item.getShadowDy(), item.getShadowColor());
            textView.setTextColor(item.getTextColor());
            // Unchecking closes an open picker through the toggle listener.
            toggleButton.setChecked(false);
        }
    }

    public void setPopUpTextToImage(PopUpDialog popUpDialog) {
        this.popUpDialog = popUpDialog;
    }

    @SuppressLint("RestrictedApi")
    public void setText(String text) {
        if (textView != null)
            textView.setText(text);
        // TextUtils.isEmpty treats null and "" alike, so the guide shows for both and hides
        // otherwise.
        if (guideView != null && TextUtils.isEmpty(text)) guideView.setVisibility(VISIBLE);
        else if (guideView != null) guideView.setVisibility(GONE);

    }

}
