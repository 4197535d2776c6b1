/*
 * Binds a mixed history list of blood sugar readings and medicine entries to list rows, choosing
 * one of three layouts per element by its exact class. Each reading row shows its value coloured
 * by a band table for its test segment, and a shared gesture detector turns horizontal flings into
 * a per-row delete strip and single taps into a segment picker. Choosing a segment in the picker
 * rewrites the reading's status, then loads the stored record, saves it and sends an upload or
 * update request through static helpers of CeLiangJiLuActivity. Two LastItemFlag fields remember
 * which row has the picker open and which has the delete strip open, by holder and item time, so
 * getView can restore that state on recycled views. Medicine rows reuse the same holder class and
 * flags but show up to five medicine lines instead of a value.
 */
package com.norrifen.history;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrifen.R;
import com.norrifen.activity.CeLiangJiLuActivity;
import com.norrifen.entities.Medicine;
import com.norrifen.entities.UserInfor;
import com.norrifen.history.HistRecordsRsp.HistMedicineItem;
import com.norrifen.history.HistRecordsRsp.HistRecordsItem;
import com.norrifen.utils.Logger;

import java.util.ArrayList;

/**
 * List adapter over the caller's ArrayList<Object>, kept by reference, so the caller changes that
 * list and then calls notifyDataSetChanged for the rows to follow. Elements are expected to be
 * HistRecordsItem or HistMedicineItem; any other object is drawn as the empty-history row.
 */
public class HistRecordsAdapter extends BaseAdapter {
	/**
	 * Offset added to a position to form a row id, so position 3 yields id 100003.
	 */
	private static long ID_BASE = 100000;

	Context mContext;
	ArrayList<Object> list;
	/**
	 * Row whose segment picker is open: its holder and its item's time, with time 0 and a null
	 * holder meaning none. getView compares each item's time with this time to reopen the picker
	 * after scrolling recycles views; reading and medicine rows share this one flag.
	 */
	private LastItemFlag mLastSegmentSet = new LastItemFlag();
	/**
	 * Row whose delete strip is open, kept the same way as mLastSegmentSet and also shared by
	 * reading and medicine rows; flings set it and the close helpers clear it back to time 0 and a
	 * null holder.
	 */
	private LastItemFlag mLastBloodsugarDelete = new LastItemFlag();
	/**
	 * Set to true in the constructor regardless of the argument, so every branch guarded by it in
	 * this class takes its true path.
	 */
	private boolean mIsMyself;
	/**
	 * Holds the constructor's isMyself argument; when false, flings on both row kinds and single
	 * taps on reading rows do nothing, and the segment-set icon of reading rows is hidden.
	 */
	private boolean mIsMyself2;

	/**
	 * One detector per row kind, each driving a single listener instance shared by every row of
	 * that kind; each row's touch listener loads that listener with its own item and holder before
	 * forwarding an event, so the detector acts on the row being touched.
	 */
	private GestureDetector detector;
	private GestureDetector detector_ForMed;
	FlingListeber listener;
	FlingListeber_Med listener_ForMed;

	/**
	 * Builds both gesture detectors against the given context up front; no views exist until
	 * getView is first called.
	 */
	public HistRecordsAdapter(Context c, ArrayList<Object> list,
			boolean isMyself) {
		this.mContext = c;
		this.list = list;
		this.mIsMyself = true;
		this.mIsMyself2 = isMyself;
		listener = new FlingListeber();
		detector = new GestureDetector(c, listener);
		listener_ForMed = new FlingListeber_Med();
		detector_ForMed = new GestureDetector(c, listener_ForMed);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Returns null rather than throwing for a position at or past the end, e.g. position 5 on
		// a list of 5 elements.
		if (arg0 < list.size()) {
			return list.get(arg0);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Ids follow the position, not the element, so the same element gets a new id when it
		// moves; a position past the end yields -1.
		if (position < list.size()) {
			return position + ID_BASE;
		}
		return -1;
	}

	/**
	 * Fills one row in three steps: pick the layout from getItemViewType, inflate it and cache its
	 * child views in a holder only when no recycled view is given, then rebind every field from
	 * the element at this position. Because views are recycled, each bind resets visibility, text
	 * and listeners instead of relying on what the view showed before.
	 */
	@SuppressLint("CutPasteId")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		LayoutInflater inflater = null;
		HistBizChanceViewHolder holder = null;
		// The type also tells which holder fields the recycled convertView carries, since the list
		// only hands back views created for the same type.
		int type = getItemViewType(position);
		switch (type) {
		case 0:
			// Inflation and the findViewById lookups run only for a new view; the holder stored as
			// the view's tag spares repeating them when the view is reused.
			if (convertView == null) {
				inflater = LayoutInflater.from(mContext);
				// //////////////////把xml文件转换成view//////////////////////////////////////
				convertView = inflater.inflate(
						R.layout.activity_history_main_item_bloodsugar1,
						parent, false);
				holder = new HistBizChanceViewHolder();
				// //////////////////把得到的View对象及里面的各个组件handleLink起来///////////////////////////////////////////////////////
				holder.linearBloodsugarSegment1 = (LinearLayout) convertView
						.findViewById(R.id.linearBloodsugarSegment1);
				holder.iv_face = (ImageView) convertView
						.findViewById(R.id.iv_face);
				holder.tv_xuetang_time = (TextView) convertView
						.findViewById(R.id.tv_xuetang_time);
				holder.layoutHistBloodsugarRecord = (LinearLayout) convertView
						.findViewById(R.id.layoutHistBloodsugarRecord);
				holder.ivHistMarkBloodsugar = (TextView) convertView
						.findViewById(R.id.ivHistMarkBloodsugar);
				holder.tvHistBloodsugarDate = (TextView) convertView
						.findViewById(R.id.tvHistBloodsugarDate);
				holder.tvHistBloodsugarTime = (TextView) convertView
						.findViewById(R.id.tvHistBloodsugarTime);
				holder.ivHistBloodsugarBar = (ImageView) convertView
						.findViewById(R.id.ivHistBloodsugarBar);
				holder.tvHistBloodsugarValue = (TextView) convertView
						.findViewById(R.id.tvHistBloodsugarValue);
				holder.tvHistBloodsugarSegment = (TextView) convertView
						.findViewById(R.id.tvHistBloodsugarSegment);
				holder.ivHistBloodsugarSegmentSet = (ImageView) convertView
						.findViewById(R.id.ivHistBloodsugarSegmentSet);
				holder.layHistSegmentSelect = (LinearLayout) convertView
						.findViewById(R.id.layHistSegmentSelect);
				holder.btnMorning = (Button) convertView
						.findViewById(R.id.btnMorning);
				holder.btnBeforeEat = (Button) convertView
						.findViewById(R.id.btnBeforeEat);
				holder.btnAfterEat = (Button) convertView
						.findViewById(R.id.btnAfterEat);
				holder.btnBeforeSleep = (Button) convertView
						.findViewById(R.id.btnBeforeSleep);
				holder.btnAnyTime = (Button) convertView
						.findViewById(R.id.btnAnyTime);
				// Each segment button carries its segment constant as its tag; segmentSelect reads
				// that tag back as the newly chosen status, so these tags and the switch cases
				// there must stay in step.
				holder.btnMorning.setTag(HistDataBloodsugar.TEST_SEGMENT_MORNING);
				holder.btnBeforeEat.setTag(HistDataBloodsugar.TEST_SEGMENT_BEFORE_EAT);
				holder.btnAfterEat.setTag(HistDataBloodsugar.TEST_SEGMENT_AFTER_EAT);
				holder.btnBeforeSleep.setTag(HistDataBloodsugar.TEST_SEGMENT_BEDTIME);
				holder.btnAnyTime.setTag(HistDataBloodsugar.TEST_SEGMENT_ANYTIME);
				holder.layoutHistBloodsugarDelete = (LinearLayout) convertView
						.findViewById(R.id.layoutHistBloodsugarDelete);
				holder.tvHistTestStatusWhenDelete = (TextView) convertView
						.findViewById(R.id.tvHistTestStatusWhenDelete);
				holder.ivHistBloodsugarDelete = (ImageView) convertView
						.findViewById(R.id.ivHistBloodsugarDelete);
				// The holder is fetched back from this tag on every later bind of the same view.
				convertView.setTag(holder);
			} else {
				holder = (HistBizChanceViewHolder) convertView.getTag();
			}
			/***********************************************************/
			final long itemTime = ((HistRecordsRsp.HistRecordsItem) list
					.get(position)).time;
			final HistRecordsItem item = (HistRecordsRsp.HistRecordsItem) list
					.get(position);
			final HistBizChanceViewHolder _holder = holder;
			// The day header is hidden first and shown only below, because a recycled view may
			// still show the header of an earlier row.
			holder.tv_xuetang_time.setVisibility(View.GONE);
			Boolean _IsShow=false;
			// The header appears on row 0 and wherever this row's date text differs from the
			// previous element's, whichever item kind that is; e.g. three readings on one day
			// followed by one on the next day show headers on rows 0 and 3. If the previous
			// element is neither kind, timeBefore stays empty and the header shows unless this
			// row's date text is empty too.
			if(position>0){
				String timeBefore="";
				if(list.get(position-1) instanceof HistRecordsRsp.HistRecordsItem)
				  timeBefore = CeLiangJiLuActivity
						.getHistDateText(((HistRecordsRsp.HistRecordsItem) list
								.get(position-1)).time);
				else if(list.get(position-1) instanceof HistRecordsRsp.HistMedicineItem)
					timeBefore = CeLiangJiLuActivity
							.getHistDateText(((HistRecordsRsp.HistMedicineItem) list
									.get(position-1)).time);
				
				String timeCur = CeLiangJiLuActivity
						.getHistDateText(((HistRecordsRsp.HistRecordsItem) list
								.get(position)).time);
				_IsShow=!timeCur.equals(timeBefore);
			}			
			if (_IsShow||position==0) {
				holder.tv_xuetang_time.setVisibility(View.VISIBLE);
			}
			// Reopens the picker or the delete strip on this row when its item time matches the
			// time recorded in the flag, and closes them otherwise; the flag's holder is refreshed
			// because the row may now be drawn by a different recycled holder.
			if (mIsMyself) {
				if (itemTime == mLastSegmentSet.time) {
					segmentSelectViewOn(_holder, item);
					mLastSegmentSet.holder = _holder;
				} else {
					segmentSelectViewOff(_holder);
				}

				if (itemTime == mLastBloodsugarDelete.time) {
					btnHistBloodsugarDeleteOn(_holder, item);
					mLastBloodsugarDelete.holder = _holder;
				} else {
					btnHistBloodsugarDeleteOff(_holder);
				}
			} else {
				btnHistBloodsugarDeleteOff(_holder);
				segmentSelectViewOff(_holder);
				holder.ivHistBloodsugarSegmentSet.setVisibility(View.GONE);
			}

			try {
				final int itemIndex = position;
				// Every touch on the record area goes to the shared detector after its listener is
				// pointed at this row's item and holder; the detector's result is returned as the
				// touch result.
				holder.layoutHistBloodsugarRecord
						.setOnTouchListener(new OnTouchListener() {
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								if (mIsMyself) {
									listener.setItem(item);
									listener.setHolder(_holder);
									return detector.onTouchEvent(event);
								} else {
									return true;
								}
							}
						});
				// Having a click listener makes the record area clickable, so its own touch
				// handling claims the down event even though the detector's onDown returns false,
				// and the later move and up events that make a fling or tap still pass through the
				// touch listener above.
				holder.layoutHistBloodsugarRecord
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								return;
							}
						});

				// Deleting looks up the stored reading by the current user id and the item's time,
				// passes it with this row's position to histDeleteTestResultRequest, then closes
				// whichever delete strip the flag records.
				holder.ivHistBloodsugarDelete
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								HistDataBloodsugar data = HistDatabaseImpl
										.getInstance(mContext).getBloodsugar(
												UserInfor.userid, item.time);
								new CeLiangJiLuActivity()
										.histDeleteTestResultRequest(data,
												itemIndex);
								lastBloodsugarDeleteBtnOff();
							}
						});

				// All five segment buttons route to segmentSelect with the pressed button, whose
				// tag supplies the new segment.
				holder.btnMorning.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						segmentSelect(item, _holder, v);
					}
				});
				holder.btnBeforeEat.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						segmentSelect(item, _holder, v);
					}
				});
				holder.btnAfterEat.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						segmentSelect(item, _holder, v);
					}
				});
				holder.btnBeforeSleep.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						segmentSelect(item, _holder, v);
					}
				});
				holder.btnAnyTime.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						segmentSelect(item, _holder, v);
					}
				});

				// The text from getHistTimeText is split at its first space into a date part and a
				// time part. With the space at index 10, the row's date shows characters 2 to 9,
				// the day header shows characters 0 to 9 and the time shows everything after index
				// 10; text with no space, or starting with one, goes whole into both date fields
				// with an empty time.
				String datetimeText = CeLiangJiLuActivity
						.getHistTimeText(item.time);
				if (datetimeText != null) {
					int offset = datetimeText.indexOf(" ");
					if (offset > 0) {
						_holder.tvHistBloodsugarDate.setText(datetimeText
								.substring(2, offset));
						_holder.tv_xuetang_time.setText(datetimeText
								.substring(0, offset));
						if (offset + 1 < datetimeText.length()) {
							_holder.tvHistBloodsugarTime.setText(datetimeText
									.substring(offset + 1));
						} else {
							_holder.tvHistBloodsugarTime.setText("");
						}
					} else {
						_holder.tvHistBloodsugarDate.setText(datetimeText);
						_holder.tv_xuetang_time.setText(datetimeText);
						_holder.tvHistBloodsugarTime.setText("");
					}
				} else {
					_holder.tvHistBloodsugarDate.setText("");
					_holder.tv_xuetang_time.setText("");
					_holder.tvHistBloodsugarTime.setText("");
				}
				// The value is written as text here and parsed back from the view by the colour
				// bands below, so for a status in the switch a result that does not parse as a
				// float throws, is caught below, and leaves the segment label and bar image unset
				// for this bind.
				_holder.tvHistBloodsugarValue.setText("" + item.result);
				// Each segment colours the value and picks the face image by bands on the value
				// rounded to one decimal, each band's upper bound inclusive. Morning and
				// before-eat: red to 3.9, yellow to 4.3, blue to 7, yellow to 9.9, red above.
				// After-eat: red to 3.9, yellow to 4.3, blue to 9.9, yellow to 13.2, red above.
				// Bedtime: red to 3.9, yellow to 4.9, blue to 8.3, yellow to 13.2, red above.
				// Anytime: as after-eat but blue to 10. segmentSelect repeats these tables, so a
				// change belongs in both.
				switch (item.status) {
				case HistDataBloodsugar.TEST_SEGMENT_MORNING:
					// Rounding works on tenths: a text of 7.04 becomes 70.4, rounds to 70 and
					// divides back to 7.0, staying in the blue band that ends at 7.0, while 7.05
					// becomes 70.5, rounds to 71, gives 7.1 and turns yellow.
					float valueMorning = Math.round(Float.parseFloat(
							holder.tvHistBloodsugarValue.getText().toString())*10)/(float)10;
					if (valueMorning <= 3.9F) {
						holder.tvHistBloodsugarValue.setTextColor(mContext
								.getResources().getColor(R.color.red_jilu));
						holder.iv_face
								.setImageResource(R.drawable.hist_bloodsugar_segment_iv_red);

					} else if (3.9F < valueMorning && valueMorning <= 4.3F) {
						holder.tvHistBloodsugarValue.setTextColor(mContext
								.getResources().getColor(R.color.yellow_jilu));
						holder.iv_face
								.setImageResource(R.drawable.hist_bloodsugar_segment_iv_yellow);

					} else if (4.3F < valueMorning && valueMorning <= 7.0) {
						holder.tvHistBloodsugarValue.setTextColor(mContext
								.getResources().getColor(R.color.blue_jilu));
						holder.iv_face
								.setImageResource(R.drawable.hist_bloodsugar_segment_iv_blue);

					} else if (7.0 < valueMorning && valueMorning <= 9.9F) {
						holder.tvHistBloodsugarValue.setTextColor(mContext
								.getResources().getColor(R.color.yellow_jilu));
						holder.iv_face
								.setImageResource(R.drawable.hist_bloodsugar_segment_iv_yellow);

					} else if (9.9F < valueMorning && valueMorning <= 16.6F) {
						holder.tvHistBloodsugarValue.setTextColor(mContext
								.getResources().getColor(R.color.red_jilu));
						holder.iv_face
								.setImageResource(R.drawable.hist_bloodsugar_segment_iv_red);

					} else if (16.6F < valueMorning && valueMorning <= 22.1) {
						holder.tvHistBloodsugarValue.setTextColor(mContext
								.getResources().getColor(R.color.red_jilu));
						holder.iv_face
								.setImageResource(R.drawable.hist_bloodsugar_segment_iv_red);

					} else if (22.1 < valueMorning) {
						holder.tvHistBloodsugarValue.setTextColor(mContext
								.getResources().getColor(R.color.red_jilu));
						holder.iv_face
								.setImageResource(R.drawable.hist_bloodsugar_segment_iv_red);

					} else {
						holder.tvHistBloodsugarValue.setTextColor(mContext
								.getResources().getColor(R.color.red_jilu));
						holder.iv_face
								.setImageResource(R.drawable.hist_bloodsugar_segment_iv_red);

					}
					break;
				// Same bands as the morning case, with the bounds around the blue band's top
				// written as the integer 7.
				case HistDataBloodsugar.TEST_SEGMENT_BEFORE_EAT:
					float valueBeforeEat = Math.round(Float
							.parseFloat(holder.tvHistBloodsugarValue.getText()
									.toString()) *10)/(float)10;
					if (valueBeforeEat <= 3.9F) {
						holder.tvHistBloodsugarValue.setTextColor(mContext
								.getResources().getColor(R.color.red_jilu));
						holder.iv_face
								.setImageResource(R.drawable.hist_bloodsugar_segment_iv_red);

					} else if (3.9F < valueBeforeEat && valueBeforeEat <= 4.3F) {
						holder.tvHistBloodsugarValue
								.setTextColor(mContext.getResources()
										.getColor(R.color.yellow_jilu));
						holder.iv_face
								.setImageResource(R.drawable.hist_bloodsugar_segment_iv_yellow);

					} else if (4.3F < valueBeforeEat && valueBeforeEat <= 7) {
						holder.tvHistBloodsugarValue.setTextColor(mContext
								.getResources().getColor(R.color.blue_jilu));
						holder.iv_face
								.setImageResource(R.drawable.hist_bloodsugar_segment_iv_blue);

					} else if (7 < valueBeforeEat && valueBeforeEat <= 9.9F) {
						holder.tvHistBloodsugarValue
								.setTextColor(mContext.getResources()
										.getColor(R.color.yellow_jilu));
						holder.iv_face
								.setImageResource(R.drawable.hist_bloodsugar_segment_iv_yellow);

					} else if (9.9F < valueBeforeEat && valueBeforeEat <= 16.6F) {
						holder.tvHistBloodsugarValue.setTextColor(mContext.getResources().getColor(R.color.red_jilu));
						holder.iv_face.setImageResource(R.drawable.hist_bloodsugar_segment_iv_red);

					} else if (16.6F < valueBeforeEat && valueBeforeEat <= 22.1) {
						holder.tvHistBloodsugarValue.setTextColor(mContext.getResources().getColor(R.color.red_jilu));
						holder.iv_face.setImageResource(R.drawable.hist_bloodsugar_segment_iv_red);

					} else if (22.1 < valueBeforeEat) {
						holder.tvHistBloodsugarValue.setTextColor(mContext.getResources().getColor(R.color.red_jilu));
						holder.iv_face.setImageResource(R.drawable.hist_bloodsugar_segment_iv_red);
					} else {
						holder.tvHistBloodsugarValue.setTextColor(mContext.getResources().getColor(R.color.red_jilu));
						holder.iv_face.setImageResource(R.drawable.hist_bloodsugar_segment_iv_red);
					}
					break;
				// After-eat stretches blue up to 9.9 and adds a yellow band from 9.9 to 13.2
				// before red begins; e.g. 11.0 is yellow here but red for morning.
				case HistDataBloodsugar.TEST_SEGMENT_AFTER_EAT:
					float valueAfterEat = Math.round(Float.parseFloat(holder.tvHistBloodsugarValue.getText().toString())*10)/(float)10;
					if (valueAfterEat <= 3.9F) {
						holder.tvHistBloodsugarValue.setTextColor(mContext.getResources().getColor(R.color.red_jilu));
						holder.iv_face.setImageResource(R.drawable.hist_bloodsugar_segment_iv_red);

					} else if (3.9F < valueAfterEat && valueAfterEat <= 4.3F) {
						holder.tvHistBloodsugarValue.setTextColor(mContext.getResources().getColor(R.color.yellow_jilu));
						holder.iv_face.setImageResource(R.drawable.hist_bloodsugar_segment_iv_yellow);

					} else if (4.3F < valueAfterEat && valueAfterEat <= 9.9F) {
						holder.tvHistBloodsugarValue.setTextColor(mContext.getResources().getColor(R.color.blue_jilu));
						holder.iv_face.setImageResource(R.drawable.hist_bloodsugar_segment_iv_blue);

					} else if (9.9F < valueAfterEat && valueAfterEat <= 13.2F) {
						holder.tvHistBloodsugarValue.setTextColor(mContext.getResources().getColor(R.color.yellow_jilu));
						holder.iv_face.setImageResource(R.drawable.hist_bloodsugar_segment_iv_yellow);

					} else if (13.2F < valueAfterEat && valueAfterEat <= 16.6F) {
						holder.tvHistBloodsugarValue.setTextColor(mContext.getResources().getColor(R.color.red_jilu));
						holder.iv_face.setImageResource(R.drawable.hist_bloodsugar_segment_iv_red);

					} else if (16.6F < valueAfterEat && valueAfterEat <= 22.1) {
						holder.tvHistBloodsugarValue.setTextColor(mContext.getResources().getColor(R.color.red_jilu));
						holder.iv_face.setImageResource(R.drawable.hist_bloodsugar_segment_iv_red);

					} else if (22.1 < valueAfterEat) {
						holder.tvHistBloodsugarValue.setTextColor(mContext.getResources().getColor(R.color.red_jilu));
						holder.iv_face.setImageResource(R.drawable.hist_bloodsugar_segment_iv_red);
					} else {
						holder.tvHistBloodsugarValue.setTextColor(mContext.getResources().getColor(R.color.red_jilu));
						holder.iv_face.setImageResource(R.drawable.hist_bloodsugar_segment_iv_red);
					}
					break;
				// For a bedtime reading of 4.5 the value passes the 3.9 test, lands in the 3.9 to
				// 4.9 band and turns yellow, while the same 4.5 under any other segment is blue.
				case HistDataBloodsugar.TEST_SEGMENT_BEDTIME:
					float valueBedTime = Math.round(Float.parseFloat(holder.tvHistBloodsugarValue.getText().toString())*10)/(float)10;
					if (valueBedTime <= 3.9F) {
						holder.tvHistBloodsugarValue.setTextColor(mContext.getResources().getColor(R.color.red_jilu));
						holder.iv_face.setImageResource(R.drawable.hist_bloodsugar_segment_iv_red);

					} else if (3.9F < valueBedTime && valueBedTime <= 4.9F) {
						holder.tvHistBloodsugarValue.setTextColor(mContext.getResources().getColor(R.color.yellow_jilu));
						holder.iv_face.setImageResource(R.drawable.hist_bloodsugar_segment_iv_yellow);

					} else if (4.9F < valueBedTime && valueBedTime <= 8.3F) {
						holder.tvHistBloodsugarValue.setTextColor(mContext.getResources().getColor(R.color.blue_jilu));
						holder.iv_face.setImageResource(R.drawable.hist_bloodsugar_segment_iv_blue);

					} else if (8.3F < valueBedTime && valueBedTime <= 13.2F) {
						holder.tvHistBloodsugarValue.setTextColor(mContext.getResources().getColor(R.color.yellow_jilu));
						holder.iv_face.setImageResource(R.drawable.hist_bloodsugar_segment_iv_yellow);

					} else if (13.2F < valueBedTime && valueBedTime <= 16.6F) {
						holder.tvHistBloodsugarValue.setTextColor(mContext.getResources().getColor(R.color.red_jilu));
						holder.iv_face.setImageResource(R.drawable.hist_bloodsugar_segment_iv_red);

					} else if (16.6F < valueBedTime && valueBedTime <= 22.1) {
						holder.tvHistBloodsugarValue.setTextColor(mContext.getResources().getColor(R.color.red_jilu));
						holder.iv_face.setImageResource(R.drawable.hist_bloodsugar_segment_iv_red);

					} else if (22.1 < valueBedTime) {
						holder.tvHistBloodsugarValue.setTextColor(mContext.getResources().getColor(R.color.red_jilu));
						holder.iv_face.setImageResource(R.drawable.hist_bloodsugar_segment_iv_red);
					} else {
						holder.tvHistBloodsugarValue.setTextColor(mContext.getResources().getColor(R.color.red_jilu));
						holder.iv_face.setImageResource(R.drawable.hist_bloodsugar_segment_iv_red);
					}
					break;
				// The anytime blue band ends at 10, so 10.04 rounds to 10.0 and stays blue while
				// 10.06 rounds to 10.1 and turns yellow.
				case HistDataBloodsugar.TEST_SEGMENT_ANYTIME:
					float valueAnyTime = Math.round(Float.parseFloat(holder.tvHistBloodsugarValue.getText().toString())*10)/(float)10;
					if (valueAnyTime <= 3.9F) {
						holder.tvHistBloodsugarValue.setTextColor(mContext.getResources().getColor(R.color.red_jilu));
						holder.iv_face.setImageResource(R.drawable.hist_bloodsugar_segment_iv_red);

					} else if (3.9F < valueAnyTime && valueAnyTime <= 4.3F) {
						holder.tvHistBloodsugarValue.setTextColor(mContext.getResources().getColor(R.color.yellow_jilu));
						holder.iv_face.setImageResource(R.drawable.hist_bloodsugar_segment_iv_yellow);

					} else if (4.3F < valueAnyTime && valueAnyTime <= 10) {
						holder.tvHistBloodsugarValue.setTextColor(mContext.getResources().getColor(R.color.blue_jilu));
						holder.iv_face.setImageResource(R.drawable.hist_bloodsugar_segment_iv_blue);

					} else if (10 < valueAnyTime && valueAnyTime <= 13.2F) {
						holder.tvHistBloodsugarValue.setTextColor(mContext.getResources().getColor(R.color.yellow_jilu));
						holder.iv_face.setImageResource(R.drawable.hist_bloodsugar_segment_iv_yellow);

					} else if (13.2F < valueAnyTime && valueAnyTime <= 16.6F) {
						holder.tvHistBloodsugarValue.setTextColor(mContext.getResources().getColor(R.color.red_jilu));
						holder.iv_face.setImageResource(R.drawable.hist_bloodsugar_segment_iv_red);

					} else if (16.6F < valueAnyTime && valueAnyTime <= 22.1) {
						holder.tvHistBloodsugarValue.setTextColor(mContext.getResources().getColor(R.color.red_jilu));
						holder.iv_face.setImageResource(R.drawable.hist_bloodsugar_segment_iv_red);

					} else if (22.1 < valueAnyTime) {
						holder.tvHistBloodsugarValue.setTextColor(mContext.getResources().getColor(R.color.red_jilu));
						holder.iv_face.setImageResource(R.drawable.hist_bloodsugar_segment_iv_red);
					} else {
						holder.tvHistBloodsugarValue.setTextColor(mContext.getResources().getColor(R.color.red_jilu));
						holder.iv_face.setImageResource(R.drawable.hist_bloodsugar_segment_iv_red);
					}
					break;
				// A status outside the five segments skips colouring, so the value keeps whatever
				// colour and face image the recycled view last had.
				default:
					break;
				}
				// The segment label and bar image follow item.status; HistBloodsugarBarNum is
				// built from the result and status, and its mImgId becomes the bar drawable.
				holder.tvHistBloodsugarSegment.setText(HistDataBloodsugar
						.getTestSegmentText(mContext, item.status));
				HistBloodsugarBarNum sugarBarNum = new HistBloodsugarBarNum(
						item.result, item.status);
				holder.ivHistBloodsugarBar.setImageResource(sugarBarNum.mImgId);
			} catch (Exception e) {
				// A failure anywhere in the listener setup, value parsing or bar lookup is logged
				// and the rest of this try block is skipped; the view is still returned.
				Logger.log("------Exception-" + e);
			}

			// 是否显示时间段按钮
			if (!mIsMyself2) {
				// Runs outside the try, so the segment-set icon stays hidden for a false isMyself
				// argument even when the bind above failed.
				holder.ivHistBloodsugarSegmentSet.setVisibility(View.GONE);
			}
			/***********************************************************/
			break;
		// Medicine rows inflate their own layout but reuse the reading holder class, filling only
		// the fields that layout has; the value, bar, face, segment column, reading header and
		// segment buttons stay null in these holders.
		case 1:
			if (convertView == null) {
				inflater = LayoutInflater.from(mContext);
				// //////////////////把xml文件转换成view//////////////////////////////////////
				convertView = inflater.inflate(
						R.layout.activity_history_main_item_medicine1, parent,
						false);
				holder = new HistBizChanceViewHolder();
				// //////////////////把得到的View对象及里面的各个组件handleLink起来///////////////////////////////////////////////////////
				holder.tv_yongyao_time = (TextView) convertView
						.findViewById(R.id.tv_yongyao_time);
				holder.tvHistBloodsugarDate = (TextView) convertView
						.findViewById(R.id.tvHistBloodsugarDate);
				holder.tvHistBloodsugarTime = (TextView) convertView
						.findViewById(R.id.tvHistBloodsugarTime);
				holder.layoutHistBloodsugarDelete = (LinearLayout) convertView
						.findViewById(R.id.layoutHistBloodsugarDelete);
				holder.tvHistTestStatusWhenDelete = (TextView) convertView
						.findViewById(R.id.tvHistTestStatusWhenDelete);
				holder.ivHistBloodsugarDelete = (ImageView) convertView
						.findViewById(R.id.ivHistBloodsugarDelete);
				holder.shortName_tv1 = (TextView) convertView
						.findViewById(R.id.shortName_tv1);
				holder.shortName_tv2 = (TextView) convertView
						.findViewById(R.id.shortName_tv2);
				holder.shortName_tv3 = (TextView) convertView
						.findViewById(R.id.shortName_tv3);
				holder.shortName_tv4 = (TextView) convertView
						.findViewById(R.id.shortName_tv4);
				holder.shortName_tv5 = (TextView) convertView
						.findViewById(R.id.shortName_tv5);
				holder.layHistSegmentSelect = (LinearLayout) convertView
						.findViewById(R.id.layHistSegmentSelect);
				holder.layoutHistBloodsugarRecord = (LinearLayout) convertView
						.findViewById(R.id.layoutHistBloodsugarRecord);
				holder.ivHistBloodsugarSegmentSet = (ImageView) convertView
						.findViewById(R.id.ivHistBloodsugarSegmentSet);

				convertView.setTag(holder);
			} else {
				holder = (HistBizChanceViewHolder) convertView.getTag();
			}
			/***********************************************************/
			final HistMedicineItem item2 = (HistRecordsRsp.HistMedicineItem) list
					.get(position);
			final HistBizChanceViewHolder _holder2 = holder;
			// Hidden first for the same recycling reason as the reading header.
			holder.tv_yongyao_time.setVisibility(View.GONE);
			Boolean _IsShow2=false;
			// Restored from the same shared flags as reading rows, through the _Med helpers, which
			// touch only fields a medicine holder has; unlike reading rows this runs without a
			// mIsMyself check.
			if (item2.time == mLastSegmentSet.time) {
				segmentSelectViewOn_Med(_holder2, item2);
				mLastSegmentSet.holder = _holder2;
			} else {
				segmentSelectViewOff_Med(_holder2);
			}

			if (item2.time == mLastBloodsugarDelete.time) {
				btnHistBloodsugarDeleteOn_Med(_holder2, item2);
				mLastBloodsugarDelete.holder = _holder2;
			} else {
				btnHistBloodsugarDeleteOff_Med(_holder2);
			}
			// Same header rule as reading rows: shown on row 0 and wherever the date text differs
			// from the previous element's, whichever kind that is.
			if(position>0){
				String timeBefore="";
				if(list.get(position-1) instanceof HistRecordsRsp.HistRecordsItem)
				  timeBefore = CeLiangJiLuActivity
						.getHistDateText(((HistRecordsRsp.HistRecordsItem) list
								.get(position-1)).time);
				else if(list.get(position-1) instanceof HistRecordsRsp.HistMedicineItem)
					timeBefore = CeLiangJiLuActivity
							.getHistDateText(((HistRecordsRsp.HistMedicineItem) list
									.get(position-1)).time);			
				String timeCur = CeLiangJiLuActivity
						.getHistDateText(((HistRecordsRsp.HistMedicineItem) list
								.get(position)).time);
				_IsShow2=!timeCur.equals(timeBefore);
			}			
			if (_IsShow2||position==0) {
				holder.tv_yongyao_time.setVisibility(View.VISIBLE);
			}
			// Same split at the first space as for reading rows, filling the medicine header
			// instead of the reading header.
			String datetimeText = CeLiangJiLuActivity.getHistTimeText(item2.time);
			if (datetimeText != null) {
				int offset = datetimeText.indexOf(" ");
				if (offset > 0) {
					holder.tvHistBloodsugarDate.setText(datetimeText.substring(2,
							offset));
					holder.tv_yongyao_time.setText(datetimeText.substring(0,
							offset));
					if (offset + 1 < datetimeText.length()) {
						holder.tvHistBloodsugarTime
								.setText(datetimeText.substring(offset + 1));
					} else {
						holder.tvHistBloodsugarTime.setText("");
					}
				} else {
					holder.tvHistBloodsugarDate.setText(datetimeText);
					holder.tv_yongyao_time.setText(datetimeText);
					holder.tvHistBloodsugarTime.setText("");
				}
			} else {
				holder.tvHistBloodsugarDate.setText("");
				holder.tv_yongyao_time.setText("");
				holder.tvHistBloodsugarTime.setText("");
			}
			// All five medicine lines start invisible because a recycled row may still show lines
			// from an entry with more medicines.
			holder.shortName_tv1.setVisibility(View.INVISIBLE);
			holder.shortName_tv2.setVisibility(View.INVISIBLE);
			holder.shortName_tv3.setVisibility(View.INVISIBLE);
			holder.shortName_tv4.setVisibility(View.INVISIBLE);
			holder.shortName_tv5.setVisibility(View.INVISIBLE);		
			// The first two lines take medicines 0 and 1, each shown as short name, " X", dose and
			// unit; e.g. short name A, dose 2 and unit mg give "A X2mg". With no sub-items both
			// lines stay invisible.
			if (item2.subItems != null && item2.subItems.size() > 0) {
				Medicine yaoItem1 = item2.subItems.get(0);
				holder.shortName_tv1.setVisibility(View.VISIBLE);
				holder.shortName_tv1.setText(yaoItem1.shortName + " X"
						+ yaoItem1.dose + yaoItem1.unit);
				if (item2.subItems.size() > 1) {
					Medicine yaoItem2 = item2.subItems.get(1);
					holder.shortName_tv2.setVisibility(View.VISIBLE);
					holder.shortName_tv2.setText(yaoItem2.shortName + " X"
							+ yaoItem2.dose + yaoItem2.unit);
				} else {
					holder.shortName_tv1.setVisibility(View.VISIBLE);
					holder.shortName_tv2.setVisibility(View.INVISIBLE);
				}
			} else {
				holder.shortName_tv1.setVisibility(View.INVISIBLE);
				holder.shortName_tv2.setVisibility(View.INVISIBLE);
			}
			// Lines three to five take medicines 2 to 4 and appear only with more than two
			// medicines, as does the segment-set icon; medicines past the fifth are not shown.
			// E.g. four medicines show lines one to four with line five invisible.
			if (item2.subItems != null && item2.subItems.size() > 2) {
				holder.ivHistBloodsugarSegmentSet.setVisibility(View.VISIBLE);
				Medicine yaoItem3 = item2.subItems.get(2);
				holder.shortName_tv3.setVisibility(View.VISIBLE);
				holder.shortName_tv3.setText(yaoItem3.shortName + " X"
						+ yaoItem3.dose + yaoItem3.unit);
				if (item2.subItems.size() > 3) {
					Medicine yaoItem4 = item2.subItems.get(3);
					holder.shortName_tv4.setVisibility(View.VISIBLE);
					holder.shortName_tv4.setText(yaoItem4.shortName + " X"
							+ yaoItem4.dose + yaoItem4.unit);
					if (item2.subItems.size() > 4) {
						Medicine yaoItem5 = item2.subItems.get(4);
						holder.shortName_tv5.setVisibility(View.VISIBLE);
						holder.shortName_tv5.setText(yaoItem5.shortName + " X"
								+ yaoItem5.dose + yaoItem5.unit);
					} else {
						holder.shortName_tv3.setVisibility(View.VISIBLE);
						holder.shortName_tv4.setVisibility(View.VISIBLE);
						holder.shortName_tv5.setVisibility(View.INVISIBLE);
					}
				} else {
					holder.shortName_tv3.setVisibility(View.VISIBLE);
					holder.shortName_tv4.setVisibility(View.INVISIBLE);
					holder.shortName_tv5.setVisibility(View.INVISIBLE);
				}
			} else {
				holder.ivHistBloodsugarSegmentSet.setVisibility(View.INVISIBLE);
				holder.shortName_tv3.setVisibility(View.INVISIBLE);
				holder.shortName_tv4.setVisibility(View.INVISIBLE);
				holder.shortName_tv5.setVisibility(View.INVISIBLE);
			}
			// Medicine rows feed touches to their own detector, whose listener toggles the panel
			// only for entries with more than two medicines; the empty catch lets the view be
			// returned even if this setup fails.
			try {
				holder.layoutHistBloodsugarRecord
						.setOnTouchListener(new OnTouchListener() {
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								if (mIsMyself) {
									listener_ForMed.setItem(item2);
									listener_ForMed.setHolder(_holder2);
									return detector_ForMed.onTouchEvent(event);
								} else {
									return true;
								}
							}
						});
				// As for reading rows, the click listener makes the area clickable so the rest of
				// the gesture reaches the touch listener.
				holder.layoutHistBloodsugarRecord
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								return;
							}
						});

				holder.ivHistBloodsugarDelete
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								return;
							}
						});
			} catch (Exception ex) {
			}
			break;
		// Any element that is neither item kind gets the empty-history layout, inflated fresh on
		// each call without a holder or recycling.
		case 2:
			view = LayoutInflater.from(this.mContext).inflate(
					R.layout.data_validate_listitem_no_history, null);
			convertView = view;
			break;
		}

		// For types 0 and 1 this is the new or recycled view bound above.
		return convertView;
	}

	/**
	 * Must cover the three values getItemViewType returns, since the list recycles views per type.
	 */
	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		// Matches the exact class, so a subclass of either item kind falls through to type 2 and
		// the empty-history layout; a null element throws here.
		if (list.get(position).getClass().equals(HistRecordsItem.class)) {
			return 0;
		} else {
			if (list.get(position).getClass().equals(HistMedicineItem.class)) {
				return 1;
			} else {
				return 2;
			}
		}
	}

	// ---------------------------------------------------------------
	private void btnHistBloodsugarDeleteOn(HistBizChanceViewHolder holder,
			HistRecordsRsp.HistRecordsItem item) {
		// Puts a reading row into delete mode by hiding the face image and segment column and
		// showing the delete strip.
		if (mIsMyself) {
			if (holder != null && item != null) {
				holder.iv_face.setVisibility(View.GONE);
				holder.linearBloodsugarSegment1.setVisibility(View.GONE);
			}
		}

		holder.layoutHistBloodsugarDelete.setVisibility(View.VISIBLE);
	}

	/**
	 * Leaves delete mode. The bar check tells reading holders from medicine holders, whose bar,
	 * face and segment column are null, so for a medicine holder only the delete strip is hidden.
	 */
	private void btnHistBloodsugarDeleteOff(HistBizChanceViewHolder holder) {
		if (mIsMyself) {
			if (holder != null) {
				if (holder.ivHistBloodsugarBar != null) {
					holder.iv_face.setVisibility(View.VISIBLE);
					holder.linearBloodsugarSegment1.setVisibility(View.VISIBLE);
				}
				holder.layoutHistBloodsugarDelete.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Closes the delete strip recorded in the flag and clears the flag; returns true only when one
	 * was open, which segmentSelectViewOnOff uses to let a tap just close the strip.
	 */
	private boolean lastBloodsugarDeleteBtnOff() {
		if (mLastBloodsugarDelete.holder != null) {
			btnHistBloodsugarDeleteOff(mLastBloodsugarDelete.holder);
			mLastBloodsugarDelete.holder = null;
			mLastBloodsugarDelete.time = 0;
			return true;
		}
		return false;
	}

	/**
	 * Opens the picker on a reading row and repaints its five buttons from the item's current
	 * status through segmentSelect with no button, which writes nothing because the status does
	 * not change.
	 */
	private void segmentSelectViewOn(HistBizChanceViewHolder holder,
			HistRecordsRsp.HistRecordsItem item) {
		if (mIsMyself) {
			if (holder != null && item != null) {
				holder.ivHistBloodsugarSegmentSet
						.setImageResource(R.drawable.hist_bloodsugar_segment_set_btn_on);
				holder.layHistSegmentSelect.setVisibility(View.VISIBLE);
				segmentSelect(item, holder, null);
			}
		}
	}

	/**
	 * Closes the picker on a reading row and switches the icon to its off image.
	 */
	private void segmentSelectViewOff(HistBizChanceViewHolder holder) {
		if (mIsMyself) {
			if (holder != null) {
				holder.ivHistBloodsugarSegmentSet
						.setImageResource(R.drawable.hist_bloodsugar_segment_set_btn_off);
				holder.layHistSegmentSelect.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Closes the picker recorded in the flag, if any, and clears the flag back to none.
	 */
	private void lastSegmentSelectViewOff() {
		if (mLastSegmentSet.holder != null) {
			segmentSelectViewOff(mLastSegmentSet.holder);
			mLastSegmentSet.holder = null;
			mLastSegmentSet.time = 0;
		}
	}

	/**
	 * Single-tap toggle for reading rows. A tap while a delete strip is open only closes that
	 * strip; otherwise it closes any open picker and opens one on the tapped row unless that row
	 * was the open one, so tapping the same row twice opens and then closes it.
	 */
	private void segmentSelectViewOnOff(HistBizChanceViewHolder holder,
			HistRecordsRsp.HistRecordsItem item) {
		if (!lastBloodsugarDeleteBtnOff()) {
			if (mLastSegmentSet.holder != null) {
				segmentSelectViewOff(mLastSegmentSet.holder);

				// The holder class defines no equals, so this is an identity test: the same holder
				// means the tap hit the row whose picker was open.
				if (mLastSegmentSet.holder.equals(holder)) {
					mLastSegmentSet.holder = null;
					mLastSegmentSet.time = 0;
				} else {
					segmentSelectViewOn(holder, item);
					mLastSegmentSet.holder = holder;
					mLastSegmentSet.time = item.time;
				}
			} else {
				segmentSelectViewOn(holder, item);
				mLastSegmentSet.holder = holder;
				mLastSegmentSet.time = item.time;
			}
		}
	}

	/**
	 * Highlights one segment button and recolours the value for that segment. With a button the
	 * new segment comes from the button's tag and the segment label is updated; with null it comes
	 * from item.status. When the chosen segment differs from item.status, the item, bar image and
	 * stored reading are updated and a request is sent.
	 */
	private void segmentSelect(HistRecordsRsp.HistRecordsItem item,
			HistBizChanceViewHolder holder, View segmentBtn) {
		// All five buttons are reset to grey text on the up background first, so only the chosen
		// one is highlighted below.
		holder.btnMorning.setTextColor(mContext.getResources().getColor(
				R.color.first_gray));
		holder.btnBeforeEat.setTextColor(mContext.getResources().getColor(
				R.color.first_gray));
		holder.btnAfterEat.setTextColor(mContext.getResources().getColor(
				R.color.first_gray));
		holder.btnBeforeSleep.setTextColor(mContext.getResources().getColor(
				R.color.first_gray));
		holder.btnAnyTime.setTextColor(mContext.getResources().getColor(
				R.color.first_gray));
		holder.btnMorning.setBackgroundResource(R.drawable.quan_up);
		holder.btnBeforeEat.setBackgroundResource(R.drawable.quan_up);
		holder.btnAfterEat.setBackgroundResource(R.drawable.quan_up);
		holder.btnBeforeSleep.setBackgroundResource(R.drawable.quan_up);
		holder.btnAnyTime.setBackgroundResource(R.drawable.quan_up);

		int segmentStatus;
		// The tag holds the int segment constant set on the button at inflation, read back here as
		// an Integer.
		if (segmentBtn != null) {
			segmentStatus = (Integer) segmentBtn.getTag();
			holder.tvHistBloodsugarSegment.setText(HistDataBloodsugar
					.getTestSegmentText(mContext, segmentStatus));
		} else {
			segmentStatus = item.status;
		}

		// The chosen button gets white text and the down background; the colour bands repeat those
		// in getView.
		switch (segmentStatus) {
		case HistDataBloodsugar.TEST_SEGMENT_MORNING:

			holder.btnMorning.setTextColor(mContext.getResources().getColor(
					R.color.white));
			holder.btnMorning.setBackgroundResource(R.drawable.quan_down);
			float valueMorning =Math.round(Float.parseFloat(holder.tvHistBloodsugarValue.getText().toString())*10)/(float)10;
			if (valueMorning <= 3.9F) {
				holder.tvHistBloodsugarValue.setTextColor(mContext
						.getResources().getColor(R.color.red_jilu));
				holder.iv_face
						.setImageResource(R.drawable.hist_bloodsugar_segment_iv_red);
			} else if (3.9F < valueMorning && valueMorning <= 4.3F) {
				holder.tvHistBloodsugarValue.setTextColor(mContext
						.getResources().getColor(R.color.yellow_jilu));
				holder.iv_face
						.setImageResource(R.drawable.hist_bloodsugar_segment_iv_yellow);
			} else if (4.3F < valueMorning && valueMorning <= 7.0) {
				holder.tvHistBloodsugarValue.setTextColor(mContext
						.getResources().getColor(R.color.blue_jilu));
				holder.iv_face
						.setImageResource(R.drawable.hist_bloodsugar_segment_iv_blue);
			} else if (7.0 < valueMorning && valueMorning <= 9.9F) {
				holder.tvHistBloodsugarValue.setTextColor(mContext
						.getResources().getColor(R.color.yellow_jilu));
				holder.iv_face
						.setImageResource(R.drawable.hist_bloodsugar_segment_iv_yellow);
			} else if (9.9F < valueMorning && valueMorning <= 16.6F) {
				holder.tvHistBloodsugarValue.setTextColor(mContext
						.getResources().getColor(R.color.red_jilu));
				holder.iv_face
						.setImageResource(R.drawable.hist_bloodsugar_segment_iv_red);
			} else if (16.6F < valueMorning && valueMorning <= 22.1) {
				holder.tvHistBloodsugarValue.setTextColor(mContext
						.getResources().getColor(R.color.red_jilu));
				holder.iv_face
						.setImageResource(R.drawable.hist_bloodsugar_segment_iv_red);
			} else if (22.1 < valueMorning) {
				holder.tvHistBloodsugarValue.setTextColor(mContext
						.getResources().getColor(R.color.red_jilu));
				holder.iv_face
						.setImageResource(R.drawable.hist_bloodsugar_segment_iv_red);
			} else {
				holder.tvHistBloodsugarValue.setTextColor(mContext
						.getResources().getColor(R.color.red_jilu));
				holder.iv_face
						.setImageResource(R.drawable.hist_bloodsugar_segment_iv_red);
			}
			break;
		case HistDataBloodsugar.TEST_SEGMENT_BEFORE_EAT:

			holder.btnBeforeEat.setTextColor(mContext.getResources().getColor(
					R.color.white));
			holder.btnBeforeEat.setBackgroundResource(R.drawable.quan_down);
			float valueBeforeEat =Math.round(Float.parseFloat(holder.tvHistBloodsugarValue.getText().toString())*10)/(float)10;
			if (valueBeforeEat <= 3.9F) {
				holder.tvHistBloodsugarValue.setTextColor(mContext
						.getResources().getColor(R.color.red_jilu));
				holder.iv_face
						.setImageResource(R.drawable.hist_bloodsugar_segment_iv_red);
			} else if (3.9F < valueBeforeEat && valueBeforeEat <= 4.3F) {
				holder.tvHistBloodsugarValue.setTextColor(mContext
						.getResources().getColor(R.color.yellow_jilu));
				holder.iv_face
						.setImageResource(R.drawable.hist_bloodsugar_segment_iv_yellow);
			} else if (4.3F < valueBeforeEat && valueBeforeEat <= 7) {
				holder.tvHistBloodsugarValue.setTextColor(mContext
						.getResources().getColor(R.color.blue_jilu));
				holder.iv_face
						.setImageResource(R.drawable.hist_bloodsugar_segment_iv_blue);
			} else if (7 < valueBeforeEat && valueBeforeEat <= 9.9F) {
				holder.tvHistBloodsugarValue.setTextColor(mContext
						.getResources().getColor(R.color.yellow_jilu));
				holder.iv_face
						.setImageResource(R.drawable.hist_bloodsugar_segment_iv_yellow);
			} else if (9.9F < valueBeforeEat && valueBeforeEat <= 16.6F) {
				holder.tvHistBloodsugarValue.setTextColor(mContext
						.getResources().getColor(R.color.red_jilu));
				holder.iv_face
						.setImageResource(R.drawable.hist_bloodsugar_segment_iv_red);
			} else if (16.6F < valueBeforeEat && valueBeforeEat <= 22.1) {
				holder.tvHistBloodsugarValue.setTextColor(mContext
						.getResources().getColor(R.color.red_jilu));
				holder.iv_face
						.setImageResource(R.drawable.hist_bloodsugar_segment_iv_red);
			} else if (22.1 < valueBeforeEat) {
				holder.tvHistBloodsugarValue.setTextColor(mContext
						.getResources().getColor(R.color.red_jilu));
				holder.iv_face
						.setImageResource(R.drawable.hist_bloodsugar_segment_iv_red);
			} else {
				holder.tvHistBloodsugarValue.setTextColor(mContext
						.getResources().getColor(R.color.red_jilu));
				holder.iv_face
						.setImageResource(R.drawable.hist_bloodsugar_segment_iv_red);
			}
			break;
		case HistDataBloodsugar.TEST_SEGMENT_AFTER_EAT:

			holder.btnAfterEat.setTextColor(mContext.getResources().getColor(
					R.color.white));
			holder.btnAfterEat.setBackgroundResource(R.drawable.quan_down);
			float valueAfterEat = Math.round(Float.parseFloat(holder.tvHistBloodsugarValue.getText().toString())*10)/(float)10;
			if (valueAfterEat <= 3.9F) {
				holder.tvHistBloodsugarValue.setTextColor(mContext
						.getResources().getColor(R.color.red_jilu));
				holder.iv_face
						.setImageResource(R.drawable.hist_bloodsugar_segment_iv_red);
			} else if (3.9F < valueAfterEat && valueAfterEat <= 4.3F) {
				holder.tvHistBloodsugarValue.setTextColor(mContext
						.getResources().getColor(R.color.yellow_jilu));
				holder.iv_face
						.setImageResource(R.drawable.hist_bloodsugar_segment_iv_yellow);
			} else if (4.3F < valueAfterEat && valueAfterEat <= 9.9F) {
				holder.tvHistBloodsugarValue.setTextColor(mContext
						.getResources().getColor(R.color.blue_jilu));
				holder.iv_face
						.setImageResource(R.drawable.hist_bloodsugar_segment_iv_blue);
			} else if (9.9F < valueAfterEat && valueAfterEat <= 13.2F) {
				holder.tvHistBloodsugarValue.setTextColor(mContext
						.getResources().getColor(R.color.yellow_jilu));
				holder.iv_face
						.setImageResource(R.drawable.hist_bloodsugar_segment_iv_yellow);
			} else if (13.2F < valueAfterEat && valueAfterEat <= 16.6F) {
				holder.tvHistBloodsugarValue.setTextColor(mContext
						.getResources().getColor(R.color.red_jilu));
				holder.iv_face
						.setImageResource(R.drawable.hist_bloodsugar_segment_iv_red);
			} else if (16.6F < valueAfterEat && valueAfterEat <= 22.1) {
				holder.tvHistBloodsugarValue.setTextColor(mContext
						.getResources().getColor(R.color.red_jilu));
				holder.iv_face
						.setImageResource(R.drawable.hist_bloodsugar_segment_iv_red);
			} else if (22.1 < valueAfterEat) {
				holder.tvHistBloodsugarValue.setTextColor(mContext
						.getResources().getColor(R.color.red_jilu));
				holder.iv_face
						.setImageResource(R.drawable.hist_bloodsugar_segment_iv_red);
			} else {
				holder.tvHistBloodsugarValue.setTextColor(mContext
						.getResources().getColor(R.color.red_jilu));
				holder.iv_face
						.setImageResource(R.drawable.hist_bloodsugar_segment_iv_red);
			}
			break;
		case HistDataBloodsugar.TEST_SEGMENT_BEDTIME:

			holder.btnBeforeSleep.setTextColor(mContext.getResources().getColor(
					R.color.white));
			holder.btnBeforeSleep.setBackgroundResource(R.drawable.quan_down);
			float valueBedTime = Math.round(Float.parseFloat(holder.tvHistBloodsugarValue.getText().toString())*10)/(float)10;
			if (valueBedTime <= 3.9F) {
				holder.tvHistBloodsugarValue.setTextColor(mContext
						.getResources().getColor(R.color.red_jilu));
				holder.iv_face
						.setImageResource(R.drawable.hist_bloodsugar_segment_iv_red);
			} else if (3.9F < valueBedTime && valueBedTime <= 4.9F) {
				holder.tvHistBloodsugarValue.setTextColor(mContext
						.getResources().getColor(R.color.yellow_jilu));
				holder.iv_face
						.setImageResource(R.drawable.hist_bloodsugar_segment_iv_yellow);
			} else if (4.9F < valueBedTime && valueBedTime <= 8.3F) {
				holder.tvHistBloodsugarValue.setTextColor(mContext
						.getResources().getColor(R.color.blue_jilu));
				holder.iv_face
						.setImageResource(R.drawable.hist_bloodsugar_segment_iv_blue);
			} else if (8.3F < valueBedTime && valueBedTime <= 13.2F) {
				holder.tvHistBloodsugarValue.setTextColor(mContext
						.getResources().getColor(R.color.yellow_jilu));
				holder.iv_face
						.setImageResource(R.drawable.hist_bloodsugar_segment_iv_yellow);
			} else if (13.2F < valueBedTime && valueBedTime <= 16.6F) {
				holder.tvHistBloodsugarValue.setTextColor(mContext
						.getResources().getColor(R.color.red_jilu));
				holder.iv_face
						.setImageResource(R.drawable.hist_bloodsugar_segment_iv_red);
			} else if (16.6F < valueBedTime && valueBedTime <= 22.1) {
				holder.tvHistBloodsugarValue.setTextColor(mContext
						.getResources().getColor(R.color.red_jilu));
				holder.iv_face
						.setImageResource(R.drawable.hist_bloodsugar_segment_iv_red);
			} else if (22.1 < valueBedTime) {
				holder.tvHistBloodsugarValue.setTextColor(mContext
						.getResources().getColor(R.color.red_jilu));
				holder.iv_face
						.setImageResource(R.drawable.hist_bloodsugar_segment_iv_red);
			} else {
				holder.tvHistBloodsugarValue.setTextColor(mContext
						.getResources().getColor(R.color.red_jilu));
				holder.iv_face
						.setImageResource(R.drawable.hist_bloodsugar_segment_iv_red);
			}
			break;
		case HistDataBloodsugar.TEST_SEGMENT_ANYTIME:

			holder.btnAnyTime.setTextColor(mContext.getResources().getColor(
					R.color.white));
			holder.btnAnyTime.setBackgroundResource(R.drawable.quan_down);
			float valueAnyTime =Math.round(Float.parseFloat(holder.tvHistBloodsugarValue.getText().toString())*10)/(float)10;
			if (valueAnyTime <= 3.9F) {
				holder.tvHistBloodsugarValue.setTextColor(mContext
						.getResources().getColor(R.color.red_jilu));
				holder.iv_face
						.setImageResource(R.drawable.hist_bloodsugar_segment_iv_red);
			} else if (3.9F < valueAnyTime && valueAnyTime <= 4.3F) {
				holder.tvHistBloodsugarValue.setTextColor(mContext
						.getResources().getColor(R.color.yellow_jilu));
				holder.iv_face
						.setImageResource(R.drawable.hist_bloodsugar_segment_iv_yellow);
			} else if (4.3F < valueAnyTime && valueAnyTime <= 10) {
				holder.tvHistBloodsugarValue.setTextColor(mContext
						.getResources().getColor(R.color.blue_jilu));
				holder.iv_face
						.setImageResource(R.drawable.hist_bloodsugar_segment_iv_blue);
			} else if (10 < valueAnyTime && valueAnyTime <= 13.2F) {
				holder.tvHistBloodsugarValue.setTextColor(mContext
						.getResources().getColor(R.color.yellow_jilu));
				holder.iv_face
						.setImageResource(R.drawable.hist_bloodsugar_segment_iv_yellow);
			} else if (13.2F < valueAnyTime && valueAnyTime <= 16.6F) {
				holder.tvHistBloodsugarValue.setTextColor(mContext
						.getResources().getColor(R.color.red_jilu));
				holder.iv_face
						.setImageResource(R.drawable.hist_bloodsugar_segment_iv_red);
			} else if (16.6F < valueAnyTime && valueAnyTime <= 22.1) {
				holder.tvHistBloodsugarValue.setTextColor(mContext
						.getResources().getColor(R.color.red_jilu));
				holder.iv_face
						.setImageResource(R.drawable.hist_bloodsugar_segment_iv_red);
			} else if (22.1 < valueAnyTime) {
				holder.tvHistBloodsugarValue.setTextColor(mContext
						.getResources().getColor(R.color.red_jilu));
				holder.iv_face
						.setImageResource(R.drawable.hist_bloodsugar_segment_iv_red);
			} else {
				holder.tvHistBloodsugarValue.setTextColor(mContext
						.getResources().getColor(R.color.red_jilu));
				holder.iv_face
						.setImageResource(R.drawable.hist_bloodsugar_segment_iv_red);
			}
			break;
		}

		// A button press closes the picker through the flag, which holds this row's holder since
		// the picker was opened on it.
		if (segmentBtn != null) {
			lastSegmentSelectViewOff();

		}

		// Persisting runs only on a real change, so opening the picker, which passes null, never
		// writes. The in-memory item is changed first so later binds and picker openings start
		// from the new segment.
		if (segmentStatus != item.status) {
			item.status = segmentStatus;
			HistBloodsugarBarNum sugarBarNum = new HistBloodsugarBarNum(
					item.result, segmentStatus);
			holder.ivHistBloodsugarBar.setImageResource(sugarBarNum.mImgId);

			// The stored reading is found by current user id and item time; when none is found,
			// only the in-memory item and the views change.
			HistDataBloodsugar data = HistDatabaseImpl.getInstance(mContext)
					.getBloodsugar(UserInfor.userid, item.time);
			if (data != null) {
				data.testSegment = segmentStatus;
				// A record whose item id is null or "0" is flagged isUpload 0 and sent as a new
				// upload; any other record gets a status update request and is flagged isUpload 3.
				if (data.itemId == null || data.itemId.equals("0")) {
					data.isUpload = 0;
					CeLiangJiLuActivity.histUploadTestResultRequest(data);
				} else {
					CeLiangJiLuActivity.histUpdateTestStatusRequest(data);
					data.isUpload = 3;
				}
				// Either way the changed record is saved locally after the request is issued.
				HistDatabaseImpl.getInstance(mContext).updateBloodsugar(data);
			}
		}

	}

	// ===============================================
	private void btnHistBloodsugarDeleteOn_Med(HistBizChanceViewHolder holder,
			HistRecordsRsp.HistMedicineItem item) {
		// Medicine delete mode only shows the strip, since these rows have no face or segment
		// column to hide.
		if (holder != null && item != null) {
			holder.layoutHistBloodsugarDelete.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hides the delete strip of a medicine row, doing nothing when the holder or strip is missing.
	 */
	private void btnHistBloodsugarDeleteOff_Med(HistBizChanceViewHolder holder) {
		if (holder != null) {
			if (holder.layoutHistBloodsugarDelete != null)
				holder.layoutHistBloodsugarDelete.setVisibility(View.GONE);
		}
	}

	/**
	 * Same steps as lastBloodsugarDeleteBtnOff; the reading helper it calls handles a medicine
	 * holder through its bar null check.
	 */
	private boolean lastBloodsugarDeleteBtnOff_Med() {
		if (mLastBloodsugarDelete.holder != null) {
			btnHistBloodsugarDeleteOff(mLastBloodsugarDelete.holder);
			mLastBloodsugarDelete.holder = null;
			mLastBloodsugarDelete.time = 0;
			return true;
		}
		return false;
	}

	/**
	 * Closes the medicine panel and switches the icon to its off image; nothing else in the row
	 * changes.
	 */
	private void segmentSelectViewOff_Med(HistBizChanceViewHolder holder) {
		if (holder != null) {
			holder.ivHistBloodsugarSegmentSet
					.setImageResource(R.drawable.hist_bloodsugar_segment_set_btn_off);
			holder.layHistSegmentSelect.setVisibility(View.GONE);
		}
	}

	/**
	 * Opens the medicine panel and switches the icon to its on image; unlike reading rows, no
	 * buttons are repainted.
	 */
	private void segmentSelectViewOn_Med(HistBizChanceViewHolder holder,
			HistRecordsRsp.HistMedicineItem item) {
		if (holder != null && item != null) {
			holder.ivHistBloodsugarSegmentSet
					.setImageResource(R.drawable.hist_bloodsugar_segment_set_btn_on);
			holder.layHistSegmentSelect.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Closes the panel recorded in the flag with the medicine helper and clears the flag.
	 */
	private void lastSegmentSelectViewOff_Med() {
		if (mLastSegmentSet.holder != null) {
			segmentSelectViewOff_Med(mLastSegmentSet.holder);
			mLastSegmentSet.holder = null;
			mLastSegmentSet.time = 0;
		}
	}

	/**
	 * Single-tap toggle for medicine rows with the same rules as segmentSelectViewOnOff: an open
	 * delete strip is only closed, and a second tap on the open row closes its panel.
	 */
	private void segmentSelectViewOnOff_Med(HistBizChanceViewHolder holder,
			HistRecordsRsp.HistMedicineItem item) {
		if (!lastBloodsugarDeleteBtnOff_Med()) {
			if (mLastSegmentSet.holder != null) {
				segmentSelectViewOff_Med(mLastSegmentSet.holder);

				if (mLastSegmentSet.holder.equals(holder)) {
					mLastSegmentSet.holder = null;
					mLastSegmentSet.time = 0;
				} else {
					segmentSelectViewOn_Med(holder, item);
					mLastSegmentSet.holder = holder;
					mLastSegmentSet.time = item.time;
				}
			} else {
				segmentSelectViewOn_Med(holder, item);
				mLastSegmentSet.holder = holder;
				mLastSegmentSet.time = item.time;
			}
		}
	}

	// ==========================================================================

	public static class HistMedChanceViewHolder {
		/**
		 * A holder with only date and time views.
		 */
		public TextView tvHistBloodsugarDate;
		public TextView tvHistBloodsugarTime;
	}

	/**
	 * Child views of one row, cached as the row view's tag. Reading and medicine rows share this
	 * class, each filling only the fields its layout has.
	 */
	class HistBizChanceViewHolder {
		public TextView ivHistMarkBloodsugar;
		public TextView tvHistBloodsugarDate;
		public TextView tvHistBloodsugarTime;
		public ImageView ivHistBloodsugarBar;
		public TextView tvHistBloodsugarValue;
		public TextView tvHistBloodsugarSegment;
		public ImageView ivHistBloodsugarSegmentSet;
		public LinearLayout layHistSegmentSelect;
		public Button btnMorning;
		public Button btnBeforeEat;
		public Button btnAfterEat;
		public Button btnBeforeSleep;
		public Button btnAnyTime;
		public TextView tvHistTestStatusWhenDelete;
		public LinearLayout layoutHistBloodsugarDelete;
		public LinearLayout layoutHistBloodsugarRecord;
		public ImageView ivHistBloodsugarDelete;

		/**
		 * Set only for reading rows; delete mode hides these two and restores them on leaving.
		 */
		public LinearLayout linearBloodsugarSegment1;
		public ImageView iv_face;
		/**
		 * Day header of reading rows; tv_yongyao_time plays the same part for medicine rows.
		 */
		public TextView tv_xuetang_time;
		public TextView tv_yongyao_time;

		/**
		 * Up to five medicine lines, filled from sub-items 0 to 4.
		 */
		public TextView shortName_tv1;
		public TextView shortName_tv2;
		public TextView shortName_tv3;
		public TextView shortName_tv4;
		public TextView shortName_tv5;
	}

	/**
	 * Remembers one open row by holder and item time; time 0 with a null holder means none is
	 * open. The time survives recycling, while getView refreshes the holder whenever a bound item
	 * matches the time.
	 */
	static class LastItemFlag {
		HistBizChanceViewHolder holder;
		long time;
	}

	/**
	 * Gesture callbacks for medicine rows; item and holder are overwritten by each row's touch
	 * listener before an event is forwarded, so they describe the row currently being touched.
	 */
	class FlingListeber_Med implements OnGestureListener {
		HistRecordsRsp.HistMedicineItem item;
		HistBizChanceViewHolder holder;

		public HistRecordsRsp.HistMedicineItem getItem() {
			return item;
		}

		public void setItem(HistRecordsRsp.HistMedicineItem item) {
			this.item = item;
		}

		public HistBizChanceViewHolder getHolder() {
			return holder;
		}

		public void setHolder(HistBizChanceViewHolder holder) {
			this.holder = holder;
		}

		/**
		 * Returning false makes the detector report the down event unhandled, leaving the row's
		 * own clickable handling to claim it.
		 */
		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		/**
		 * Flings act only when the isMyself argument was true and the horizontal travel between
		 * the two events exceeds 15 pixels; vertical travel and velocity are ignored.
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			if (mIsMyself2) {
				// A rightward fling closes any open delete strip.
				if (e2.getX() - e1.getX() > 15) {
					lastBloodsugarDeleteBtnOff_Med();
				} else {
					// A leftward fling closes the open panel and delete strip, then opens delete
					// mode on this row and records it; e.g. a move from x 200 to x 150 travels 50
					// leftward and opens it, while 200 to 190 does nothing.
					if (e1.getX() - e2.getX() > 15) {
						lastSegmentSelectViewOff_Med();
						lastBloodsugarDeleteBtnOff_Med();
						btnHistBloodsugarDeleteOn_Med(holder, item);
						mLastBloodsugarDelete.holder = holder;
						mLastBloodsugarDelete.time = item.time;
					}
				}
			}
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		/**
		 * Taps toggle the panel only for entries with more than two medicines, the same condition
		 * that shows the segment-set icon; the isMyself argument is not checked here.
		 */
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			if (item.subItems != null && item.subItems.size() > 2) {
				segmentSelectViewOnOff_Med(getHolder(), getItem());
			}
			return false;
		}// End onSingleTapUp
	}

	/**
	 * Gesture callbacks for reading rows, loaded with the touched row's item and holder in the
	 * same way as the medicine listener.
	 */
	class FlingListeber implements OnGestureListener {
		HistRecordsRsp.HistRecordsItem item;
		HistBizChanceViewHolder holder;

		public HistRecordsRsp.HistRecordsItem getItem() {
			return item;
		}

		public void setItem(HistRecordsRsp.HistRecordsItem item) {
			this.item = item;
		}

		public HistBizChanceViewHolder getHolder() {
			return holder;
		}

		public void setHolder(HistBizChanceViewHolder holder) {
			this.holder = holder;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			// Same 15-pixel rules as for medicine rows; a leftward fling here puts the reading row
			// into delete mode, hiding its face image and segment column.
			if (mIsMyself2) {
				if (e2.getX() - e1.getX() > 15) {
					lastBloodsugarDeleteBtnOff();
				} else {
					if (e1.getX() - e2.getX() > 15) {
						lastSegmentSelectViewOff();
						lastBloodsugarDeleteBtnOff();
						btnHistBloodsugarDeleteOn(holder, item);
						mLastBloodsugarDelete.holder = holder;
						mLastBloodsugarDelete.time = item.time;
					}
				}
			}
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		/**
		 * Single taps toggle the segment picker only when the isMyself argument was true.
		 */
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			if (mIsMyself2) {
				segmentSelectViewOnOff(getHolder(), getItem());
			}
			return false;
		}// End onSingleTapUp
	}

}
