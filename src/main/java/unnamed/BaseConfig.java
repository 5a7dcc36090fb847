package unnamed;

/**
 * Marker for the type argument that fixes a framework page (BaseActivity, BaseFragment and their
 * subclasses) to one page frame.
 */
public interface BaseConfig {
}
