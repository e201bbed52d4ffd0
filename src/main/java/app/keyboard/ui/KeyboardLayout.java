/*
 * Root view of the input method's keyboard: it inflates the keyboard layout into itself and wires
 * the child views to the IME that created it. The context must be the KurdKeyIME instance, because
 * it is cast and then used as the action and suggestion listener. init looks up each child by id,
 * skips any that are absent and sets its starting visibility. The getters then hand out those same
 * child references so the IME can drive them later.
 */
package app.keyboard.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixlavio.kurdkey.Keyboard.KurdKeyIME;
import com.ixlavio.kurdkey.Keyboard.NewKeyboard.CandidateView;
import com.ixlavio.kurdkey.Keyboard.NewKeyboard.KurdKeyboardView;
import com.ixlavio.kurdkey.Keyboard.NewKeyboard.SuggestionWordBarView;
import com.ixlavio.kurdkey.Keyboard.NewKeyboard.View.KarzanDictView;
import com.ixlavio.kurdkey.KurdKeyApplication;
import com.ixlavio.kurdkey.R;

import app.settings.KeyboardSettings;

import java.util.TimerTask;

public class KeyboardLayout extends ConstraintLayout {

    private KurdKeyboardView keyboardView;
    private KurdKeyIME keyboardIme;
    private KarzanDictView karzanDictView;
    private CandidateView candidateView;
    private SuggestionWordBarView suggestionWordBar;
    private View soraniLockView;

    public KeyboardLayout(Context context) {
        super(context);
        // Any other Context type throws ClassCastException here, before init runs.
        keyboardIme = (KurdKeyIME) context;
        init();
    }

    private void init() {
        // attachToRoot true places the inflated views under this layout, so the findViewById calls
        // below search them.
        keyboardIme.getLayoutInflater().inflate(R.layout.kurdkey_keyboard, this, true);
        ImageView backGround = findViewById(R.id.iv_background);
        keyboardView = findViewById(R.id.KurdKeyboardView);
        karzanDictView = findViewById(R.id.karzanDict);
        if (karzanDictView != null && keyboardIme.getCurrentKeyboard() != null) {
            // The dictionary view is shown only while the keyboard is in dictionary mode, and hidden
            // without taking space otherwise.
            karzanDictView.setVisibility(keyboardIme.getCurrentKeyboard().isDictionaryMode() ? VISIBLE : GONE);
        }
        candidateView = findViewById(R.id.candidateView);
        if (candidateView!=null){
            candidateView.setup();
            candidateView.setOnSuggestionSelectListener(keyboardIme);
            // The bar starts hidden while suggestions are off: refreshKeyboard runs before this
            // view exists, so it does not reach it.
            candidateView.setVisibility(KeyboardSettings.isShowSuggestions() ? VISIBLE : GONE);
        }
        suggestionWordBar = findViewById(R.id.suggestionWordBarView);
        if (suggestionWordBar!=null)
        {
            // The word bar starts hidden whatever the settings say.
            suggestionWordBar.setVisibility(View.GONE);
        }
        soraniLockView = findViewById(R.id.lock_keyboard_view);
        // The lock view is hidden at start, and only if the layout left it visible.
        if (soraniLockView!=null&&soraniLockView.getVisibility()==VISIBLE){
            soraniLockView.setVisibility(GONE);
        }
        if (suggestionWordBar!=null)
        {
            suggestionWordBar.setOnSuggestionSelectListener(keyboardIme);
        }
        if (keyboardView != null) {
            keyboardView.setBackgroundImageView(backGround);
            keyboardView.setOnKeyboardActionListener(keyboardIme);
            // post queues the task on the view's UI thread, so the font is read after construction
            // rather than during it. TimerTask serves here only as a Runnable.
            keyboardView.post(new TimerTask() {
                @Override
                public void run() {
                    if (karzanDictView != null)
                        karzanDictView.setMeanFont(keyboardView.getFont());
                }
            });
            // The lock view is given the keyboard view's own LayoutParams object, so it takes the
            // same size and constraints.
            if (soraniLockView != null)
                soraniLockView.setLayoutParams(keyboardView.getLayoutParams());

        }
    }

    public CandidateView getCandidateView() {
        return candidateView;
    }

    public KarzanDictView getKarzanDictView() {
        return karzanDictView;
    }

    public KurdKeyboardView getKurdKeyboardView() {
        return keyboardView;
    }

    public View getSoraniLockView() {
        return soraniLockView;
    }

    public SuggestionWordBarView getSuggestionWordBar() {
        return suggestionWordBar;
    }
}
