package unnamed;

import android.view.View;
import android.view.ViewGroup;

/**
 * Builds the view of one UIBannerLayout2 page. The returned view is added to container; the
 * banner loads the item's picture into its ImageView with the id banner_image (or into the view
 * itself when it is an ImageView).
 */
public interface OnBannerCreateItemViewListener<T extends BannerItem> {
    View onCreateItemView(ViewGroup container, int position, T item);
}
