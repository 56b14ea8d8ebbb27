package com.raltelio.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.raltelio.R;
import com.raltelio.activity.Activity_DealDetail;
import com.raltelio.adapter.RecentViewedAdapter;
import com.raltelio.bean.DetailBean;
import com.raltelio.bean.RecentViewBean;
import com.raltelio.db.RecentViewOpt;
import com.raltelio.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索页的“最近浏览”：团购详情页记下的团购(RecentViewOpt，最近的在前)，点击打开详情，可清空。
 */
public class SearchFragment_Recent_Viewed extends Fragment {
	private Context ctx;
	private ArrayList<DetailBean> deals = new ArrayList<DetailBean>();
	private RecentViewedAdapter adapter;
	private TextView mTextV_del_history;

	public SearchFragment_Recent_Viewed() {

	}

	public SearchFragment_Recent_Viewed(Context ctx) {
		this.ctx = ctx;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (ctx == null) {
			ctx = getActivity();
		}
		View view = inflater.inflate(R.layout.searchfragment_history, container, false);
		view.findViewById(R.id.ListV_history).setVisibility(View.GONE);
		GridView mGridV_history = (GridView) view.findViewById(R.id.GridV_history);
		adapter = new RecentViewedAdapter(ctx, deals);
		mGridV_history.setAdapter(adapter);
		mGridV_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				DetailBean bean = (DetailBean) adapter.getItem(position);
				Intent intent = new Intent(ctx, Activity_DealDetail.class);
				intent.putExtra("grouponId", String.valueOf(bean.getResult().getGrouponId()));
				startActivity(intent);
			}
		});
		mTextV_del_history = (TextView) view.findViewById(R.id.TextV_del_history);
		mTextV_del_history.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new RecentViewOpt(ctx).delAll();
				showDeals();
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		showDeals();
	}

	private void showDeals() {
		deals.clear();
		List<RecentViewBean> beans = new RecentViewOpt(ctx).getAll();
		if (beans != null) {
			for (RecentViewBean bean : beans) {
				deals.add(JsonUtils.parseDealDetail(bean.getJsonStr()));
			}
		}
		adapter.notifyDataSetChanged();
		mTextV_del_history.setText(deals.isEmpty() ? R.string.no_histories : R.string.clear_view_histories);
		mTextV_del_history.setEnabled(!deals.isEmpty());
	}
}
