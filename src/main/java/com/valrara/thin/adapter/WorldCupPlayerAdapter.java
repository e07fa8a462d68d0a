/*
 * Binds World Cup player rows from a cursor into list items with a photo, name, age, nationality,
 * team and a like button, and sends a vote when the button is tapped. bindItemView treats
 * created_at as the voting deadline in seconds: past it the button is disabled and the vote share
 * is shown, and before it the button reflects like_state. onClick posts the player id tagged on
 * the button together with the user token. VotePlayerCallback then writes like_state back to the
 * content provider when the vote succeeds.
 */
package com.valrara.thin.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.ThinApp;
import com.valrara.thin.config.PathConfig;
import com.valrara.thin.net.RequestHelper;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.util.CommonUtils;

import java.util.HashMap;
import java.util.Map;

public class WorldCupPlayerAdapter extends BaseItemAdapter implements View.OnClickListener {

	
	/**
	 * Pixel size for photo loads, used as both width and height.
	 */
	private int headWidth;
	public WorldCupPlayerAdapter(Activity activity, Cursor cursor) {
		super(activity, cursor);
		this.layoutId = R.layout.fragment_wc_player_item_layout;
		this.headWidth = activity.getResources()
				.getDimensionPixelOffset(R.dimen.record_image_width);
		initLoader(activity, ((ThinApp) activity.getApplicationContext()).getCache());
	}

	@Override
	protected void initViewHolder(View convertView) {
		WorldCupPlayerViewHolder holder = new WorldCupPlayerViewHolder();
		holder.head = (ImageView) convertView.findViewById(R.id.iv_header);
		holder.likeButton = (TextView) convertView.findViewById(R.id.tv_like);
		holder.name = (TextView) convertView.findViewById(R.id.tv_name);
		holder.age = (TextView) convertView.findViewById(R.id.tv_age);
		holder.team = (TextView) convertView.findViewById(R.id.tv_team);
		holder.result = (TextView) convertView.findViewById(R.id.tv_result);
		holder.country = (TextView) convertView.findViewById(R.id.tv_country);
		// One listener per inflated item; the tapped player is read from the button's tag.
		holder.likeButton.setOnClickListener(this);
		convertView.setTag(holder);
	}

	@Override
	protected void bindItemView(View view, Context context, Cursor cursor) {
		if (cursor != null) {
			WorldCupPlayerViewHolder holder = (WorldCupPlayerViewHolder) view.getTag();
			String playId = cursor.getString(cursor.getColumnIndex("play_id"));
			String name = cursor.getString(cursor.getColumnIndex("name"));
			String icon = cursor.getString(cursor.getColumnIndex("icon"));
			String country = cursor.getString(cursor.getColumnIndex("country"));
			String age = cursor.getString(cursor.getColumnIndex("age"));
			String team = cursor.getString(cursor.getColumnIndex("team"));
			String likePercent = cursor.getString(cursor.getColumnIndex("like_percent"));
			long endTime = cursor.getLong(cursor.getColumnIndex("created_at"));
			holder.team.setText(team);
			holder.name.setText(name);
			holder.age.setText("年龄：" + age + "岁");
			holder.country.setText("国籍：" + country);
			// Refreshed on every bind, so a reused button votes for the player it currently shows.
			holder.likeButton.setTag(playId);
			String headKey, headPath;
			// Without a loader, or with an empty or literal "null" icon, the default image is set
			// directly.
			if (imageLoader != null && !TextUtils.isEmpty(icon)
					&& !icon.equals("null")) {
				headKey = CommonUtils.getFileName(icon);
				headPath = PathConfig.picDir + headKey;
				imageLoader.loadImage(icon, holder.head, headWidth, headWidth,
						headPath, R.drawable.default_error, 0);
			} else {
				holder.head.setImageResource(R.drawable.default_error);
			}
			int likeState = cursor.getInt(cursor.getColumnIndex("like_state"));
			// Current time in seconds, compared with created_at as a seconds value.
			long date = System.currentTimeMillis() / 1000;
			// Voting is over once the current second is later than created_at; the exact second of
			// created_at still counts as open.
			if(date >endTime){
				holder.likeButton.setEnabled(false);
				holder.likeButton.setText("已结束");
				holder.result.setVisibility(View.VISIBLE);
				// like_percent is read as a fraction and scaled by 100, so "0.25" shows
				// 投票比例：25.0%.
				holder.result.setText("投票比例：" + CommonUtils.parseFloatOrDefault(likePercent, 0.0f) * 100f + "%");
			}else{
				// While voting is open, the button is disabled only once a like is recorded
				// (like_state 1).
				holder.likeButton.setEnabled(likeState != 1);
				holder.likeButton.setText(likeState == 1 ? "已赞" : "点赞");
				holder.result.setVisibility(View.GONE);
			}
		}
	}
	
	private static class WorldCupPlayerViewHolder {
		ImageView head;
		TextView likeButton, name, age, country, team, result;
	}

	@Override
	public void onClick(View v) {
		String playId = (String) v.getTag();
		Map<String, String> params = new HashMap<String, String>();
		// The request sends player_id and the current user's token; the callback gets the same id
		// so it can update the local rows.
		params.put("player_id", playId);
		params.put("token", UserManager.getToken());
		RequestHelper.requestJson(context, "https://api.example/thin/api/v1/worldcup/vote_player", params, 
				new VotePlayerCallback(this, playId), true);
	}


	

}
