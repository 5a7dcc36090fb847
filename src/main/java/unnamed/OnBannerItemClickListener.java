package unnamed;

/**
 * Told which item a tap on a UIBannerLayout2 page hit.
 */
public interface OnBannerItemClickListener {
    void onBannerItemClick(BannerItem item);
}
