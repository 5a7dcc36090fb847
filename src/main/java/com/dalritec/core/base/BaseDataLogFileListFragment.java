/*
 * Lists the data log files in a plain ListView: onContentViewCreated asks DataLogManager for them,
 * list.post brings the result back to the view's thread, and showItems fills an adapter with the
 * file names and passes taps to the subclass's onItemClick.
 */
package com.dalritec.core.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Page listing the app's data log files (DataLogManager), newest first. Subclasses decide what a
 * tap on a file does.
 */
public abstract class BaseDataLogFileListFragment<B> extends BaseFragment<B> {

    public abstract void onItemClick(DataLogManager.LogFileItem item);

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new ListView(inflater.getContext());
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);
        setToolbarTitle("Logs");
        final ListView list = (ListView) view;
        // The callback arrives on the log thread, and views may only be changed on the thread that
        // owns them.
        DataLogManager.getLogFileItems(items -> list.post(() -> showItems(list, items)));
    }

    private void showItems(ListView list, final List<DataLogManager.LogFileItem> items) {
        List<String> names = new ArrayList<>();
        for (DataLogManager.LogFileItem item : items) names.add(item.name);
        list.setAdapter(new ArrayAdapter<>(list.getContext(), android.R.layout.simple_list_item_1, names));
        // The position indexes items directly because names was built in the same order, one name
        // per item.
        list.setOnItemClickListener((parent, v, position, id) -> onItemClick(items.get(position)));
    }
}
