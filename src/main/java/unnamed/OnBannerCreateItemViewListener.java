package unnamed;

import android.view.View;
import android.view.ViewGroup;

/**
 * Builds the view of one UIBannerLayout2 page. The returned view is added to container; the
 * banner loads the item's picture into its SimpleDraweeView with the id banner_image (the view
 * itself or a child).
 */
public interface OnBannerCreateItemViewListener<T extends BannerItem> {
    View onCreateItemView(ViewGroup container, int position, T item);
}
