/*
 * Loads the article list from listUrl() with xUtils, parses it with Gson into ArticleList, and
 * shows it in a ListView with loading, error and empty views. initData starts the first load, and
 * the error view's button retries it. A tapped row opens NewVlaueActivity with the article id and
 * the from() tag. Subclasses override listUrl(), from() and getRowView() to run the same flow for
 * another list. articles is replaced on each successful load, and the adapter reads that field
 * directly.
 */
package com.alrebex.rongronglc.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.alrebex.rongronglc.R;
import com.alrebex.rongronglc.activities.NewVlaueActivity;
import com.alrebex.rongronglc.base.MessageBaseFragment;
import com.alrebex.rongronglc.domain.ArticleList;
import com.alrebex.rongronglc.utils.ConsTants;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 新闻中心: the first page of the news; a row opens the article in NewVlaueActivity. The notice
 * tab and the company center reuse it with their own list address, "from" and row.
 */
public class NewsCentralFragment2 extends MessageBaseFragment {

	private View message_list_loading, message_list_error, message_list_null;
	private ListView message_list;
	private List<ArticleList.ContentBean> articles;

	protected String listUrl() {
		return ConsTants.NEWLIST;
	}

	protected String from() {
		return "NewValue";
	}

	/**
	 * Reuses convertView when the list hands one back and only refills the two text views, with
	 * the title and the creation time.
	 */
	protected View getRowView(ArticleList.ContentBean article, View convertView) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_message_center_notice, null);
		}
		((TextView) convertView.findViewById(R.id.message_center_notice_title_tv)).setText(article.getTitle());
		((TextView) convertView.findViewById(R.id.message_center_notice_detail_tv)).setText(article.getCreateTime());
		return convertView;
	}

	@Override
	public View initView(LayoutInflater inflater) {
		View root = inflater.inflate(R.layout.fragment_news_central, null);
		message_list_loading = root.findViewById(R.id.message_list_loading);
		message_list_null = root.findViewById(R.id.message_list_null);
		message_list_error = root.findViewById(R.id.message_list_error);
		// The retry button inside the error view re-runs the whole load.
		message_list_error.findViewById(R.id.page_bt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadList();
			}
		});
		message_list = (ListView) root.findViewById(R.id.message_list);
		message_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(context, NewVlaueActivity.class);
				// position indexes articles directly; no header row is added, so list and data
				// positions match.
				intent.putExtra("valueid", articles.get(position).getId());
				intent.putExtra("from", from());
				startActivity(intent);
			}
		});
		return root;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		loadList();
	}

	private void loadList() {
		// Loading shows and error hides before the request, so a retry from the error view
		// switches straight back to the spinner.
		message_list_loading.setVisibility(View.VISIBLE);
		message_list_error.setVisibility(View.GONE);
		x.http().get(new RequestParams(listUrl()), new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				articles = new Gson().fromJson(result, ArticleList.class).getData().getContent();
				// The empty view is attached only once data has arrived, so the empty message does
				// not show while the first load is pending.
				message_list.setEmptyView(message_list_null);
				message_list.setAdapter(new MyAdapter());
				message_list_loading.setVisibility(View.GONE);
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// On failure the list keeps its previous adapter, if any, and the error view with
				// its retry button appears.
				message_list_loading.setVisibility(View.GONE);
				message_list_error.setVisibility(View.VISIBLE);
			}

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return articles.size();
		}

		@Override
		public Object getItem(int position) {
			return articles.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions; the article id reaches NewVlaueActivity through the
			// click handler instead.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getRowView(articles.get(position), convertView);
		}
	}
}
