/*
 * Grants page: a list bound straight to ConfigManager's item list plus an add button, each opening
 * GrantActivity for a result. Tapping a row passes that item's name and list position; the add
 * button passes an empty name and -1. When GrantActivity returns OK, the list is redrawn from the
 * same shared list and the host activity, which must be MainActivity for the cast to work,
 * refreshes its send state.
 */
package com.lorleza.android.timebosscloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lorleza.android.timebosscloud.AppData.ConfigManager;
import com.lorleza.android.timebosscloud.AppData.UsageItem;

/**
 * The grants page: lists the grants, adds one or edits one through GrantActivity.
 */
public class GrantListFragment extends Fragment {
    /**
     * onActivityResult acts only on results that carry this request code and RESULT_OK.
     */
    private static final int REQUEST_GRANT = 2;

    private ArrayAdapter<UsageItem> adapter;

    public static GrantListFragment newInstance() {
        return new GrantListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_grant_list, container, false);
        // The adapter shows the live list, so a refresh needs only a notify.
        adapter = new ArrayAdapter<UsageItem>(getActivity(), android.R.layout.simple_list_item_1,
                ConfigManager.getInstance().getItems());
        ListView listView = v.findViewById(R.id.fragment_grant_list_listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position matches the item's place in ConfigManager's list because the
                // adapter shows that list in its own order.
                startActivityForResult(GrantActivity.createIntent(getActivity(),
                        adapter.getItem(position).name, position), REQUEST_GRANT);
            }
        });
        v.findViewById(R.id.fragment_grant_list_buttonAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(GrantActivity.createIntent(getActivity(), "", -1), REQUEST_GRANT);
            }
        });
        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_GRANT && resultCode == Activity.RESULT_OK) {
            // The adapter wraps the live list, so a notify is enough to show the change; a
            // cancelled or failed result skips both this and the send-state refresh.
            adapter.notifyDataSetChanged();
            ((MainActivity) getActivity()).refreshSendState();
        }
    }
}
