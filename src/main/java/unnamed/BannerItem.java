package unnamed;

/**
 * One page of a UIBannerLayout2: the picture to show, the page its click opens and, for the home
 * banner, the colour the home screen takes while the page shows.
 */
public interface BannerItem {
    /**
     * Banner items without an id are not clickable on the home banner.
     */
    String getId();

    String getImageUrl();

    /**
     * A colour Color.parseColor accepts, such as "#83e9da", or null when the item has none.
     */
    String getBackColor();

    String getTargetUrl();
}
