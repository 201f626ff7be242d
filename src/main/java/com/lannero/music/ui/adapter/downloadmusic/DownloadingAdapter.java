/*
 * Binds in-progress download tasks to rows showing number, name, quality icon, a 0–100 progress
 * bar, a state text and a done/total size. The row's delete icon stops the task through
 * DownloadTaskManager and removes its record and file. It then drops the task from the manager's
 * download map and the held list, broadcasts an update and redraws. refresh swaps in a new list,
 * or null for an empty view.
 */
package com.lannero.music.ui.adapter.downloadmusic;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lannero.music.R;
import com.lannero.music.db.DownloadTask;
import com.lannero.music.download.core.DownloadTaskManager;
import com.lannero.music.util.StringUtil;

import java.util.List;

/**
 * 下载管理模块
 */
public class DownloadingAdapter extends ArrayAdapter<DownloadTask> {

	/**
	 * Replaced by refresh and may be null.
	 */
	private List<DownloadTask> mTaskList;
	private LayoutInflater mInflater;
	private static final String TAG = "DownloadingAdapter";
	private Context context;

	public DownloadingAdapter(Context context, int textViewResourceId, List<DownloadTask> TaskList) {
		super(context, textViewResourceId);
		this.mTaskList = TaskList;
		this.mInflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public int getCount() {
		// Both a null list and an empty list give zero rows.
		return mTaskList != null && mTaskList.size() != 0 ? mTaskList.size() : 0;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public DownloadTask getItem(int position) {
		// Past the end of the list this returns null, and getView then leaves the row unbound.
		return position < mTaskList.size() ? mTaskList.get(position) : null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_downloading, parent, false);
			holder.item_num_tv = (TextView) convertView.findViewById(R.id.downloading_item_num_tv);
			holder.filename_tv = (TextView) convertView.findViewById(R.id.downloading_filename_tv);
			holder.category_iv = (ImageView) convertView.findViewById(R.id.downloading_category_iv);
			holder.speed_tv = (TextView) convertView.findViewById(R.id.downloading_speed_tv);
			holder.state_tv = (TextView) convertView.findViewById(R.id.downloading_state_tv);
			holder.complete_tv = (TextView) convertView.findViewById(R.id.downloading_complete_tv);
			holder.delete_iv = (ImageView) convertView.findViewById(R.id.downloading_delete_iv);
			convertView.setTag(holder);
			// The maximum is set to 100 so the task's percent can be passed to setProgress
			// unchanged.
			holder.bar = (ProgressBar) convertView.findViewById(R.id.downloading_bar);
			holder.bar.setMax(100);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final DownloadTask mTask = getItem(position);
		if (mTask != null) {
			holder.item_num_tv.setText(String.valueOf(getItemId(position) + 1));
			if (StringUtil.isBlank(mTask.getMusicName())) {
				holder.filename_tv.setText(mTask.getFileName());
			} else {
				holder.filename_tv.setText(mTask.getMusicName());
			}
			if (mTask.getCategory().intValue() == 0) {
				holder.category_iv.setImageResource(R.drawable.icon_quality_mp3_selected);
			} else if (mTask.getCategory().intValue() == 1) {
				holder.category_iv.setImageResource(R.drawable.icon_quality_16bit_selected);
			} else if (mTask.getCategory().intValue() == 2) {
				holder.category_iv.setImageResource(R.drawable.icon_quality_24bit_selected);
			} else {
				holder.category_iv.setImageResource(R.drawable.icon_quality_mp3_selected);
			}
			// A percent of zero or less shows an empty bar.
			if (mTask.getPercent().intValue() > 0) {
				holder.bar.setProgress(mTask.getPercent().intValue());
			} else {
				holder.bar.setProgress(0);
			}
			// States: 0 waiting, 1 downloading with speed in k/s, 2 failed, 3 finished, 4 paused.
			// Any other value changes neither the text nor the indeterminate flag.
			switch (mTask.getDownloadState()) {
				case 0:
					holder.bar.setIndeterminate(false);
					holder.speed_tv.setText("等待下载...");
					break;
				case 1:
					holder.speed_tv.setText(String.valueOf(mTask.getSpeed()) + "k/s");
					holder.bar.setIndeterminate(false);
					break;
				case 3:
					holder.speed_tv.setText("");
					// A finished task always shows a full bar, whatever its stored percent.
					holder.bar.setProgress(100);
					holder.bar.setIndeterminate(false);
					break;
				case 4:
					holder.speed_tv.setText("已暂停，点击继续下载");
					holder.bar.setIndeterminate(false);
					break;
				case 2:
					holder.speed_tv.setText("下载失败，点击重新下载");
					holder.bar.setIndeterminate(false);
					break;
			}
			holder.complete_tv.setText(formatSize(mTask.getFinishedSize().longValue(), mTask.getTotalSize().longValue()));
			holder.delete_iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The task is paused and cancelled before its record and file are deleted. It
					// is then cleared from the manager's map and from this adapter's list.
					DownloadTaskManager.getInstance().pauseDownload(mTask);
					DownloadTaskManager.getInstance().cancelledDownloadTask(mTask);
					DownloadTaskManager.getInstance().deleteDownloadTask(mTask);
					DownloadTaskManager.getInstance().deleteDownloadTaskFile(mTask);
					// The manager's map is keyed by task; the entry is removed only if it is
					// present.
					if (DownloadTaskManager.getInstance().getmDownloadMap().containsKey(mTask)) {
						DownloadTaskManager.getInstance().getmDownloadMap().remove(mTask);
					}
					mTaskList.remove(mTask);
					Intent intent = new Intent("com.lannero.update.last_downloading_task");
					context.sendBroadcast(intent);
					notifyDataSetChanged();
				}
			});
		}
		return convertView;
	}

	static class ViewHolder {
		public ProgressBar bar;
		public TextView filename_tv;
		public ImageView category_iv;
		public TextView speed_tv;
		private TextView state_tv;
		public ImageView delete_iv;
		public TextView complete_tv;
		public TextView item_num_tv;
	}

	/**
	 * Each size is shown in K below 1024 K and in M from there. For example, 524288 of 3145728
	 * bytes gives "512.00K/3.00M".
	 */
	private String formatSize(long currSize, long totalSize) {
		StringBuilder sb = new StringBuilder(50);
		float currSizeK = currSize / 1024f;
		float currSizeM = currSizeK / 1024f;

		if (currSizeM < 1f) {
			sb.append(String.format("%1$.2fK/", currSizeK));
		} else {
			sb.append(String.format("%1$.2fM/", currSizeM));
		}

		float totalSizeK = totalSize / 1024f;
		float totalSizeM = totalSizeK / 1024f;

		if (totalSizeM < 1f) {
			sb.append(String.format("%1$.2fK", totalSizeK));
		} else {
			sb.append(String.format("%1$.2fM", totalSizeM));
		}

		return sb.toString();
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 * Passing null empties the view, since getCount then returns 0.
	 */
	public void refresh(List<DownloadTask> taskList) {
		if (taskList == null) {
			this.mTaskList = null;
		} else {
			this.mTaskList = taskList;
		}
		notifyDataSetChanged();
	}

	/**
	 * Strings longer than 20 characters keep their first 19 characters plus "...". A 21-character
	 * name becomes 22 characters, and a name of exactly 20 stays unchanged.
	 */
	public String getSubString(String str) {
		return str.length() > 20 ? str.substring(0, 19) + "..." : str;
	}
}
