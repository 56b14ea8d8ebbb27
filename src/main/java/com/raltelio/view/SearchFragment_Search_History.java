package com.raltelio.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.raltelio.R;
import com.raltelio.activity.Activity_Search;
import com.raltelio.data.Config;

import java.util.ArrayList;

/**
 * 搜索页的“搜索历史”：列出 search_histories 中保存的关键字(最新的在前)，点击一项即以它搜索，可清空历史。
 */
public class SearchFragment_Search_History extends Fragment {
	private Context ctx;
	private ArrayList<String> histories = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private TextView mTextV_del_history;

	public SearchFragment_Search_History() {

	}

	public SearchFragment_Search_History(Context ctx) {
		this.ctx = ctx;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (ctx == null) {
			ctx = getActivity();
		}
		View view = inflater.inflate(R.layout.searchfragment_history, container, false);
		view.findViewById(R.id.GridV_history).setVisibility(View.GONE);
		ListView mListV_history = (ListView) view.findViewById(R.id.ListV_history);
		adapter = new ArrayAdapter<String>(ctx, R.layout.search_history_item, histories);
		mListV_history.setAdapter(adapter);
		mListV_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// 以该历史关键字搜索
				Activity_Search search = (Activity_Search) ctx;
				search.key = histories.get(position);
				search.histories = new ArrayList<String>(histories);
				search.mEditT_search.setText(search.key);
				search.getDeal();
			}
		});
		mTextV_del_history = (TextView) view.findViewById(R.id.TextV_del_history);
		mTextV_del_history.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Config.setPreferences(ctx, "search_histories", "");
				showHistories();
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		showHistories();
	}

	// 读出保存的历史(单条时为关键字本身，多条时为 "[a, b]")
	private void showHistories() {
		histories.clear();
		String saved = Config.getStringPreferences(ctx, "search_histories");
		if (!"".equals(saved)) {
			for (String h : saved.replace("[", "").replace("]", "").split(", ")) {
				histories.add(h.trim());
			}
		}
		adapter.notifyDataSetChanged();
		mTextV_del_history.setText(histories.isEmpty() ? R.string.no_histories : R.string.clear_search_histories);
		mTextV_del_history.setEnabled(!histories.isEmpty());
	}
}
