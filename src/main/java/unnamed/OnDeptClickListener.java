package unnamed;

/**
 * The name FindFragment implements; it is a DeptClickListener, so it can be handed to
 * FindMoreAdapter.setOnDeptClickListener.
 */
public interface OnDeptClickListener extends DeptClickListener {
}
