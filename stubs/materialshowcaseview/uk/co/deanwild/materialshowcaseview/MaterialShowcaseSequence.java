// Stand-in for MaterialShowcaseView's help tour: shows its items one after another (each after the configured
// delay, on the main thread), each next one when the one before is dismissed. It is shown once per id: when the
// last item is dismissed, the id is marked fired in SharedPreferences; start() then shows nothing until
// MaterialShowcaseView.resetSingleUse clears the mark. hasFired() reads that mark and may be called on any thread.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class MaterialShowcaseSequence implements MaterialShowcaseView.DismissListener {
    private final Activity activity;
    private final String id;
    private final SharedPreferences prefs;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<MaterialShowcaseView> queue = new ArrayList<>();
    private ShowcaseConfig config = new ShowcaseConfig();
    private boolean showing;

    public MaterialShowcaseSequence(Activity activity, String sequenceId) {
        this.activity = activity;
        this.id = sequenceId;
        this.prefs = activity.getSharedPreferences(MaterialShowcaseView.PREFS, Context.MODE_PRIVATE);
    }

    public void setConfig(ShowcaseConfig config) {
        this.config = config;
    }

    public MaterialShowcaseSequence addSequenceItem(MaterialShowcaseView view) {
        queue.add(view);
        return this;
    }

    /** Shows the items not yet shown, unless this id has fired already. */
    public void start() {
        if (hasFired() || showing) {
            return;
        }
        showNext();
    }

    /** True once every item of this id's sequence has been shown and dismissed. */
    public boolean hasFired() {
        return prefs.getBoolean(id, false);
    }

    private void showNext() {
        if (queue.isEmpty()) {
            showing = false;
            prefs.edit().putBoolean(id, true).commit();
            return;
        }
        showing = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing() || queue.isEmpty()) {
                    showing = false;
                    return;
                }
                queue.get(0).show(MaterialShowcaseSequence.this);
            }
        }, config.getDelay());
    }

    @Override
    public void onDismissed(MaterialShowcaseView view) {
        queue.remove(view);
        showNext();
    }
}
