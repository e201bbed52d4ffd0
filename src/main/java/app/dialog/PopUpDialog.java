/*
 * Shows a TextToImageView in a PopupWindow that covers an anchor view exactly, and forwards text
 * to it.
 */
package app.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.ixlavio.kurdkey.TextToImage.TextToImageView;

/**
 * The text-to-image panel, laid over the keyboard.
 */
public class PopUpDialog extends PopupWindow {
    private final View anchorView;
    private final TextToImageView textToImageView;

    public PopUpDialog(Context context, View anchor) {
        this.anchorView = anchor;
        this.textToImageView = new TextToImageView(context);
        // Gives the view a reference back to this popup.
        textToImageView.setPopUpTextToImage(this);
        setContentView(textToImageView);
    }

    /**
     * Takes the keyboard's size and place.
     */
    public void show() {
        int[] location = new int[2];
        // Position and size are read on each show, so a moved or resized anchor is followed.
        anchorView.getLocationInWindow(location);
        setWidth(anchorView.getWidth());
        setHeight(anchorView.getHeight());
        // The offsets are from the window's top-left corner, matching what getLocationInWindow
        // returned.
        showAtLocation(anchorView, Gravity.TOP | Gravity.LEFT, location[0], location[1]);
    }

    public void setText(String text) {
        textToImageView.setText(text);
    }
}
