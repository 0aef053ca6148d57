package animation;

import android.view.View;

/** Stand-in for a list item's view holder. */
public class ItemHolder {
    public final View itemView;

    public ItemHolder(View itemView) {
        this.itemView = itemView;
    }
}
