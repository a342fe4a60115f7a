/*
 * Shows a contact list from an inflated layout: a ListView backed by PhoneBookAdapter, a letter
 * side bar, a sticky section header and a bubble that briefly shows a chosen letter. The config's
 * style picks the row layout and decides whether the alphabet views are used. For alphabet styles,
 * an AlphabetIndexer over the cursor's nameAtoZ column drives the sticky header on scroll. Letter
 * taps go through positionMap, falling forward to the next letter that has entries, then scroll
 * the list and flash the bubble for 600 ms.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.AlphabetIndexer;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvolia.adapter.Logger2;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.engine.StringUtil;
import com.calvolia.mscapp.ResourceIds;
import com.calvolia.widget.PhoneBookComponent;

import java.util.HashMap;

public class PhoneBookLayout extends AbsoluteLayout implements AbsoluteLayoutProvider
{
	private ListView listView;
	private HashMap<String,Integer> positionMap;
	private PhoneBookLetterListView letterList;
	private LinearLayout headerLayout;
	private TextView currentLetterView;
	/**
	 * Sections are indexed by position in this string, so section 0 is A and section 25 is Z.
	 */
	private String letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private AlphabetIndexer indexer;
	/**
	 * Starts at -1 so the first scroll event always refreshes the header.
	 */
	private int lastPosition  = -1;
	private PhoneBookComponent config;
	
	private RelativeLayout contentLayout;
	private Activity activity;
	
	private RelativeLayout bubbleLayout;
	private TextView bubbleText;
	private Handler handler;
	private HideBubbleTask hideTask;
	public PhoneBookAdapter adapter;
	
	public PhoneBookLayout(Context context, PhoneBookComponent phoneBookconfig)
	{
		super(context);

		// The context must be an Activity because the layout is inflated with it; any other
		// context makes this cast throw ClassCastException.
		activity = (Activity)context;
		config = phoneBookconfig;
		// Without a cursor no views are built, and every view field and the handler stay null.
		if(config.cursor != null)
		{
			initView();
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// After each layout pass the parent view is invalidated so it redraws with the new bounds.
		super.onLayout(changed, left, top, right, bottom);
		ViewParent parent = getParent();
		if( parent instanceof View)
		{
			 ((View) parent).invalidate();
			 Logger2.logWithLevel("DHPhone", "kpl Run DHPhoneLayout.onLayout() Call parent.invalidate and parent is not null ","D");
		}else
		{
			Logger2.logWithLevel("DHPhone", "kpl Run DHPhoneLayout.onLayout() getparent is null","E");
		}
	}
	
	private void initView()
	{
		// Any exception here, such as an unparsable color from Color.parseColor, is logged and
		// stops setup, so nothing that follows, including adding the content layout itself, takes
		// effect.
		try {
			contentLayout = (RelativeLayout)LayoutInflater.from(activity).inflate(ResourceIds.phonebookLayout, null);
			headerLayout = (LinearLayout) contentLayout.findViewById(ResourceIds.imageButtonsId);
			currentLetterView = (TextView)contentLayout.findViewById(ResourceIds.playButtonId);
			listView = (ListView)contentLayout.findViewById(ResourceIds.seekbarId);
			letterList = (PhoneBookLetterListView)contentLayout.findViewById(ResourceIds.progressBarId);
			
			listView.setBackgroundColor(Color.parseColor(config.backgroundColor));
			int style = 0;
			boolean isAlphbet = true;
			// contactTab3, contactTab5, contactTab6 and any unmatched style keep the alphabet
			// index; the result, recent and contactTab4 styles hide the letter bar and the header.
			if(config.style.equals(config.contactTab3))
			{
				style = ResourceIds.phonebookItemContact03Layout;
				isAlphbet = true;
			}else if(config.style.equals(config.resultTab))
			{
				style= ResourceIds.phonebookItemResultLayout;
				isAlphbet = false;
				letterList.setVisibility(View.GONE);
				headerLayout.setVisibility(View.GONE);
				
			}else if(config.style.equals(config.recentTab))
			{
				style = ResourceIds.phonebookItemRecentLayout;
				isAlphbet = false;
				letterList.setVisibility(View.GONE);
				headerLayout.setVisibility(View.GONE);
				
			}else if(config.style.equals(config.contactTab4))
			{
				style = ResourceIds.phonebookItemLayout;
				isAlphbet = false;
				letterList.setVisibility(View.GONE);
				headerLayout.setVisibility(View.GONE);
				
			}else if(config.style.equals(config.contactTab5))
			{
				style = ResourceIds.phonebookItemContact0506Layout;
				isAlphbet = true;
			}else if(config.style.equals(config.contactTab6))
			{
				style = ResourceIds.phonebookItemContact0506Layout;
				isAlphbet = true;
			}
			else
			{
				style = ResourceIds.phonebookItemLayout;
				isAlphbet = true;
			}
			
				
                headerLayout.setBackgroundColor(Color.parseColor(config.getSideBarColor()));
                letterList.setLetterColor(config.getLetterIndexColor());
				Logger2.logMsc("DHPhoneBookLayout initListView style =" + style);

				adapter = new PhoneBookAdapter(activity,style,config,isAlphbet);
				
				listView.setAdapter(adapter);
				// positionMap maps section letters to list positions and is what onLetterSelected
				// and findNextLetter look letters up in.
				positionMap = adapter.getSectionIndex();
				if(isAlphbet)
				{
					indexer = new AlphabetIndexer(config.cursor, config.cursor.getColumnIndex("nameAtoZ"), letters);
				}
				
				// With no contacts, neither the scroll listener nor letter selection is installed,
				// so the header and the bubble never update.
				if(config.contacts.size() > 0)
				{
					setupScrollListener();
					letterList.setOnLetterSelectListener(new LetterSelectListener());
				}
				
			 adapter.notifyDataSetChanged();
			
			addView(contentLayout);
			// The Handler binds to the looper of the thread running the constructor, and the hide
			// task later runs there.
			handler  = new Handler();
			hideTask = new HideBubbleTask();
			initBubble();
			
		}catch (Exception e)
		{
			Logger2.logMsc("DHPhoneBookLayout initListView is error!");
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		PlatformUtil2.sendLayoutUpdate();
		return super.onTouchEvent(ev);
	}
	private void initBubble()
	{
		bubbleLayout = (RelativeLayout)contentLayout.findViewById(ResourceIds.homeId);
		bubbleText = (TextView)bubbleLayout.findViewById(ResourceIds.searchEditId);
		
	}
	private void setupScrollListener()
	{
		listView.setOnScrollListener(new AbsListView.OnScrollListener()
		{

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				try {
					// On each scroll this invalidates the view three levels above the list, the
					// parent of its grandparent; any failure on the way is only logged.
					if( listView.getParent() instanceof View)
					{
						View layout = (View) listView.getParent();
						if( layout.getParent() instanceof View)
						{
							View layout2 = (View) layout.getParent();
							if( layout2 instanceof View)
							{
								ViewParent parent = layout2.getParent();
								((View) parent).invalidate();
							}
						}
					}
				} catch (Exception e) {
					Logger2.logWithLevel("DHPhoneBookLayout", "kpl invalide mTouchview failed In DHPhoneBookLayout.setupContactiListView", "E");
					Logger2.logWithLevel("DHPhoneBookLayout", "error is: " + e, "E");
				}
			
				// Runs only when StringUtil.isEmpty reports the indexer as present; non-alphabet
				// styles never assign it.
				if(StringUtil.isEmpty(indexer) == false)
				{
					int section = 0;
					try
					{
						section = indexer.getSectionForPosition(firstVisibleItem);
		                // The header is reset and relabelled only when the first visible row
		                // changes.
		                if (firstVisibleItem != lastPosition) {
		                	
		                	MarginLayoutParams params = (MarginLayoutParams) headerLayout.getLayoutParams();
	                		params.topMargin = 0;
	                		headerLayout.setLayoutParams(params);
	                		String letter = String.valueOf(letters.charAt(section));
	                		currentLetterView.setText(letter);
		                }
					}
					catch(Exception ex)
					{
						// If the section cannot be resolved, the header shows a blank and the
						// pushing step below is skipped.
						currentLetterView.setText(" ");
						lastPosition = firstVisibleItem;
						return;
					}
	                
	                try
					{
		                int nextSectionPosition = indexer.getPositionForSection(section + 1);
		                int viewFrom  = firstVisibleItem + 1;
		                // When the next section starts on the second visible row, the header is
		                // pushed up by the overlap: a 40-pixel header over a first row ending at
		                // 25 gets topMargin -15.
		                if (nextSectionPosition == viewFrom) {
		                    View firstView = view.getChildAt(0);
		                    if (firstView != null) {
		                        int headHeight = headerLayout.getHeight();
		                        int bottom = firstView.getBottom();
		                        MarginLayoutParams params = (MarginLayoutParams) headerLayout.getLayoutParams();
		                        if (bottom < headHeight) {
		                        	params.topMargin = bottom - headHeight;
			                        headerLayout.setLayoutParams(params);
		                        } else {
		                            // The margin is reset only when needed, which avoids a layout
		                            // request on every scroll event.
		                            if (params.topMargin != 0) {
		                            	params.topMargin = 0;
		                            	headerLayout.setLayoutParams(params);
		                            }
		                        }
		                    }
		                }
	                }
					catch(Exception e){e.printStackTrace();}
	                lastPosition = firstVisibleItem;
				}
				
			}
		});
	}
	
	private class HideBubbleTask implements Runnable{

		@Override
		public void run() {
			bubbleLayout.setVisibility(View.GONE);
		}
		
	}
	/**
	 * Walks forward through letters, recursing until it finds one in positionMap: with only A and
	 * C present, B gives C. A letter not in the string starts the search from A, and running past
	 * Z throws StringIndexOutOfBoundsException, which the caller catches.
	 */
	public String findNextLetter(String letter)
	{
		
		int index = letters.indexOf(letter);
		String nextLetter = String.valueOf(letters.charAt( index + 1));
		if(positionMap.containsKey(nextLetter))
		{
			return nextLetter;
		}else
		{
			return findNextLetter(nextLetter);
		}
	}
	@Override
	public AbsoluteLayout asAbsoluteLayout() {
		return this;
	}
	private class LetterSelectListener implements PhoneBookLetterListView.LetterSelectListener
	{
		@Override
		public void onLetterSelected(String letter)
		{
			try {
				if(!positionMap.containsKey(letter))
				{
					letter = findNextLetter(letter);
				}
				int position = positionMap.get(letter);
				// A negative position is skipped, so such a selection neither scrolls nor
				// shows the bubble.
				if(position >= 0)
				{
					listView.setSelection(position);
					
					bubbleText.setText(letter);
					bubbleLayout.setVisibility(View.VISIBLE);
					// The pending hide is cancelled first, so repeated taps keep the bubble
					// visible until 600 ms after the last one.
					handler.removeCallbacks(hideTask);
					handler.postDelayed(hideTask, 600);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}
}
