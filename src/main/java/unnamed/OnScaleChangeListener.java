/*
 * Single-method callback that receives a scale value together with a point given as px and py.
 */
package unnamed;

public interface OnScaleChangeListener {

    void onScaleChange(float px, float py, float scale);
}
