/*
 * Shows one day's diet record as five meal groups (breakfast, lunch, dinner, snack, other) in an
 * expandable list. Each group holds FoodItem rows and ends with a footer row that opens
 * AddFoodActivity. loadDietRecords asks the server for the chosen day's records through
 * loadListener. Foods picked in AddFoodActivity come back through onActivityResult, go into both
 * the meal's row list and selectedFoods, and raise the per-meal and total calorie counters.
 * Deleting a row either drops an unsaved food from selectedFoods or sends a delete request, and
 * saving posts everything in selectedFoods as one JSON array. After each change refreshList
 * rebuilds the adapter and reapplies the one-open-group state kept in the five expanded flags.
 */
package com.valrara.thin.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.ThinApp;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.config.PathConfig;
import com.valrara.thin.model.Food;
import com.valrara.thin.net.RequestHelper;
import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.provider.ThinContract;
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.util.DialogUtils;
import com.valrara.thin.util.image.BitmapCache;
import com.valrara.thin.util.image.ImageResizer;
import com.valrara.thin.widget.CalendarDialog;
import com.valrara.thin.widget.CustomExpandableListView;
import com.valrara.thin.widget.SlideView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 膳食记录界面
 *
 */
public class FoodRecordActivity extends BaseActivity implements SlideView.OnSlideListener {

	/**
	 * Taken from the "id" intent extra and passed only to CalendarDialog.
	 */
	private String memberId;
	private Button saveButton;
	/**
	 * Per-meal row lists; each normally ends with a footer item from addFooterItems, which
	 * onActivityResult removes before appending new foods and then re-adds.
	 */
	List<FoodItem> breakfastItems = new ArrayList<FoodItem>();
	List<FoodItem> lunchItems = new ArrayList<FoodItem>();
	List<FoodItem> dinnerItems = new ArrayList<FoodItem>();
	List<FoodItem> snackItems = new ArrayList<FoodItem>();
	List<FoodItem> extraItems = new ArrayList<FoodItem>();
	/**
	 * Indexed by group position 0-4, in the same order as mealNames; the meal type sent to
	 * AddFoodActivity and the server is position + 1.
	 */
	List<List<FoodItem>> mealGroups;
	private List<String> mealNames;
	/**
	 * Running sums of calories shown in the UI; totalCalories feeds totalCalorieView and each meal
	 * sum appears in its group header only while that meal's count is above zero.
	 */
	int totalCalories = 0;
	int breakfastCalories = 0;
	int lunchCalories = 0;
	int dinnerCalories = 0;
	int snackCalories = 0;
	int extraCalories = 0;
	/**
	 * 早餐数量
	 */
	int breakfastCount = 0;
	/**
	 * 午餐数量
	 */
	int lunchCount = 0;
	/**
	 * 晚餐数量
	 */
	int dinnerCount = 0;
	/**
	 * 加餐数量
	 */
	int snackCount = 0;
	/**
	 * 别样数量
	 */
	int extraCount = 0;
	/**
	 * The SlideView that last reported status 2 in onSlide; it is shrunk when another row slides
	 * so only one row stays open.
	 */
	private SlideView openedSlide;
	
	private CustomExpandableListView expandableList;
	private TextView totalCalorieView;
	/**
	 * Date fields. onCreate stores month and day zero-padded, while the calendar callback stores
	 * whatever it receives, so every place that builds a request date pads them again with
	 * twoDigits.
	 */
	String year;
	String month;
	String day;
	
	/**
	 * Expansion flags for groups 0-4; toggleGroupFlag leaves at most one of them true, and
	 * syncGroupExpansion turns them into real expand and collapse calls.
	 */
	private boolean breakfastExpanded = false;
	private boolean lunchExpanded = false;
	private boolean dinnerExpanded = false;
	private boolean snackExpanded = false;
	private boolean extraExpanded = false;
	/**
	 * Foods chosen in this session but not yet saved, one list per meal index 0-4, created lazily
	 * in onActivityResult; null slots are skipped when saving and when checking for unsaved data
	 * on back.
	 */
	List<Food>[] selectedFoods = new List[5];
	/**
	 * saveRecords stores saveAndExit just before sending its request with this listener.
	 */
	private JsonCallback saveListener = new FoodRecordSaveCallback(this);
	boolean saveAndExit = false;
	int pendingCount = 0;
	private JsonCallback loadListener = new FoodRecordSyncCallback(this);
	JsonCallback deleteListener = new FoodRecordDeleteCallback(this);
	/**
	 * Set to true whenever AddFoodActivity is launched; the save button does nothing until then.
	 */
	boolean foodAdded = false;
	private TextView dateTitle;
	
	/**
	 * Caches a group header's views; it is stored as the header view's tag so recycled headers
	 * skip findViewById.
	 */
	class GroupHolder {
		public TextView titleText;
		public TextView totalText;
		public TextView totalTagText;
		public ImageView addIcon;
		public ImageView mealIcon;
	}
	
	/**
	 * Looks up a food row's views once; the holder is stored as the tag of the wrapping SlideView.
	 */
	private static class ChildHolder {
		public TextView calorieText;
		public TextView weightText;
		public TextView contentText;
		public ViewGroup holderLayout;
		
		ChildHolder(View view) {
			contentText = (TextView) view.findViewById(R.id.tv_content);
			weightText = (TextView) view.findViewById(R.id.tv_weight);
			calorieText = (TextView) view.findViewById(R.id.tv_calorie);
			holderLayout = (ViewGroup) view.findViewById(R.id.holder);
		}
	}
	
	/**
	 * Reads the activity's lists and counters directly instead of keeping copies; refreshList
	 * creates a fresh instance after every change.
	 */
	class FoodExpandableAdapter extends BaseExpandableListAdapter {

		/**
		 * 当前餐的数量
		 */
		private int itemCount = 0;
		private Context context;
		
		public FoodExpandableAdapter(Context context) {
			this.context = context;
		}
		
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return mealGroups.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		
		@Override
		public View getChildView(final int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// Footer rows are always inflated fresh and never recycled. A food row reuses
			// convertView only when it is a SlideView; otherwise a new SlideView wraps a freshly
			// inflated row.
			ChildHolder holder = null;
			SlideView slideView = null;
			if (convertView instanceof SlideView) {
				slideView = (SlideView) convertView;
			}
			// Guards against stale positions after a removal; the child view is null in that case.
			if (groupPosition >= mealGroups.size()
					|| childPosition >= mealGroups.get(groupPosition).size()) {
				return null;
			}
			final FoodItem item = mealGroups.get(groupPosition).get(childPosition);
			if (slideView == null) {
				if (item.isFooter) {
					getLayoutInflater();
					View footer = LayoutInflater.from(context).inflate(
							R.layout.activity_food_record_footer_layout, null);
					footer.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Picks the tapped meal's current item count to pass along as
							// "number".
							switch (groupPosition) {
							case 0:
								itemCount = breakfastCount;
								break;
							case 1:
								itemCount = lunchCount;
								break;
							case 2:
								itemCount = dinnerCount;
								break;
							case 3:
								itemCount = snackCount;
								break;
							case 4:
								itemCount = extraCount;
								break;
							}
							// Builds a yyyyMMdd-style string; for example, month "3" and day "7"
							// become "03" and "07" and are appended to the year.
							String time=String.valueOf(year)+twoDigits(CommonUtils.toInt(month))+twoDigits(CommonUtils.toInt(day));
							// Request code 10086 is the one onActivityResult checks; the meal type
							// is passed as position + 1.
							startActivityForResult(
                                    new Intent(FoodRecordActivity.this,
                                            AddFoodActivity.class)
                                            .putExtra("type", groupPosition + 1)
                                            .putExtra("number", itemCount).putExtra("time", time),
                                    10086);
							foodAdded = true;
						}
					});
					return footer;
				} else {
					getLayoutInflater();
					convertView = LayoutInflater.from(context).inflate(
							R.layout.activity_food_record_child_layout, null);
					slideView = new SlideView(FoodRecordActivity.this);
					slideView.setContentView(convertView);
					// The holder is built from slideView, so its findViewById calls search the
					// content view that was just placed inside it.
					holder = new ChildHolder(slideView);
					slideView.setOnSlideListener(FoodRecordActivity.this);
					slideView.setTag(holder);
				}
			} else {
				if (item.isFooter) {
					getLayoutInflater();
					View footer = LayoutInflater.from(context).inflate(
							R.layout.activity_food_record_footer_layout, null);
					footer.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							switch (groupPosition) {
							case 0:
								itemCount = breakfastCount;
								break;
							case 1:
								itemCount = lunchCount;
								break;
							case 2:
								itemCount = dinnerCount;
								break;
							case 3:
								itemCount = snackCount;
								break;
							case 4:
								itemCount = extraCount;
								break;
							}
							// Same launch as the footer branch above, for when convertView was a
							// SlideView but this position is the footer.
							String time=String.valueOf(year)+twoDigits(CommonUtils.toInt(month))+twoDigits(CommonUtils.toInt(day));
							startActivityForResult(
                                    new Intent(FoodRecordActivity.this,
                                            AddFoodActivity.class)
                                            .putExtra("type", groupPosition + 1)
                                            .putExtra("number", itemCount).putExtra("time", time),
                                    10086);
							foodAdded = true;
						}
					});
					return footer;
				} else {
					// The recycled SlideView already carries its holder as its tag.
					holder = (ChildHolder) slideView.getTag();
				}
			}
			// The item keeps its current view, and shrink closes any slide state left over from
			// the row the view showed before.
			item.slideView = slideView;
			item.slideView.shrink();
			holder.contentText.setText(item.name);
			holder.calorieText.setText(item.calories + "千卡");
			holder.weightText.setText(item.grams + "克");
			// holderLayout is the control revealed by sliding; tapping it deletes this food.
			holder.holderLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Map<String, String> params = new HashMap<String, String>();
					params.put("token", UserManager.getActiveUser().token);
					// An empty dietContentId marks a food added in this session (onActivityResult
					// sets it to null). Its index in selectedFoods is found by subtracting the
					// count of ThinContract.Food2 rows with this meal type; for example,
					// childPosition 3 with 1 such row gives index 2. Out-of-range indexes leave
					// selectedFoods unchanged.
					if (TextUtils.isEmpty(item.dietContentId)) {
						//本地删除
						Cursor cursor = null;
						int itemCount = 0;
						try {
							cursor = getContentResolver().query(
									ThinContract.Food2.contentUri, null, "type=?",
									new String[] { String.valueOf(groupPosition + 1) }, null);
							if (cursor != null) {
								itemCount = cursor.getCount();
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (cursor != null) {
								cursor.close();
							}
						}
						if (selectedFoods[groupPosition].size()==0) {
						} else {
							int index = childPosition - itemCount;
							if (index >= 0 && selectedFoods[groupPosition].size() > index) {
								selectedFoods[groupPosition].remove(index);
							}
						}
					} else {
						//加载之前记录，删除要与之同步
						params.put("diet_content_id", item.dietContentId);
						RequestHelper.requestJson(FoodRecordActivity.this, "https://diet.example/app/api/v1/diet/delete_diet_record.json", params, deleteListener, false);	
					}
					
					
					// Subtracts the row's calories from the meal and total sums and lowers the
					// meal count, so the header switches back to the add icon when the count
					// reaches zero.
					int calories = CommonUtils
							.toInt(mealGroups.get(groupPosition)
									.get(childPosition).calories);
					switch (groupPosition) {
					case 0:
						breakfastCalories -= calories;
						breakfastCount--;
						break;
					case 1:
						lunchCalories -= calories;
						lunchCount--;
						break;
					case 2:
						dinnerCalories -= calories;
						dinnerCount--;
						break;
					case 3:
						snackCalories -= calories;
						snackCount--;
						break;
					case 4:
						extraCalories -= calories;
						extraCount--;
						break;
					}
					totalCalories -= calories;
					// The row is removed only after its calories were read from it; refreshList
					// then rebuilds the adapter from the updated lists.
					mealGroups.get(groupPosition).remove(childPosition);
					refreshList();
				}
			});
			return slideView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Returns 0 if the lookup throws, for example on an out-of-range group index.
			try {
				return mealGroups.get(groupPosition).size();
			} catch (Exception e) {
				e.printStackTrace();
				return 0;
			}
		}

		@Override
		public Object getGroup(int groupPosition) {
			return mealNames.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return mealNames.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		/**
		 * Builds a group header. A meal with items shows its calorie sum and hides the plus icon;
		 * an empty meal shows the plus icon and hides the totals. Snack and other share the same
		 * meal icon.
		 */
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			GroupHolder holder = null;
			if (convertView == null) {
				getLayoutInflater();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.activity_food_record_head_layout, null);
				holder = new GroupHolder();
				holder.titleText = (TextView) convertView
						.findViewById(R.id.txt);
				holder.totalText = (TextView) convertView
						.findViewById(R.id.tv_total);
				holder.totalTagText = (TextView) convertView
						.findViewById(R.id.tv_total_tag);
				holder.addIcon = (ImageView) convertView
						.findViewById(R.id.img_plus);
				holder.mealIcon = (ImageView) convertView
						.findViewById(R.id.meal_icon);
				convertView.setTag(holder);
			} else {
				holder = (GroupHolder) convertView.getTag();
			}
			holder.titleText.setText(mealNames.get(groupPosition));			
			if (groupPosition == 0 && breakfastCount > 0) {
				holder.totalText.setVisibility(View.VISIBLE);
				holder.totalTagText.setVisibility(View.VISIBLE);
				holder.addIcon.setVisibility(View.GONE);
				holder.totalText.setText(String.valueOf(breakfastCalories));
				holder.mealIcon.setImageResource(R.drawable.food_record_breakfast);
			} else if (groupPosition == 0) {
				holder.addIcon.setVisibility(View.VISIBLE);
				holder.totalText.setVisibility(View.GONE);
				holder.totalTagText.setVisibility(View.GONE);
				holder.mealIcon.setImageResource(R.drawable.food_record_breakfast);
			}
			if (groupPosition == 1 && lunchCount > 0) {
				holder.totalText.setVisibility(View.VISIBLE);
				holder.totalTagText.setVisibility(View.VISIBLE);
				holder.addIcon.setVisibility(View.GONE);
				holder.totalText.setText(String.valueOf(lunchCalories));
				holder.mealIcon.setImageResource(R.drawable.food_record_lunch);
			} else if (groupPosition == 1) {
				holder.addIcon.setVisibility(View.VISIBLE);
				holder.mealIcon.setImageResource(R.drawable.food_record_lunch);
				holder.totalText.setVisibility(View.GONE);
				holder.totalTagText.setVisibility(View.GONE);					


			}
			if (groupPosition == 2 && dinnerCount > 0) {
				holder.mealIcon.setImageResource(R.drawable.food_record_dinner);
				holder.totalText.setVisibility(View.VISIBLE);
				holder.totalTagText.setVisibility(View.VISIBLE);
				holder.addIcon.setVisibility(View.GONE);
				holder.totalText.setText(String.valueOf(dinnerCalories));
			} else if (groupPosition == 2) {
				holder.mealIcon.setImageResource(R.drawable.food_record_dinner);
				holder.addIcon.setVisibility(View.VISIBLE);
				holder.totalText.setVisibility(View.GONE);
				holder.totalTagText.setVisibility(View.GONE);					


			}
			if (groupPosition == 3 && snackCount > 0) {
				holder.mealIcon.setImageResource(R.drawable.food_record_add);
				holder.totalText.setVisibility(View.VISIBLE);
				holder.totalTagText.setVisibility(View.VISIBLE);
				holder.addIcon.setVisibility(View.GONE);
				holder.totalText.setText(String.valueOf(snackCalories));
			} else if (groupPosition == 3) {
				holder.mealIcon.setImageResource(R.drawable.food_record_add);
				holder.addIcon.setVisibility(View.VISIBLE);
				holder.totalText.setVisibility(View.GONE);
				holder.totalTagText.setVisibility(View.GONE);					
			}
			if (groupPosition == 4 && extraCount > 0) {
				holder.mealIcon.setImageResource(R.drawable.food_record_add);
				holder.totalText.setVisibility(View.VISIBLE);
				holder.totalTagText.setVisibility(View.VISIBLE);
				holder.addIcon.setVisibility(View.GONE);
				holder.totalText.setText(String.valueOf(extraCalories));
			} else if (groupPosition == 4) {
				holder.mealIcon.setImageResource(R.drawable.food_record_add);
				holder.addIcon.setVisibility(View.VISIBLE);
				holder.totalText.setVisibility(View.GONE);
				holder.totalTagText.setVisibility(View.GONE);					
			}
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}
	
	/**
	 * 饮食记录项
	 *
	 */
	public class FoodItem {
		/**
		 * One row of a meal group. dietContentId is set for records from the server and null for
		 * new picks. grams and calories are strings, isFooter marks the add row, and slideView is
		 * the view that last showed this row.
		 */
		public String name;
		public String dietContentId;
		public String grams;
		public String calories;
		public boolean isFooter;
		public SlideView slideView;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 10000 means foods were picked; "type" arrives as a string holding the meal
		// number 1-5 and "select_result" as a list of Food.
		if (requestCode == 10086 && resultCode == 10000) {
			// 选择食物
			int type = Integer.parseInt(data.getStringExtra("type"));
			List<Food> selectResult = (ArrayList<Food>) data
					.getSerializableExtra("select_result");
			switch (type) {
			case 1:
				// Drops the trailing footer so new foods land before it; for example, [A, footer]
				// plus pick B becomes [A, B], and the footer is re-added below to give [A, B,
				// footer].
				if (breakfastItems.size() > 0) {
					breakfastItems.remove(breakfastItems.size() - 1);
				}
				if (selectedFoods[0] == null) {
					selectedFoods[0] = new ArrayList<Food>();
				}
				// Inserting at size() appends the picks after any earlier unsaved ones for this
				// meal.
				selectedFoods[0].addAll(selectedFoods[0].size(), selectResult);
				break;
			case 2:
				if (lunchItems.size() > 0) {
					lunchItems.remove(lunchItems.size() - 1);
				}
				if (selectedFoods[1] == null) {
					selectedFoods[1] = new ArrayList<Food>();
				}
				selectedFoods[1].addAll(selectedFoods[1].size(), selectResult);
				break;
			case 3:
				if (dinnerItems.size() > 0) {
					dinnerItems.remove(dinnerItems.size() - 1);
				}
				if (selectedFoods[2] == null) {
					selectedFoods[2] = new ArrayList<Food>();
				}
				selectedFoods[2].addAll(selectedFoods[2].size(), selectResult);
				break;
			case 4:
				if (snackItems.size() > 0) {
					snackItems.remove(snackItems.size() - 1);
				}
				if (selectedFoods[3] == null) {
					selectedFoods[3] = new ArrayList<Food>();
				}
				selectedFoods[3].addAll(selectedFoods[3].size(), selectResult);
				break;
			case 5:
				if (extraItems.size() > 0) {
					extraItems.remove(extraItems.size() - 1);
				}
				if (selectedFoods[4] == null) {
					selectedFoods[4] = new ArrayList<Food>();
				}
				selectedFoods[4].addAll(selectedFoods[4].size(), selectResult);
				break;
			}
			int calories;
			for (Food item : selectResult) {
				FoodItem foodItem = new FoodItem();
				foodItem.name = item.name;
				foodItem.dietContentId = null;
				foodItem.grams = item.gram;
				foodItem.name = item.name;
				// Each picked food's calories must be an integer string, since Integer.parseInt
				// throws NumberFormatException otherwise.
				calories = Integer.parseInt(item.calories);
				totalCalories += calories;
				foodItem.calories = item.calories;
				switch (type) {
				case 1:
					breakfastCalories += calories;
					breakfastItems.add(foodItem);
					breakfastCount++;
					break;
				case 2:
					lunchCalories += calories;
					lunchItems.add(foodItem);
					lunchCount++;
					break;
				case 3:
					dinnerCalories += calories;
					dinnerItems.add(foodItem);
					dinnerCount++;
					break;
				case 4:
					snackCalories += calories;
					snackItems.add(foodItem);
					snackCount++;
					break;
				case 5:
					extraCalories += calories;
					extraItems.add(foodItem);
					extraCount++;
					break;
				}
			}
			switch (type) {
			case 1:
				// Puts the footer row back at the end of the meal that just received foods.
				addFooterItems(true, false, false, false, false);
				mealGroups.add(breakfastItems);
				break;
			case 2:
				addFooterItems(false, true, false, false, false);
				mealGroups.add(lunchItems);
				break;
			case 3:
				addFooterItems(false, false, true, false, false);
				mealGroups.add(dinnerItems);
				break;
			case 4:
				addFooterItems(false, false, false, true, false);
				mealGroups.add(snackItems);
				break;
			case 5:
				addFooterItems(false, false, false, false, true);
				mealGroups.add(extraItems);
				break;
			}
		}
		// Runs for every result, including cancelled picks, so the list and total are always
		// rebuilt on return.
		refreshList();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Decodes the shared background once into the app cache under "activity_bg". Screens 480
		// wide or narrower decode at 480x800, so a 320-wide screen uses 480x800 too.
		BitmapCache cache = ThinApp.instance.getCache();
		memberId = getIntent().getStringExtra("id");
		if (cache.get("activity_bg") == null) {
			int w = PathConfig.screenWidth;
			int h = PathConfig.screenHeight;
			if (w <= 480) {
				w = 480;
				h = 800;
			}
			Bitmap cacheBitmap = ImageResizer.decodeResource(getResources(),
					R.drawable.activity_bg, w, h, cache);
			if (cacheBitmap != null) {
				cache.put("activity_bg", cacheBitmap, getResources());
			}
		}
		ImageView bgView = (ImageView) findViewById(R.id.bg_image);
		bgView.setImageResource(R.color.theme_green);
		// This order defines the group positions used by every switch in the class.
		mealNames = new ArrayList<String>();
		mealNames.add("早餐");
		mealNames.add("中餐");
		mealNames.add("晚餐");
		mealNames.add("加餐");
		mealNames.add("其他");
		// Every meal starts with just its footer, so each group has at least one child row even
		// before data loads.
		addFooterItems(true, true, true, true, true);
		mealGroups = new ArrayList<List<FoodItem>>();
		mealGroups.add(breakfastItems);
		mealGroups.add(lunchItems);
		mealGroups.add(dinnerItems);
		mealGroups.add(snackItems);
		mealGroups.add(extraItems);
		saveButton = (Button) findViewById(R.id.save_add_food_btn);
		saveButton.setOnClickListener(this);
		expandableList = (CustomExpandableListView) findViewById(R.id.expendlist);
		expandableList.setAdapter(new FoodExpandableAdapter(this));
		expandableList.setGroupIndicator(null);
		// Returning true consumes the click, so the list never expands or collapses on its own;
		// expansion follows the flags only.
		expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				FoodRecordActivity.this.onGroupClick(groupPosition);
				return true;
			}
		});
		
		
		// "M" and "d" give unpadded numbers, which twoDigits then pads, so month 3 is stored as
		// "03".
		Date nowTime=new Date();
		 SimpleDateFormat dateFormat1=new SimpleDateFormat("yyyy");
	     SimpleDateFormat dateFormat2=new SimpleDateFormat("M");
	     SimpleDateFormat dateFormat3=new SimpleDateFormat("d");
	    
	     year= dateFormat1.format(nowTime);
	     month=dateFormat2.format(nowTime);
	     day=dateFormat3.format(nowTime);
	  
	     month=twoDigits(CommonUtils.toInt(month));
	     day=twoDigits(CommonUtils.toInt(day));
		
	     
		// totalCalorieView is assigned after this call, which is why refreshList checks it for
		// null.
		loadDietRecords(year,month,day);
		totalCalorieView = (TextView) findViewById(R.id.total_cal);
		
	     dateTitle=(TextView) findViewById(R.id.activity_title_spe);
	     dateTitle.setText(year+"."+month+"."+day);
		dateTitle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CalendarDialog dialog = new CalendarDialog(FoodRecordActivity.this,new CalendarDialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, String year, String month,
							String day) {
						// Picking a date zeroes all counters, collapses every group, stores the
						// new date, updates the title and reloads the records for that day.
						resetTotals();
						breakfastExpanded = false;
						lunchExpanded = false;
						dinnerExpanded = false;
						snackExpanded = false;
						extraExpanded = false;
						FoodRecordActivity.this.year=year;
						FoodRecordActivity.this.month=month;
						FoodRecordActivity.this.day=day;
						dateTitle.setText(year+"."+month+"."+day);
						loadDietRecords(year,month,day);
					}
				}, memberId);
				// Preselects the current date in the dialog only when all three parts are
				// non-empty.
				if (!TextUtils.isEmpty(FoodRecordActivity.this.year)&&!TextUtils.isEmpty(FoodRecordActivity.this.month)&&!TextUtils.isEmpty(FoodRecordActivity.this.day)) {
					dialog.setSelectTime(FoodRecordActivity.this.year,FoodRecordActivity.this.month,FoodRecordActivity.this.day);
				}
				dialog.show();
			}
		});
		// Back asks whether to save when any meal still has unsaved picks in selectedFoods;
		// otherwise it just finishes.
		findViewById(R.id.action_image_left).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean isEmpty = true;
				for(List<Food> foods : selectedFoods){
					if(foods != null && foods.size() != 0){
						isEmpty = false;
						showUnsavedDialog();
						break;
					}
				}
				if(isEmpty){
					finish();
				}
			}
		});
	}
	
	@Override
	public void onSlide(View view, int status) {

		if (openedSlide != null && openedSlide != view) {
			openedSlide.shrink();
		}
		if (status == 2) {
			openedSlide = (SlideView) view;
		}

	}
	
	/**
	 * Pads single-digit values for date strings; for example, 7 gives "07" and 12 gives "12".
	 */
	private String twoDigits(int value) {
		if (value < 10) {
			return "0" + value;
		} else {
			return String.valueOf(value);
		}
	}
	
	
	/**
	 * Expands or collapses each of the five groups to match its flag; exceptions, such as those
	 * from a list with fewer groups, are printed and ignored.
	 */
	private void applyGroupExpansion() {
		try {
			if (breakfastExpanded) {
				expandableList.expandGroup(0);
			} else {
				expandableList.collapseGroup(0);
			}
			if (lunchExpanded) {
				expandableList.expandGroup(1);
			} else {
				expandableList.collapseGroup(1);
			}
			if (dinnerExpanded) {
				expandableList.expandGroup(2);
			} else {
				expandableList.collapseGroup(2);
			}
			if (snackExpanded) {
				expandableList.expandGroup(3);
			} else {
				expandableList.collapseGroup(3);
			}
			if (extraExpanded) {
				expandableList.expandGroup(4);
			} else {
				expandableList.collapseGroup(4);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	final void refreshList() {
		// Setting a new adapter discards the list's expansion state, so syncGroupExpansion must
		// run afterwards to restore it. The total shown is capped, so 12345678 displays as
		// 9999999.
		expandableList = (CustomExpandableListView) findViewById(R.id.expendlist);
		expandableList.setAdapter(new FoodExpandableAdapter(this));
		expandableList.setGroupIndicator(null);
		if (totalCalorieView != null) {
			totalCalorieView.setText(String
					.valueOf(Math.min(totalCalories, 9999999)));
		}
		syncGroupExpansion();
	}
	
	private void showUnsavedDialog() {
		DialogUtils.showConfirmDialog(FoodRecordActivity.this,"提示", 
				"您填写的饮食记录还未保存，是否保存", "保存", "不保存", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int getWhat) {
						dialog.cancel();
						// -1 is the value of DialogInterface.BUTTON_POSITIVE. Saving passes true
						// so the save is flagged as save-and-exit; any other button finishes
						// without saving.
						if(getWhat == -1){
							saveRecords(true);
						}else{
							finish();
						}
					}
		});
	}
	
	
	/**
	 * Zeroes only the counters and sums, not the row lists, then redraws. It writes to
	 * totalCalorieView directly, so it must not run before onCreate assigns that view.
	 */
	private void resetTotals() {
		breakfastCount = 0;
		lunchCount = 0;
		dinnerCount = 0;
		snackCount = 0;
		extraCount = 0;
		breakfastCalories = 0;
		lunchCalories = 0;
		dinnerCalories = 0;
		snackCalories = 0;
		extraCalories = 0;
		totalCalories = 0;
		totalCalorieView.setText("0");
		refreshList();
	}
	
	/**
	 * Emptiness is checked before the flag is toggled. An empty meal goes straight to
	 * AddFoodActivity with number 0, and its now-true flag opens the group when onActivityResult
	 * calls refreshList. A non-empty meal just reapplies expansion.
	 */
	private void onGroupClick(int groupPosition) {
		boolean isEmpty = false;
		switch (groupPosition) {
		case 0:
			isEmpty = breakfastCount == 0;
			break;
		case 1:
			isEmpty = lunchCount == 0;
			break;
		case 2:
			isEmpty = dinnerCount == 0;
			break;
		case 3:
			isEmpty = snackCount == 0;
			break;
		case 4:
			isEmpty = extraCount == 0;
			break;
		}
		toggleGroupFlag(groupPosition);
		if (isEmpty) {
			String time=String.valueOf(year)+twoDigits(CommonUtils.toInt(month))+twoDigits(CommonUtils.toInt(day));
			startActivityForResult(
					new Intent(FoodRecordActivity.this,
							AddFoodActivity.class).putExtra(
							"type", groupPosition + 1).putExtra("number", 0).putExtra("time", time),
					10086);
			foodAdded = true;
		} else {
			syncGroupExpansion();
		}
	}
	
	/**
	 * For whichever flag is set, first collapses the four other groups, then lets
	 * applyGroupExpansion expand or collapse each group to match the flags.
	 */
	private void syncGroupExpansion() {
		try {

			if (breakfastExpanded) {
				expandableList.collapseGroup(1);
				expandableList.collapseGroup(2);
				expandableList.collapseGroup(3);
				expandableList.collapseGroup(4);
			}
			if (lunchExpanded) {
				expandableList.collapseGroup(0);
				expandableList.collapseGroup(2);
				expandableList.collapseGroup(3);
				expandableList.collapseGroup(4);
			}
			if (dinnerExpanded) {
				expandableList.collapseGroup(1);
				expandableList.collapseGroup(0);
				expandableList.collapseGroup(3);
				expandableList.collapseGroup(4);
			}
			if (snackExpanded) {
				expandableList.collapseGroup(1);
				expandableList.collapseGroup(2);
				expandableList.collapseGroup(0);
				expandableList.collapseGroup(4);
			}
			if (extraExpanded) {
				expandableList.collapseGroup(0);
				expandableList.collapseGroup(1);
				expandableList.collapseGroup(2);
				expandableList.collapseGroup(3);
			}
			applyGroupExpansion();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Flips the tapped group's flag and clears the rest. For example, with lunch open, tapping
	 * lunch closes all groups, while tapping dinner leaves only dinner open.
	 */
	private void toggleGroupFlag(int groupPosition) {
		switch (groupPosition) {
		case 0:
			breakfastExpanded = !breakfastExpanded;
			lunchExpanded = false;
			dinnerExpanded  = false;
			snackExpanded = false;
			extraExpanded = false;
			break;
		case 1:
			breakfastExpanded = false;
    		lunchExpanded = !lunchExpanded;
    		dinnerExpanded  = false;
			snackExpanded = false;
			extraExpanded = false;
			break;
		case 2:
			breakfastExpanded = false;
    		lunchExpanded = false;
    		dinnerExpanded  = !dinnerExpanded;
			snackExpanded = false;
			extraExpanded = false;
			break;
		case 3:
			breakfastExpanded = false;
    		lunchExpanded = false;
    		dinnerExpanded  = false;
			snackExpanded = !snackExpanded;
			extraExpanded = false;
			break;
		case 4:
			breakfastExpanded = false;
    		lunchExpanded = false;
    		dinnerExpanded  = false;
			snackExpanded = false;
			extraExpanded = !extraExpanded;
			break;
		}
	}
	
	/**
	 * Adds one shared footer instance to each chosen list; all its fields except isFooter stay
	 * null.
	 */
	final void addFooterItems(boolean breakfast, boolean lunch, boolean dinner,
			boolean snack, boolean other) {
		FoodItem footerItem = new FoodItem();
		footerItem.isFooter = true;
		if (breakfast) {
			breakfastItems.add(footerItem);
		}
		if (lunch) {
			lunchItems.add(footerItem);
		}
		if (dinner) {
			dinnerItems.add(footerItem);
		}
		if (snack) {
			snackItems.add(footerItem);
		}
		if (other) {
			extraItems.add(footerItem);
		}
	}
	
	/**
	 * 请求服务器拉膳食记录
	 */
	final void loadDietRecords(String year, String month, String day) {
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("token", UserManager.getActiveUser().token);
			params.put("time", String.valueOf(CommonUtils
					.parseTimestamp(
							year
									+ twoDigits(CommonUtils.toInt(month))
									+ twoDigits(CommonUtils.toInt(day)),
							"yyyyMMdd")));
			RequestHelper.requestJson(this,
					"https://diet.example/app/api/v1/diet/list_customer_diet.json",
					params, loadListener, false);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onOtherClick(View v) {
		if (v.getId() == R.id.save_add_food_btn) {
			if(foodAdded){
				saveRecords(false);
			}
		}
	}
	
	/**
	 * Flattens every non-null selectedFoods slot, in meal order, into one JSON array. An exception
	 * inside one meal's loop skips that meal's remaining foods but not the other meals. With
	 * nothing selected, "[]" is still sent.
	 */
	private void saveRecords(boolean saveAndExit) {
		this.saveAndExit = saveAndExit;
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", UserManager.getActiveUser().token);
		JSONArray dataObj = new JSONArray();
		// data 为所选食物组成的 JSON 数组：type、time、food_id、gram、calories
		for (List<Food> item : selectedFoods) {
			if (null != item) {
				try {
					for (Food food : item) {
						JSONObject obj = new JSONObject();
						obj.put("type", food.type);
						obj.put("time", food.time);
						obj.put("food_id", food.food_id);
						obj.put("gram", food.gram);
						obj.put("calories", food.calories);
						dataObj.put(obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		params.put("data", dataObj.toString());
		RequestHelper.requestJson(FoodRecordActivity.this,
				"https://diet.example/app/api/v1/diet/set_diet_record.json", params,
				saveListener, false);
	}
	
	@Override
	public int getLayoutId() {
		return R.layout.food_record_layout;
	}
	
	@Override
	public String getTitleText() {
		return null;
	}
}
