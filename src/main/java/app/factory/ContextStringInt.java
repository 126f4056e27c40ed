package app.factory;

import android.content.Context;

/**
 * The context, title and first page that ContextStringIntFactory builds an instance from.
 */
public final class ContextStringInt {

    public final Context context;
    public final String title;
    public final int pageFrom;

    public ContextStringInt(Context context, String title, int pageFrom) {
        this.context = context;
        this.title = title;
        this.pageFrom = pageFrom;
    }
}
