// Stand-in for the playerbase video player library (not served by the registry): a receiver with a view, laid over the
// video in the order covers are added.
package com.kk.taurus.playerbase.receiver;

import android.content.Context;
import android.view.View;

public abstract class BaseCover extends BaseReceiver {

    private final View view;

    public BaseCover(Context context) {
        super(context);
        view = onCreateCoverView(context);
    }

    protected abstract View onCreateCoverView(Context context);

    public final View getView() {
        return view;
    }

    public final void setCoverVisibility(int visibility) {
        view.setVisibility(visibility);
    }

    protected final <T extends View> T findViewById(int id) {
        return view.findViewById(id);
    }
}
