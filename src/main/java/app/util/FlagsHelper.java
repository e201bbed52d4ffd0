/*
 * Checks this keyboard's state with the system input method service: whether it is enabled, and
 * whether it is the default input method. It can also open the system picker so the user can
 * switch keyboards.
 */
package app.util;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.util.List;

public class FlagsHelper {

    public static boolean isKeyboardEnabled(Context c) {
        InputMethodManager imm = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.getCurrentInputMethodSubtype();

        // The keyboard counts as enabled when any enabled input method belongs to this app's
        // package; the list is fetched again on each check.
        for (int i = 0; i < imm.getEnabledInputMethodList().size(); i++) {
            if (imm.getEnabledInputMethodList().get(i).getPackageName().equals("com.ixlavio.kurdkey")) return true;
        }

        return false;
    }

    public static boolean isDefaultInputMethod(Context c){
        final InputMethodManager imeManager = (InputMethodManager)c.getSystemService(Context.INPUT_METHOD_SERVICE);
        List<InputMethodInfo> enabledImis = imeManager.getEnabledInputMethodList();
        final int numSubs = enabledImis.size();
        for (int i = 0; i < numSubs; ++i) {
            final InputMethodInfo imi = enabledImis.get(i);

            // The system setting holds the id of the current default input method; it is compared
            // against each enabled entry.
            String defaultImi = Settings.Secure.getString(
                    c.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);

            if (imi.getId().equals(defaultImi)) {
                Log.d("KurdKeyyy" , imi.getId());
                // Only the first enabled entry whose id equals the default is judged, and the
                // result is true when that id starts with this app's package name.
                if (imi.getId().startsWith("com.ixlavio.kurdkey")) return true;
                else return false;
            }
        }
        // Reached when no enabled input method matches the default id, including an empty enabled
        // list.
        return false;
    }

    public static void showInputMethodPicker(Context c){
        InputMethodManager imeManager = (InputMethodManager) c.getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // When the service is unavailable, a short toast is shown instead of the picker.
        if(imeManager != null){
            imeManager.showInputMethodPicker();
        }
        else{
            Toast.makeText(c,"no", Toast.LENGTH_LONG).show();
        }
    }
}
