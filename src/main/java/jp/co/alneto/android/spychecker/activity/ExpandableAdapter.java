/*
 * Maps each group map's "group" entry and each child map's "child" entry into text1 of the
 * platform's one-line layouts, giving a two-level list.
 */
package jp.co.alneto.android.spychecker.activity;

import android.content.Context;
import android.widget.SimpleExpandableListAdapter;

import java.util.List;
import java.util.Map;

/**
 * Shows each risk group's label (key "group") and each reason's text (key "child").
 */
public class ExpandableAdapter extends SimpleExpandableListAdapter {
    public ExpandableAdapter(Context context, List<? extends Map<String, ?>> groups,
                             List<? extends List<? extends Map<String, ?>>> children) {
        // No separate expanded-group layout is given, so expanded and collapsed groups share one
        // layout.
        super(context, groups, android.R.layout.simple_expandable_list_item_1,
                new String[]{"group"}, new int[]{android.R.id.text1},
                children, android.R.layout.simple_list_item_1,
                new String[]{"child"}, new int[]{android.R.id.text1});
    }
}
