package unnamed;

import android.view.View;
import android.view.ViewParent;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Click listener that also tells the position of the clicked view: its adapter position inside a
 * RecyclerView, else RecyclerView.NO_POSITION.
 */
public abstract class ItemClickListener implements View.OnClickListener {

    public abstract void onItemClick(View view, int position);

    @Override
    public void onClick(View view) {
        ViewParent parent = view.getParent();
        int position = parent instanceof RecyclerView ? ((RecyclerView) parent).getChildAdapterPosition(view) : RecyclerView.NO_POSITION;
        onItemClick(view, position);
    }
}
