package it.evnebex.lemconfig;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import group.pals.android.lib.ui.filechooser.FileChooserActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/**
 * Plays the user in the file chooser that a screen opened for a result: picks the listed file of
 * that name, or, in a save chooser, types the name and presses OK; then hands the result back to
 * the screen as Android does.
 */
final class Chooser {

    private Chooser() {
    }

    static void choose(Activity screen, String name) {
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        Activity chooser = Robolectric.buildActivity(FileChooserActivity.class, request.intent).setup().get();
        View root = chooser.findViewById(android.R.id.content);
        EditText typed = find(root, EditText.class);
        if (typed != null) {
            typed.setText(name);
            find(root, Button.class).performClick();
        } else {
            ListView list = find(root, ListView.class);
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (name.equals(list.getAdapter().getItem(i))) list.performItemClick(null, i, 0);
            }
        }
        shadowOf(screen).receiveResult(request.intent, shadowOf(chooser).getResultCode(),
                shadowOf(chooser).getResultIntent());
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }
}
