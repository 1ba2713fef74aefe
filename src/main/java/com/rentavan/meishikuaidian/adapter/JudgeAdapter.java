/*
 * Binds business reviews to rows using a ViewHolder cached on each row tag. Each bind sets the
 * reviewer's name, date, rating and avatar, shows or hides the review text, and gives the row's
 * grid of dish pictures a fresh JudgeImageAdapter when the review has pictures.
 */
package com.rentavan.meishikuaidian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.rentavan.meishikuaidian.R;
import com.rentavan.meishikuaidian.model.BusinessJudge;
import com.rentavan.meishikuaidian.model.FoodImage;
import com.rentavan.meishikuaidian.utils.DateTimeUtil;
import com.rentavan.meishikuaidian.utils.ImageOptions;

import java.util.List;

/**
 * 商家评价列表：头像、昵称、日期、评分、内容、推荐菜品图片
 */
public class JudgeAdapter extends BaseAdapter {
	private Context context;
	private List<BusinessJudge> list;

	public JudgeAdapter(Context context, List<BusinessJudge> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflate and cache the row views only when there is no row to recycle.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_business_judge, null);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.iv_judge_head = (ImageView) convertView.findViewById(R.id.iv_judge_head);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_judge = (TextView) convertView.findViewById(R.id.tv_judge);
			holder.ratingbar = (RatingBar) convertView.findViewById(R.id.ratingbar);
			holder.judge_image = (GridView) convertView.findViewById(R.id.judge_image);
			holder.layout_image = (LinearLayout) convertView.findViewById(R.id.layout_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BusinessJudge judge = list.get(position);
		holder.tv_name.setText(judge.getNickname());
		holder.tv_time.setText(DateTimeUtil.timeChange(judge.getRowVersion(), "yyyy/MM/dd"));
		// The level id drives the star rating directly.
		holder.ratingbar.setRating(judge.getLevelId());
		ImageLoader.getInstance().displayImage(judge.getHeadUrl(), holder.iv_judge_head, ImageOptions.getHeadOptions());
		String evaluateDesc = judge.getEvaluateDesc();
		// Null or empty text hides the text view, so a recycled row does not keep the previous
		// review's words.
		if (evaluateDesc != null && !"".equals(evaluateDesc)) {
			holder.tv_judge.setVisibility(View.VISIBLE);
			holder.tv_judge.setText(evaluateDesc);
		} else {
			holder.tv_judge.setVisibility(View.GONE);
		}
		List<FoodImage> foods = judge.getFoodPath();
		// A null or empty picture list hides the whole picture block; otherwise a new adapter is
		// built on every bind.
		if (foods == null || foods.size() == 0) {
			holder.layout_image.setVisibility(View.GONE);
		} else {
			holder.layout_image.setVisibility(View.VISIBLE);
			holder.judge_image.setAdapter(new JudgeImageAdapter(context, foods));
		}
		return convertView;
	}

	/**
	 * Views of one row, kept in its tag.
	 */
	private class ViewHolder {
		TextView tv_name;
		ImageView iv_judge_head;
		TextView tv_time;
		TextView tv_judge;
		RatingBar ratingbar;
		GridView judge_image;
		LinearLayout layout_image;
	}
}
