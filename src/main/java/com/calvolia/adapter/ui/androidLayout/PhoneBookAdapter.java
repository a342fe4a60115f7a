/*
 * Supplies the rows of a contact list from the PhoneBookComponent's contacts list, which the
 * adapter shares with its superclass. When grouping is on, the constructor builds sectionIndex,
 * mapping each group title (the item's description) to the position where its run starts. getView
 * then shows a header only on that row. getView reuses a row only when its cached ViewHolder was
 * built for the component's current style, inflates a fresh one otherwise, and fills name, avatar,
 * header and style-specific fields. Taps send the bound item back to the component as a "left" or
 * "right" event.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvolia.adapter.Logger2;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.engine.StringUtil;
import com.calvolia.mscapp.ResourceIds;
import com.calvolia.widget.ComponentBuilder;
import com.calvolia.widget.InputEventManager;
import com.calvolia.widget.PhoneBookComponent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * 通讯录视图的适配器，用于填充列表的具体内容
 * 
 *
 */
public class PhoneBookAdapter extends ArrayAdapter<ResourceConfig> {
	
	// 标题索引列表，key：标题，value：所在的position
	public HashMap<String, Integer> sectionIndex ;
	/**
	 * Source of the rows, current style, colors and icons, and receiver of every tap event.
	 */
	private PhoneBookComponent mCompoentPoneBook;
	/**
	 * 当前适配器对应的列表项的布局id
	 */
	private int mLayoutRid;
	/**
	 * Kept with mLayoutRid so notifyDataSetChanged can rebuild the index with the same settings.
	 */
	private boolean mIsGroup;
	
	/**
	 * 适配器构造方法
	 * @param context
	 * @param textViewResourceId		列表项的布局id
	 * @param phoneBookApp			通讯录组件
	 * @param isGroup				是否按标题分组
	 */
	public PhoneBookAdapter(Context context, int textViewResourceId,
			PhoneBookComponent phoneBookApp, boolean isGroup) {
		// ArrayAdapter keeps this list reference, so later changes to contacts appear after
		// notifyDataSetChanged.
		super(context, textViewResourceId, phoneBookApp.contacts);
		if(mCompoentPoneBook!=null) {
			mCompoentPoneBook = null;
		}
		mCompoentPoneBook = phoneBookApp;
		List<ResourceConfig>objects = mCompoentPoneBook.contacts;
		mLayoutRid = textViewResourceId;
		mIsGroup = isGroup;
		// 标题和标题在listview中的position
		HashMap<String, Integer> indexer = new HashMap<String, Integer>();
		if(sectionIndex!=null) {
			sectionIndex.clear();
		}
		if(isGroup) {
			// i 代表每项的排序,从0依次递增
			for(int i = 0; i < objects.size(); i++) {
				// 取出当前项的分组标题
				String	sectionChar = objects.get(i).getDescription();
				// Row 0 always starts a section, whatever its description.
				String prevSectionChar = (i - 1 >= 0 )
						? objects.get(i - 1).getDescription() : "#";
				// Runs are recorded by comparing neighbours, so the list must be sorted by
				// description; for A,A,B,B,C the map is {A:0, B:2, C:4}, while for A,B,A the
				// second A overwrites the first and the map becomes {A:2, B:1}.
				if (i == 0 || !prevSectionChar.equals(sectionChar)) {
					// 记录每个分组标题第一次出现的position
					indexer.put(objects.get(i).getDescription(), i );
				}
			}
		}
		// Without grouping this stores an empty map, which makes getView skip all section headers.
		this.setSectionIndex(indexer);
	}
	
	/**
	 * Rebuilds the section index from the contacts as they are now, into the same map that
	 * PhoneBookLayout keeps for its letter jumps.
	 */
	@Override
	public void notifyDataSetChanged() {
		if(sectionIndex!=null) {
			sectionIndex.clear();
			// A throwaway adapter recomputes the index, and its entries are copied into the
			// existing map instead of replacing it, so any other holder of this map reference sees
			// the new positions.
			sectionIndex.putAll(new PhoneBookAdapter(getContext(), mLayoutRid, mCompoentPoneBook, mIsGroup).getSectionIndex());
		}
		super.notifyDataSetChanged();
	}

	public HashMap<String, Integer> getSectionIndex() {
		return sectionIndex;
	}

	public void setSectionIndex(HashMap<String, Integer> sectionIndex) {
		this.sectionIndex = sectionIndex;
	}

	/**
	 * 为列表项中的各个组件添加监听器，以及配置相关属性
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		try
		{
			final ResourceConfig item = getItem(position);
		
			Logger2.logMsc("PhoneBookAdapter getView mCompoentPoneBook.style="+mCompoentPoneBook.style+"");
			
			ViewHolder viewHolder = null;
			
			// A recycled row is used only if its holder's style matches the current style ignoring
			// case; otherwise a row for the new style is inflated below.
			if (convertView != null) {
	            //retrieve the previous ViewHolder
	            viewHolder = (ViewHolder)convertView.getTag();
	            if(!viewHolder.style.equalsIgnoreCase(mCompoentPoneBook.style)){
	            	viewHolder = null;
	            	view = null;
	            }
	            else{
	            	view = convertView;
	            }
	        }
		
			// 没有可复用的视图时载入布局
			if(view == null)
			{
				// The layout root must be a LinearLayout; any failure here or below is caught at
				// the end and makes this method return null.
				view = (LinearLayout) (LayoutInflater.from(this.getContext()).inflate(mLayoutRid, null));
				final ViewHolder newHolder = new ViewHolder();
				viewHolder = newHolder;
				viewHolder.style = mCompoentPoneBook.style;
				viewHolder.gridViewContainer = (RelativeLayout)view.findViewById(ResourceIds.gridViewId);
				viewHolder.gridViewContainer.setBackgroundColor(Color.parseColor(mCompoentPoneBook.headerColor));
				// Shows selectedItemColor while pressed and restores headerColor on release or
				// cancel; returning false leaves the event to the click listener set later.
				viewHolder.gridViewContainer.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent motionEvent) {
						switch (motionEvent.getAction()) {
						case MotionEvent.ACTION_DOWN: {
							PlatformUtil2.sendLayoutUpdate();
							newHolder.gridViewContainer.setBackgroundColor(Color.parseColor(mCompoentPoneBook.selectedItemColor));
							break;
						}
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_CANCEL: {
							newHolder.gridViewContainer.setBackgroundColor(Color.parseColor(mCompoentPoneBook.headerColor));
							break;
						}
						}
		
						return false;
					}
		
				});
		
				// Only these two styles have a right-hand button; it shows leftIcon at rest and
				// rightIcon while pressed, if rightIcon is set.
				if(viewHolder.style.equals(mCompoentPoneBook.recentTab) || viewHolder.style.equals(mCompoentPoneBook.resultTab)){
					viewHolder.rightContainer = (RelativeLayout)view.findViewById(ResourceIds.imageView03Id);
					viewHolder.rightContainer.setBackgroundDrawable(mCompoentPoneBook.leftIcon);
					viewHolder.rightContainer.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View view, MotionEvent motionEvent) {
		
							switch (motionEvent.getAction()) {
							case MotionEvent.ACTION_DOWN: {
								PlatformUtil2.sendLayoutUpdate();
								if(mCompoentPoneBook.rightIcon!=null){
									newHolder.rightContainer.setBackgroundDrawable(mCompoentPoneBook.rightIcon);
								}
								break;
							}
							case MotionEvent.ACTION_UP:
							case MotionEvent.ACTION_CANCEL: {
								newHolder.rightContainer.setBackgroundDrawable(mCompoentPoneBook.leftIcon);
								break;
							}
							}
		
							return false;
						}
		
					});
				}
		
				viewHolder.avatarImageView = (ImageView) view.findViewById(ResourceIds.imageNextViewId);
				viewHolder.nameTextView = (TextView) view.findViewById(ResourceIds.imageView02Id);;
		
				if(viewHolder.style.equals(mCompoentPoneBook.contactTab1) || viewHolder.style.equals(mCompoentPoneBook.contactTab4)){
					viewHolder.header = (TextView) view.findViewById(ResourceIds.textViewId);
					// The component's selectedIndex and visibleCount values are used here as the
					// background and text colors.
					viewHolder.header.setBackgroundColor(mCompoentPoneBook.selectedIndex);
					viewHolder.header.setTextColor(mCompoentPoneBook.visibleCount);
					viewHolder.left = (TextView) view.findViewById(ResourceIds.leftLineId);
				}
				else if(viewHolder.style.equals(mCompoentPoneBook.contactTab2)){
					viewHolder.header = (TextView) view.findViewById(ResourceIds.textViewId);
					viewHolder.header.setBackgroundColor(mCompoentPoneBook.selectedIndex);
					viewHolder.header.setTextColor(mCompoentPoneBook.visibleCount);
					viewHolder.left = (TextView) view.findViewById(ResourceIds.leftLineId);
					viewHolder.right = (TextView) view.findViewById(ResourceIds.rightLineId);
				}
				else if(viewHolder.style.equals(mCompoentPoneBook.resultTab) || viewHolder.style.equals(mCompoentPoneBook.recentTab)){
					viewHolder.header = (TextView) view.findViewById(ResourceIds.textViewId);
					viewHolder.header.setBackgroundColor(mCompoentPoneBook.selectedIndex);
					viewHolder.header.setTextColor(mCompoentPoneBook.visibleCount);
					viewHolder.right = (TextView) view.findViewById(ResourceIds.rightLineId);
					viewHolder.qusetionTextView = (TextView) view.findViewById(ResourceIds.videoProgressBarId);
					viewHolder.bankTextView = (TextView) view.findViewById(ResourceIds.parentLayoutId);
					viewHolder.datesTextView = (TextView) view.findViewById(ResourceIds.passTimeId);
					viewHolder.moneyTextView = (TextView) view.findViewById(ResourceIds.textsId);
					viewHolder.inOutImageView = (ImageView) view.findViewById(ResourceIds.surfaceViewId);
				}
				else if(viewHolder.style.equals(mCompoentPoneBook.contactTab5)){
					// fouth turns off name truncation; fifth raises the right-hand text limit from
					// 5 to 10 characters.
					viewHolder.fouth = true;
				}
				else if(viewHolder.style.equals(mCompoentPoneBook.contactTab6)){
					viewHolder.fouth = true;
					viewHolder.fifth = true;
					viewHolder.right = (TextView) view.findViewById(ResourceIds.rightLineId);
				}
		
				// These two views are looked up for every style because the section header logic
				// below applies to all of them.
				viewHolder.mainLayout = (LinearLayout)view.findViewById(ResourceIds.mainLayoutId);
				viewHolder.sectionTextView = (TextView) view.findViewById(ResourceIds.snowId);
		
				view.setTag(viewHolder);
			}
			
			// 为列表项中每项元素填充内容
			String title = item.getTitle();
			
			String label = null;
		    // Names longer than five characters are cut, so "Alexander" becomes "Alexa...", unless
		    // the style set fouth.
		    if(title.length() > 5 && !viewHolder.fouth)
		    {
		    	label = title.substring(0, 5)+"...";
		    }
		    else
		    {
		    	label = title;
		    }
			
			viewHolder.nameTextView.setText(label);
			viewHolder.nameTextView.setTextColor(Color.parseColor(mCompoentPoneBook.getLetterColor()));
			
			if(viewHolder.avatarImageView != null)
			{
				String imagePath = item.getResourcePath();
				// The holder owns its bitmap, so a rebound row frees the previous contact's image
				// first; with an empty path that recycled bitmap stays in place and the isRecycled
				// check below falls back to the default avatar.
				if(viewHolder.bitmap != null)
					viewHolder.bitmap.recycle();
				
				if(!StringUtil.isEmpty((Object) imagePath))
					viewHolder.bitmap = ComponentBuilder.loadScaledBitmap(50, 50, imagePath);
				
				if(StringUtil.isEmpty(viewHolder.bitmap) || viewHolder.bitmap.isRecycled())
				{
					// 加载默认的头像图片
					String sex = item.getSummary();
					// The default avatar depends on the summary: "F" in any case picks one icon,
					// and every other value picks the other.
					if(sex.equalsIgnoreCase("F"))
						viewHolder.avatarImageView.setImageResource(ResourceIds.playSelectorIcon);
					else
						viewHolder.avatarImageView.setImageResource(ResourceIds.playIcon);
				}
				else
					viewHolder.avatarImageView.setImageBitmap(viewHolder.bitmap);
				
			}
		
			// With index {A:0, B:2}, the B item at position 2 shows the "B" header and the one at
			// position 3 hides it.
			if(sectionIndex.size()>0 && item!=null){
				// 添加分组标题
				if(position==sectionIndex.get(item.getDescription()).intValue())
				{
					viewHolder.sectionTextView.setText(item.getDescription());
					viewHolder.mainLayout.setVisibility(View.VISIBLE);
					viewHolder.mainLayout.setBackgroundColor(Color.parseColor(mCompoentPoneBook.getSideBarColor()));
				}
				else
				{
					viewHolder.mainLayout.setVisibility(View.GONE);
				}
			}
			// 截断过长的文字
			String middleText = item.getAuthor();
			if(middleText.length() > 5)
			{
				middleText = middleText.substring(0, 5)+"...";
			}
			
			String rightText = item.getTag();
			
			// For example, with fifth set, a 14-character tag becomes its first 10 characters plus
			// "...".
			int length =5;
			if(viewHolder.fifth)
				length = 10;
			
			if(rightText.length() > length)
			{
				rightText = rightText.substring(0, length)+"...";
			}
			
			// Branches on the component's style, which matches the holder's style because of the
			// reuse rule above, so the views used in each branch were looked up when the row was
			// built.
			if(mCompoentPoneBook.style.equals(mCompoentPoneBook.contactTab1) || mCompoentPoneBook.style.equals(mCompoentPoneBook.contactTab4)){
				if(StringUtil.isEmpty((Object) middleText))
					viewHolder.header.setVisibility(View.GONE);
				else
				{
					viewHolder.header.setVisibility(View.VISIBLE);
					viewHolder.header.setText(middleText);
				}
				viewHolder.left.setText(item.getDate());
				
				// This style hides the section header even when the list is grouped.
				if(mCompoentPoneBook.style.equals(mCompoentPoneBook.contactTab4))
					viewHolder.mainLayout.setVisibility(View.GONE);
			}
			else if(mCompoentPoneBook.style.equals(mCompoentPoneBook.contactTab2)){
				if(StringUtil.isEmpty((Object) middleText))
					viewHolder.header.setVisibility(View.GONE);
				else
				{
					viewHolder.header.setVisibility(View.VISIBLE);
					viewHolder.header.setText(middleText);
				}
				viewHolder.left.setText(item.getDate());
				viewHolder.right.setText(rightText);
			}
			else if(mCompoentPoneBook.style.equals(mCompoentPoneBook.resultTab)){
		
				viewHolder.mainLayout.setVisibility(View.GONE);
		
				if(StringUtil.isEmpty((Object) middleText))
					viewHolder.header.setVisibility(View.GONE);
				else
				{
					viewHolder.header.setVisibility(View.VISIBLE);
					viewHolder.header.setText(middleText);
				}
				viewHolder.right.setText(rightText);
				viewHolder.qusetionTextView.setText(item.getCategory());
		
				String bankText = item.getIcon();
				// Account text longer than 12 characters is cut to 12 plus "...".
				int lenght_bank =12;
				if(bankText.length() > lenght_bank)
				{
					bankText = bankText.substring(0, lenght_bank)+"...";
				}
		
				viewHolder.bankTextView.setText(bankText);
			}
			else if(mCompoentPoneBook.style.equals(mCompoentPoneBook.recentTab)){
		
				viewHolder.mainLayout.setVisibility(View.GONE);
		
				if(StringUtil.isEmpty((Object) middleText))
					viewHolder.header.setVisibility(View.GONE);
				else
				{
					viewHolder.header.setVisibility(View.VISIBLE);
					viewHolder.header.setText(middleText);
				}
				viewHolder.right.setText(rightText);
				viewHolder.qusetionTextView.setText(item.getCategory());
		
				String dateText = item.getColor();
		
				// The color field is shown in parentheses only when it is non-empty.
				if(!dateText.equalsIgnoreCase(""))
					viewHolder.datesTextView.setText("("+dateText+")");
		
				String dateString = formatDate(item.getExtra());
		
				if(!StringUtil.isEmpty(viewHolder.moneyTextView))
					viewHolder.moneyTextView.setText(dateString);
		
		
				// "O" and "I" in the size field, in any case, pick the direction icon.
				if(item.getSize().equalsIgnoreCase("O"))
					viewHolder.inOutImageView.setImageResource(ResourceIds.phonebookItemLineIcon);
				else if(item.getSize().equalsIgnoreCase("I"))
					viewHolder.inOutImageView.setImageResource(ResourceIds.phonebookManIcon);
				
			}
			else if(mCompoentPoneBook.style.equals(mCompoentPoneBook.contactTab6)){
				viewHolder.right.setText(rightText);
				viewHolder.right.setVisibility(View.VISIBLE);
			}
		
		
			// Set on every bind, not only on inflate, so a recycled row sends its current item
			// rather than the one it was built for; taps are ignored while InputEventManager
			// reports a lock.
			viewHolder.gridViewContainer.setOnClickListener(new View.OnClickListener() {
		
				@Override
				public void onClick(View view) {
					if (!InputEventManager.isEventLocked()) {
						PlatformUtil2.sendLayoutUpdate();
						mCompoentPoneBook.dispatchEvent(item, "left");
					}
				}
			});
			// Only these styles have rightContainer; for the others it stays null.
			if(viewHolder.style.equals(mCompoentPoneBook.resultTab) || viewHolder.style.equals(mCompoentPoneBook.recentTab)){
				viewHolder.rightContainer.setOnClickListener(new View.OnClickListener() {
		
					@Override
					public void onClick(View view) {
						if (!InputEventManager.isEventLocked()) {
							PlatformUtil2.sendLayoutUpdate();
							mCompoentPoneBook.dispatchEvent(item, "right");
						}
					}
				});
			}
		}
		catch(Exception e){
			e.printStackTrace();
			view = null;
		}

		return view;
	}
	
	
	/**
	 * Parses "yyyy-MM-dd HH:mm" and reformats the same Date with a shorter pattern relative to
	 * now; a missing or unparsable input falls into the catch and yields "".
	 */
	private String formatDate(String stringDate)
	{
		String dateString = "";
		try
		{
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Date date = formatter.parse(stringDate);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
		    int day = calendar.get(Calendar.DATE);
		    
		    Date d = new Date();
		    Calendar c = Calendar.getInstance();
		    c.setTime(d);
		    
			// Same day shows "HH:mm", an earlier day this year "MM-dd", and an earlier year
			// "yyyy-MM-dd". A future date keeps the full pattern.
			if(c.get(Calendar.YEAR)==calendar.get(Calendar.YEAR))
			{
				if(c.get(Calendar.DAY_OF_YEAR)==calendar.get(Calendar.DAY_OF_YEAR))
				   formatter.applyPattern("HH:mm"); 
				else if(c.get(Calendar.DAY_OF_YEAR)>calendar.get(Calendar.DAY_OF_YEAR))
				   formatter.applyPattern("MM-dd"); 
			}
			else if(c.get(Calendar.YEAR)>calendar.get(Calendar.YEAR))
			{
				formatter.applyPattern("yyyy-MM-dd"); 
			}
			
			dateString = formatter.format(date);
			
			System.out.println(dateString);
		}
		catch(Exception e)
		{
			dateString = "";
			e.printStackTrace();
		}
		
		return dateString;
	}

	/**
	 * Attached to each row through setTag and read back on reuse; style records the layout variant
	 * the row was built for.
	 */
	private static class ViewHolder
	{
		public TextView sectionTextView;
		public ImageView avatarImageView;
		public LinearLayout mainLayout;
		public TextView nameTextView;
		
		public TextView header;
		public TextView left;
		public TextView right;
		
		public TextView qusetionTextView;
		public TextView bankTextView;
		public TextView datesTextView;
		public TextView moneyTextView;
        public ImageView inOutImageView;
        
        public RelativeLayout gridViewContainer;
        public RelativeLayout rightContainer;
        
        public Bitmap bitmap;
        
        public String style;
        
        public boolean fouth;
        public boolean fifth;
	}
}
