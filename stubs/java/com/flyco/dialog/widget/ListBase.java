// Stand-in for the FlycoDialog SDK, written for this app: a title over a list of items.
package com.flyco.dialog.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.widget.base.BaseDialog;

abstract class ListBase<T extends ListBase<T>> extends BaseDialog<T> {
    private final String[] items;
    private final boolean cancelButton;
    private String title;
    private OnOperItemClickL listener;
    private TextView titleV;
    private ListView listV;

    ListBase(Context context, String[] items, boolean cancelButton) {
        super(context);
        this.items = items;
        this.cancelButton = cancelButton;
    }

    public T title(String title) {
        this.title = title;
        return self();
    }

    public void setOnOperItemClickL(OnOperItemClickL l) {
        listener = l;
    }

    @Override
    public View onCreateView() {
        LinearLayout root = Views.column(context, dp2px(5));
        titleV = Views.text(context, 18, true, dp2px(14));
        root.addView(titleV);
        listV = new ListView(context);
        listV.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView t = (TextView) super.getView(position, convertView, parent);
                t.setTextColor(Views.TEXT);
                return t;
            }
        });
        root.addView(listV, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        if (cancelButton) {
            TextView cancel = Views.button(context, "取消", dp2px(12));
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            root.addView(cancel);
        }
        return root;
    }

    @Override
    public boolean setUiBeforShow() {
        titleV.setText(title);
        titleV.setVisibility(title == null ? View.GONE : View.VISIBLE);
        listV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) listener.onOperItemClick(parent, view, position, id);
            }
        });
        return false;
    }
}
