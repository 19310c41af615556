package com.selvenex.monitor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvenex.monitor.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Month grid of a calendar: 42 cells (six weeks, Sunday first) holding the days of the shown
 * month between the last days of the month before and the first days of the month after.
 * Days flagged 1 by updateSchDateTagFlag (the flags of day 1, 2, ... in order) are marked, and
 * today is shown as the selected day. Each cell's tag is its flag, 0 for cells outside the month.
 * getStartPositon and getEndPosition count a row of 7 week names ahead of the grid, so the shown
 * month runs from cell getStartPositon() - 7 to cell getEndPosition() - 7.
 */
public class CalendarAdapter extends BaseAdapter {

	private static final int CELL_COUNT = 42;
	private static final int WEEK_ROW = 7;

	private Context mContext = null;
	private int miShowYear = 0;
	// 月份从1开始
	private int miShowMonth = 0;
	private int miDaysOfMonth = 0;
	// 1号所在的格子，0为星期日
	private int miDayOfWeek = 0;
	// 今天所在的格子，不在本月时为-1
	private int miTodayCell = -1;
	private int[] mDayNumber = new int[CELL_COUNT];
	private int[] mSchDateTagFlag = null;

	public CalendarAdapter(Context context, int year, int month) {
		this(context, 0, 0, year, month);
	}

	/**
	 * Shows the month jumpMonth months and jumpYear years away from year_c and month_c (month
	 * counted from 1), e.g. jumpMonth -1 from 2015-1 shows 2014-12.
	 */
	public CalendarAdapter(Context context, int jumpMonth, int jumpYear, int year_c, int month_c) {
		mContext = context;

		int nMonths = (year_c + jumpYear) * 12 + (month_c - 1) + jumpMonth;
		miShowYear = Math.floorDiv(nMonths, 12);
		miShowMonth = Math.floorMod(nMonths, 12) + 1;

		Calendar calendar = new GregorianCalendar(miShowYear, miShowMonth - 1, 1);
		miDaysOfMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		miDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		calendar.add(Calendar.MONTH, -1);
		int nLastDaysOfMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

		for (int i = 0; i < CELL_COUNT; i++) {
			if (i < miDayOfWeek) {
				// 上个月的最后几天
				mDayNumber[i] = nLastDaysOfMonth - miDayOfWeek + i + 1;
			} else if (i < miDayOfWeek + miDaysOfMonth) {
				mDayNumber[i] = i - miDayOfWeek + 1;
			} else {
				// 下个月的开始几天
				mDayNumber[i] = i - miDayOfWeek - miDaysOfMonth + 1;
			}
		}

		Calendar today = Calendar.getInstance();
		if (today.get(Calendar.YEAR) == miShowYear && today.get(Calendar.MONTH) + 1 == miShowMonth) {
			miTodayCell = miDayOfWeek + today.get(Calendar.DAY_OF_MONTH) - 1;
		}
	}

	/**
	 * Takes the day flags of the shown month, index 0 for day 1; null clears the marks.
	 */
	public void updateSchDateTagFlag(int[] flags) {
		mSchDateTagFlag = flags;
	}

	public String getShowYear() {
		return String.valueOf(miShowYear);
	}

	public String getShowMonth() {
		return String.valueOf(miShowMonth);
	}

	public int getStartPositon() {
		return miDayOfWeek + WEEK_ROW;
	}

	public int getEndPosition() {
		return miDayOfWeek + miDaysOfMonth + WEEK_ROW - 1;
	}

	public String getDateByClickItem(int position) {
		return String.valueOf(mDayNumber[position]);
	}

	@Override
	public int getCount() {
		return CELL_COUNT;
	}

	@Override
	public Object getItem(int position) {
		return mDayNumber[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView dayView = (TextView) convertView;
		if (dayView == null) {
			dayView = new TextView(mContext);
			dayView.setGravity(Gravity.CENTER);
			int nPadding = (int) (10 * mContext.getResources().getDisplayMetrics().density);
			dayView.setPadding(0, nPadding, 0, nPadding);
			dayView.setTextSize(16);
		}
		dayView.setText(String.valueOf(mDayNumber[position]));

		int nFlag = 0;
		if (position >= miDayOfWeek && position < miDayOfWeek + miDaysOfMonth) {
			int nDayIndex = position - miDayOfWeek;
			if (mSchDateTagFlag != null && nDayIndex < mSchDateTagFlag.length) {
				nFlag = mSchDateTagFlag[nDayIndex];
			}
			dayView.setTextColor(mContext.getResources().getColor(R.color.black));
		} else {
			dayView.setTextColor(mContext.getResources().getColor(R.color.calendar_other_month_text));
		}

		// 有记录的日期加底色，今天加粗并换色
		if (nFlag == 1) {
			dayView.setBackgroundColor(mContext.getResources().getColor(R.color.calendar_mark_day_bg));
		} else {
			dayView.setBackgroundColor(Color.TRANSPARENT);
		}
		if (position == miTodayCell) {
			dayView.setTypeface(null, Typeface.BOLD);
			dayView.setTextColor(mContext.getResources().getColor(R.color.calendar_today_text));
		} else {
			dayView.setTypeface(null, Typeface.NORMAL);
		}

		dayView.setTag(Integer.valueOf(nFlag));
		return dayView;
	}
}
