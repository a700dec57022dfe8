/*
 * Draws an application toolbar in one of three layouts chosen by type, and turns finger lifts into
 * tab callbacks. For TOP, onDraw paints an app icon, an optional framed right button, notice lines
 * that depend on login state, market and title, the title itself and optional previous/next
 * arrows. For BOTTOM it paints icon tabs with labels, and for MIDDLE text tabs with an underline
 * on the selected one and separators between them. onDraw also records the icon edge, button
 * width, view width and arrow positions in fields that onTouch reads to decide what was hit, and
 * it registers the view as its own touch listener. Text sizes are found by growing a font until it
 * no longer fits the space given.
 */
package com.fennoto.common.common.component;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.fennoto.common.market.BaseActivity;
import com.fennoto.common.market.ChoiceList;
import com.fennoto.common.market.DutyActivity;
import com.fennoto.common.market.FlowDialog;
import com.fennoto.common.market.HelpDialog;
import com.fennoto.common.market.LoginActivity;
import com.fennoto.common.market.MainActivity;
import com.fennoto.common.market.ParameterActivity;
import com.fennoto.common.market.RankList;
import com.fennoto.common.market.ServiceActivity;
import com.fennoto.common.market.TradeTelActivity;
import com.fennoto.common.market.VersionDialog;
import com.fennoto.common.market.service.GlobalUtil;

import java.util.ArrayList;

/**
 * 工具栏控件
 * 该类用来显示应用程序的工具栏。
 */
public class ToolBar extends View implements View.OnTouchListener { 
	/**
	 * Context used for resources, dialogs and starting activities; it is the one passed to the
	 * constructor.
	 */
	private Context context = null;
	/**
	 * Tabs drawn by the BOTTOM and MIDDLE layouts in left-to-right slot order; the slot index
	 * computed in onTouch indexes this list directly.
	 */
	private ArrayList<ToolBarMember> mTabMembers = new ArrayList<ToolBarMember>();
	/**
	 * Stays null after the XML constructor until setmOnTabClickListener is called; every call to
	 * it is guarded.
	 */
	private ToolBarMember.OnTabClickListener mOnTabClickListener = null;
	/**
	 * Written by each TOP draw as the icon width plus two offsets; onTouch treats any x below it
	 * as a tap on the icon.
	 */
	private float titleImageX=0;// 标题左边图标的X轴(右侧)坐标
	/**
	 * Set only when a button text is drawn and kept as is otherwise; onTouch treats any x beyond
	 * width minus this value as a button tap.
	 */
	private float titleButtonX=0;// 标题右边按钮左侧到右边缘的距离
	/**
	 * View width from the last draw, used with titleButtonX for the button hit test.
	 */
	private int width;
	/**
	 * Left edges of the up and down arrows and the hit width they share; they are recorded in
	 * onDraw only while isMove is set.
	 */
	private float upImageLeft;
	private float downImageLeft;
	private float moveImageWidth;
	/**
	 * String resource id of the selected MIDDLE tab; 0 selects the first tab.
	 */
	private int selectResourceID;
	/**
	 * String resource id of the title; the two title setters keep this and titleText from both
	 * being set.
	 */
	private int title;
	/**
	 * String resource id of the right TOP button label; 0 means no button is drawn, and a button
	 * tap reports this same id.
	 */
	private int buttonText;
	private String titleText;
	private boolean isMove;
	/**
	 * Stored by the overridden background setters; a non-zero colour wins over the resource. The
	 * colour #DCDCDC also switches MIDDLE to its alternate styling.
	 */
	private int backgroundColor;
	private int backgroundResource;
	/**
	 * Layout selectors for type; any other value draws only the background and ignores touches.
	 */
	public static final int TOP = 0;
	public static final int BOTTOM = 1;
	public static final int MIDDLE = 2;
	private int type;
	/**
	 * Shared paint reused for lines, fills and most text; each block sets its colour and size
	 * before drawing, and the MIDDLE layout replaces it with a new instance.
	 */
	private Paint mPaint;
	private Paint mActiveTextPaint;
	/**
	 * Grey centre-aligned paint for BOTTOM tab labels, sized again on every draw.
	 */
	private Paint mInactiveTextPaint;
	/**
	 * Forces the delayed-quote notice in TOP even when the global delayed-service flag is off.
	 */
	private boolean isDelay;
	/**
	 * Must be true for the delayed-quote notice to appear.
	 */
	private boolean isShowProvider = true;
	/**
	 * Market code compared with HKG and HKEX to decide whether the TOP notices appear.
	 */
	private String market = "HKG";
	private Resources res;
	/**
	 * Extra TOP line; one specific resource string is drawn mid-bar, any other text along the
	 * bottom edge.
	 */
	private String bottomTips;
	
	public String getBottomTips() {
		return bottomTips;
	}

	public void setBottomTips(String bottomTips) {
		this.bottomTips = bottomTips;
		// postInvalidate lets this setter be called from a non-UI thread.
		this.postInvalidate();
	}

	public ArrayList<ToolBarMember> getmTabMembers() {
		return mTabMembers;
	}

	public void setmTabMembers(ArrayList<ToolBarMember> mTabMembers) {
		this.mTabMembers = mTabMembers;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setmOnTabClickListener(ToolBarMember.OnTabClickListener mOnTabClickListener) {
		this.mOnTabClickListener = mOnTabClickListener;
	}
	
	public boolean isDelay() {
		return isDelay;
	}

	public void setDelay(boolean isDelay) {
		this.isDelay = isDelay;
	}

	public boolean isShowProvider() {
		return isShowProvider;
	}

	public void setProvider(boolean isShowProvider) {
		this.isShowProvider = isShowProvider;
	}

	public String market() {
		return market;
	}

	public void setMarket(String market) {
		this.market = market;
		this.postInvalidate();
	}

	public int getTitle() {
		return title;
	}

	public void setTitle(int title) {
		this.titleText = null;
		this.title = title;
		this.postInvalidate();
	}
	
	public int getButtonText() {
		return buttonText;
	}

	public void setButtonText(int buttonText) {
		this.buttonText = buttonText;
		this.postInvalidate();
	}
	
	public void setSelectResourceID(int selectResourceID) {
		this.selectResourceID = selectResourceID;
		this.postInvalidate();
	}

	public String getTitleText() {
		return titleText;
	}

	public void setTitleText(String titleText) {
		this.title = 0;
		this.titleText = titleText;
		this.postInvalidate();
	}

	public void setMove(boolean isMove) {
		this.isMove = isMove;
	}
	
	/**
	 * Only stores the colour; setBackground applies it during the next draw.
	 */
	@Override
	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	/**
	 * Stored like the colour and applied on the next draw, but only while no colour is set.
	 */
	@Override
	public void setBackgroundResource(int backgroundResource) {
		this.backgroundResource = backgroundResource;
	}		

	/**
	 * Constructor for code: the caller picks the layout type and the listener.
	 */
	public ToolBar(Context context, int type, ToolBarMember.OnTabClickListener mOnTabClickListener) {
		super(context);
		this.mOnTabClickListener = mOnTabClickListener;
		this.context = context;
		this.res = context.getResources();
		this.type = type;
		mPaint = new Paint();
		mActiveTextPaint = new Paint();
		mInactiveTextPaint = new Paint();
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(Color.YELLOW);
		mPaint.setAntiAlias(true);
	}

	
	/**
	 * Inflation constructor: the layout type comes from a styleable attribute, defaulting to 0
	 * (TOP); no listener is set.
	 */
	public ToolBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.res = context.getResources();
		// Attribute and styleable ids are resolved by name at run time through GlobalUtil.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, 
				new int[]{ GlobalUtil.getResourcesID(res, "type", "attr") });
		type = typedArray.getInt(GlobalUtil.getResourcesID(res, "toolbarstyle_type", "styleable"), 0);
		typedArray.recycle();
		mPaint = new Paint();
		mActiveTextPaint = new Paint();
		mInactiveTextPaint = new Paint();
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(Color.YELLOW);
		mPaint.setAntiAlias(true);
	}

    /**
     * Runs on every draw; the order of preference is colour, then resource, then the default title
     * bar drawable when both are 0.
     */
    private void setBackground() {
    	if(backgroundColor != 0) {
    		super.setBackgroundColor(backgroundColor);
    	} else if(backgroundResource != 0) {
    		super.setBackgroundResource(backgroundResource);
    	} else {
    		super.setBackgroundResource(GlobalUtil.getResourcesID(res, "titlebarbgimg", "drawable"));
    	}
    }

	/**
	 * Rebuilds the whole bar on every call from the current fields; r1, half the view height,
	 * drives every size and position.
	 */
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		setBackground();
		// Because the listener is registered here, touches are handled only once the view has
		// drawn and the regions onTouch needs have been measured.
		this.setOnTouchListener(this);
		Rect r = new Rect();
		getDrawingRect(r);
		width = r.right - r.left;
		// Half the height, rounded down before conversion to float; a 61 px tall bar gives r1 =
		// 30.
		float r1 = (r.bottom - r.top) >> 1;
		int textSizeID = 0;


		// The base text size is the largest font whose line height fits r1 (TOP) or four fifths of
		// r1 (BOTTOM); MIDDLE computes its own size later.
		if(type == TOP) {
			textSizeID = getAdapterTextSize(0, r1, "测试");
		} else if(type == BOTTOM) {
			textSizeID = getAdapterTextSize(0, r1/5 * 4, "测试");
		}
		
		// Floor of 9 px for tiny bars, and for MIDDLE, whose value is still 0 here.
		if(textSizeID < 9) {
			textSizeID = 9;
		}

		mActiveTextPaint.setTextAlign(Paint.Align.CENTER);
		mActiveTextPaint.setTextSize(textSizeID);
		mActiveTextPaint.setColor(Color.WHITE);
		mActiveTextPaint.setAntiAlias(true);
		
		mInactiveTextPaint.setTextAlign(Paint.Align.CENTER);
		mInactiveTextPaint.setTextSize(textSizeID);
		mInactiveTextPaint.setColor(Color.rgb(153, 153, 153));
		mInactiveTextPaint.setAntiAlias(true);
		
		int startalpha = 255;
		int n = 46;

		float space = r1 / 24;
		for(int i = 0 ; i < 24 ; i ++){
			if(i == 0){
				mPaint.setARGB(startalpha, n, n, n);
			}else{
				mPaint.setARGB(startalpha, n, n, n);
			}
			n --;
		}
		
		
		Bitmap bitmap = null;
		if(type == TOP) {
			
			mPaint.setColor(0xFF434343);
	        // 画底部的线
	        canvas.drawLine(r.left , r.bottom-1 , r.right, r.bottom, mPaint);
			// For a 60 px bar, r1 is 30 and offset 10, so the icon is scaled to 40 px high and
			// drawn at (10, 10).
			float offset = r1/3;// 距离左、上、下的偏移量
			
	    	bitmap = BitmapFactory.decodeResource(getResources(), GlobalUtil.getResourcesID(res, "icon", "drawable"));
	    	// Scaled by height only, keeping the aspect ratio.
	    	bitmap = execScaleXY(bitmap, 0, r1*2-offset*2);

			
			
			canvas.drawBitmap(bitmap, offset, offset, null);
			
			titleImageX = bitmap.getWidth()+offset+offset;
	        
	        Paint paintbutton = new Paint();
	        paintbutton.setColor(Color.BLACK);
	        // The outline width comes from the sp1 dimension resource.
	        float strokeWidth = res.getDimension(GlobalUtil.getResourcesID(res, "sp1", "dimen"));
	        paintbutton.setStrokeWidth(strokeWidth);
	        paintbutton.setStyle(Paint.Style.STROKE);
	        // 画标题右边按钮
	        if(buttonText != 0) {
		        mPaint.setARGB(37,255,255,255);
		        // The button reaches from titleButtonX left of the right edge to one offset short
		        // of it; a 720 px wide, 60 px tall bar gives 80 + 40 = 120, so the button spans x
		        // 600 to 710.
		        titleButtonX = (r.right - r.left)/9.0f + offset*4;
		        // Filled with translucent white first, then outlined in black using the same
		        // rectangle.
		        canvas.drawRoundRect(new RectF(r.right-titleButtonX,r.top+offset,r.right-offset,r.bottom-offset),5.0f,5.0f,mPaint); //第二个参数是x半径，第三个参数是y半径
		        canvas.drawRoundRect(new RectF(r.right-titleButtonX,r.top+offset,r.right-offset,r.bottom-offset),5.0f,5.0f,paintbutton); //第二个参数是x半径，第三个参数是y半径
		        
		        mPaint.setColor(0xFF999999);
				mPaint.setTextSize(textSizeID);
		        
		        Paint pFont = new Paint();
				pFont.setTextSize(textSizeID);
				Rect targetRect = new Rect();
				
				pFont.getTextBounds(res.getString(buttonText), 0, res.getString(buttonText).length(), targetRect);
				// The baseline sits half the text bounds height below r1, which centres the glyphs
				// vertically.
				int tlabelY = (int)r1 + (targetRect.height() >> 1) ;
				//获取文字的宽度扣除该值居中
				float fontStartWidth = targetRect.width()/2 ;
				// (titleButtonX + offset) / 2 from the right edge is the middle of the button
				// rectangle; in the example above that is right minus 65, x = 655.
				canvas.drawText(res.getString(buttonText), (r.right-(titleButtonX+offset)/2)-fontStartWidth, tlabelY, mPaint);
	        }

			// 延时行情提示
			if(GlobalUtil.loginSucc == 0 && (GlobalUtil.isDelayedService || isDelay)) {
				// Reached only when not logged in and delayed quotes apply; the current activity's
				// class name is checked for "trade" so that one broker key suppresses the notice
				// on trade screens.
				String currentActivityName = BaseActivity.getCurrentActivity().getClass().getName();
				// The title also must not name one of the three US index symbols, the market must
				// be HKG or HKEX, and isShowProvider must be on.
				if((!"GTJ".equals(GlobalUtil.currBrokerKey) || currentActivityName.indexOf("trade") == -1)
						&& (titleText == null || (!titleText.contains("DJI.US") && !titleText.contains("NASDAQ.US") && !titleText.contains("SP500.US")))
						&& (market.equals("HKG") || market.equals("HKEX")) && isShowProvider) {
					mPaint.setColor(0xFF999999);
					mPaint.setTextSize(textSizeID);
					
					Paint pFont = new Paint();
					pFont.setTextSize(textSizeID);
					Rect targetRect = new Rect();
					
					String delayTips = res.getString(GlobalUtil.getResourcesID(res, "delay_tips", "string"));
					pFont.getTextBounds(delayTips, 0, delayTips.length(), targetRect);
					mPaint.setColor(Color.RED);
					// The font is fitted into the gap between icon and button and into half of r1,
					// then centred; the baseline is half the bounds height measured at the base
					// size, so the notice hugs the top edge.
					float delaySize = getAdapterTextSize(r.right-titleButtonX-titleImageX, r1/2, delayTips);
					mPaint.setTextSize(delaySize);
					int delayWidth = getTextRect(delayTips,delaySize).width()>>1;//获取文字的宽度扣除该值居中
					canvas.drawText(delayTips, (r.right>>1)-delayWidth, targetRect.height()/2, mPaint);
					// Restores white so later text does not inherit the red.
					mPaint.setColor(Color.WHITE);
				}
			}
			// The credit line is drawn when the title contains a .HK or .US code or one of several
			// label strings (buy and sell are compared with spaces removed), and either the market
			// is HKG or HKEX or the title contains .US.
			if(titleText != null && ( titleText.contains(".HK")  || titleText.contains(".US")||titleText.contains(res.getString(GlobalUtil.getResourcesID(res, "choice_label", "string")))
					|| titleText.contains(res.getString(GlobalUtil.getResourcesID(res, "rank_title", "string")))  || titleText.contains(res.getString(GlobalUtil.getResourcesID(res, "index_label", "string"))) || titleText.contains(res.getString(GlobalUtil.getResourcesID(res, "trade_money_stock", "string"))) || (titleText.replaceAll(" ", "").contains(res.getString(GlobalUtil.getResourcesID(res, "trade_buy", "string")).replaceAll(" ",""))||titleText.replaceAll(" ", "").contains(res.getString(GlobalUtil.getResourcesID(res, "trade_sale", "string")).replaceAll(" ", ""))) || titleText.contains(res.getString(GlobalUtil.getResourcesID(res, "trade_bottom_change", "string")))) && (market.equals("HKG") || market.equals("HKEX") || (titleText != null && titleText.contains(".US")))){
				Paint pFontProvider = new Paint();
				pFontProvider.setTextSize(textSizeID);
				Rect targetRectProvider = new Rect();
				mPaint.setColor(Color.RED);
				String providerString = "Powered by Acme Quote Services";
				pFontProvider.getTextBounds(providerString, 0, providerString.length(), targetRectProvider);
				// Fitted like the delay notice and centred, with its baseline a quarter of the
				// base-size bounds height above the middle.
				float providerfontSize = getAdapterTextSize(r.right-titleButtonX-titleImageX, r1/2, providerString);
				int providerWidth = getTextRect(providerString,providerfontSize).width() >> 1;
				int tProviderY = ((int)r1-(targetRectProvider.height() >> 2));
				mPaint.setTextSize(providerfontSize);
				canvas.drawText(providerString, (r.right>>1)-providerWidth, tProviderY, mPaint);
			}
			
			if(bottomTips != null && bottomTips.length() > 0) {
				// This one tip string takes the credit line's position in yellow; any other tip is
				// fitted the same way but sits on the bottom edge.
				if(TextUtils.equals(bottomTips, res.getString(GlobalUtil.getResourcesID(res, "us_stock_tip_info", "string")))) {
					Paint pFontProvider = new Paint();
					pFontProvider.setTextSize(textSizeID);
					Rect targetRectProvider = new Rect();
					mPaint.setColor(Color.YELLOW);
					pFontProvider.getTextBounds(bottomTips, 0, bottomTips.length(), targetRectProvider);
					float providerfontSize = getAdapterTextSize(r.right-titleButtonX-titleImageX, r1/2, bottomTips);
					int providerWidth = getTextRect(bottomTips,providerfontSize).width() >> 1;
					int tProviderY = ((int)r1-(targetRectProvider.height() >> 2));
					mPaint.setTextSize(providerfontSize);
					canvas.drawText(bottomTips, (r.right>>1)-providerWidth, tProviderY, mPaint);

				} else {
					Paint pFont = new Paint();
					pFont.setTextSize(textSizeID);
					Rect targetRect = new Rect();
					mPaint.setColor(Color.YELLOW);
					pFont.getTextBounds(bottomTips, 0, bottomTips.length(), targetRect);
					float fontSize = getAdapterTextSize(r.right-titleButtonX-titleImageX, r1/2, bottomTips);
					mPaint.setTextSize(fontSize);
					mPaint.getTextBounds(bottomTips, 0, bottomTips.length(), targetRect);
					//获取文字的宽度扣除该值居中
					int tlWidth = getTextRect(bottomTips,fontSize).width()>>1;
					// The baseline at the view height places the text against the bottom edge.
					canvas.drawText(bottomTips, (r.right>>1)-tlWidth, r.height(), mPaint);
					mPaint.setColor(Color.WHITE);
				}
			}
			
			// Draw the title
			if(title != 0 || titleText != null) {
				String localTitle = "";
				// A resource id takes precedence over the text.
				if(title != 0) {
					localTitle = res.getString(this.title);
				} else {
					localTitle = titleText;
				}
				mPaint.setColor(0xFF999999);
				mPaint.setTextSize(textSizeID);
				
				Paint pFont = new Paint();
				pFont.setTextSize(textSizeID);
				Rect targetRect = new Rect();
				
				pFont.getTextBounds(localTitle, 0, localTitle.length(), targetRect);
				// The baseline sits three quarters of the text height below the middle, measured
				// at the base size.
				int tlabelY = (int)r1 + (targetRect.height() >> 1) * 3 / 2 ;
				// The width budget is the gap between icon and button less one offset; the height
				// budget is r1.
				float fontSize = getAdapterTextSize(r.right-titleButtonX-titleImageX-offset, r1, localTitle);
				mPaint.setTextSize(fontSize);
				int tlabelWidth = getTextRect(localTitle,fontSize).width() >> 1;//获取文字的宽度扣除该值居中
				// Centred, then shifted left by two offsets.
				canvas.drawText(localTitle, (r.right>>1)-tlabelWidth-1*offset*2, tlabelY, mPaint);
			} 
			
			// Up and down arrows share the span between icon and button: up starts about one arrow
			// width before the quarter point, and down half the span plus half an arrow further
			// right. Both sit r1/4 from the top and are drawn with partial alpha.
			if(isMove) {
				Paint paint = new Paint();
		        paint.setAlpha(100);
				bitmap = BitmapFactory.decodeResource(getResources(), GlobalUtil.getResourcesID(res, "up", "drawable"));
				// The hit width is taken from the up image before scaling, so the touch zone can
				// differ from the drawn arrow.
				moveImageWidth = bitmap.getWidth();
				bitmap = execScaleXY(bitmap, 0, r1/3 * 4);
				float titleBetweenButtonImageWidth = (r.right-titleButtonX-titleImageX-offset);
				upImageLeft = titleImageX+offset+titleBetweenButtonImageWidth/4 - (bitmap.getWidth() >> 1) * 2;
				canvas.drawBitmap(bitmap, upImageLeft, r1/2/2, paint);
				Bitmap downBitmap = BitmapFactory.decodeResource(getResources(), GlobalUtil.getResourcesID(res, "down", "drawable"));
				
				downBitmap = execScaleXY(downBitmap, 0, r1/3 * 4);
				downImageLeft = upImageLeft+((int)titleBetweenButtonImageWidth >> 1)+(bitmap.getWidth() >> 1);
				canvas.drawBitmap(downBitmap, downImageLeft, r1/2/2, paint);
				if(!bitmap.isRecycled()) {
				}
				if(!downBitmap.isRecycled()) {
				}
			}
			if(!bitmap.isRecycled()) {
			}
			
			
		} else if(type == BOTTOM) {

			// Get the member width
			int memberWidth = r.right / (mTabMembers.size() != 0 ? mTabMembers.size() : 1);
			// Each tab gets an equal slot of r.right divided by the member count, or by 1 when
			// there are no members; icons are scaled to r1 minus this padding.
			int icon_pading = 2;
			// Draw the icons and the labels for the tab members
			
			for (int i = 0; i < mTabMembers.size(); i++) {
				ToolBarMember member = mTabMembers.get(i);
				bitmap = BitmapFactory.decodeResource(getResources(), member.getIconResourceId());
				Bitmap selectBitmap = BitmapFactory.decodeResource(getResources(), member.getmSelectedIconResourceId());
				bitmap = execScaleXY(bitmap, 0, r1 - icon_pading);
				selectBitmap = execScaleXY(selectBitmap, 0, r1 - icon_pading);
				// The icon is centred in its slot; with 720 px and 4 tabs the slot is 180, so a 40
				// px icon in tab 2 starts at 360 + 70 = 430.
				int x = (memberWidth * i) + (memberWidth / 2 - bitmap.getWidth() / 2);
				
				member.getStringResourceID();
				// The icon top is at a fifth of r1; the label baseline sits 4 px above the bottom
				// and is centred by the paint's alignment.
				canvas.drawBitmap(bitmap, x, r.top + r1/5, null);
				
				
				canvas.drawText(res.getString(member.getStringResourceID()), memberWidth * i + (memberWidth / 2), r.bottom - 4, mInactiveTextPaint);
				

				
				
				if(!selectBitmap.isRecycled()) {
				}
				if(!bitmap.isRecycled()) {
				}
	        }
			
			// For BOTTOM the divider is drawn along the top edge.
			mPaint.setColor(0XFF434343);

			if(type == TOP) {
				canvas.drawLine(r.left , r.bottom-1 , r.right, r.bottom, mPaint);
			} else if(type == BOTTOM) {
				canvas.drawLine(r.left , r.top , r.right, r.top + 1, mPaint);
			}
			// Requests garbage collection after decoding bitmaps for every tab on each draw, then
			// returns so the MIDDLE code is skipped.
			System.gc();
			return;
		} else if(type == MIDDLE) {

			// Get the member width
			int memberWidth = r.right / (mTabMembers.size() != 0 ? mTabMembers.size() : 1);
	        // A fresh white paint replaces the shared one so no earlier colour state carries over;
	        // the text size here fits r1 height only.
	        mPaint = new Paint();
	        mPaint.setStyle(Paint.Style.FILL);
	        mPaint.setColor(Color.parseColor("#FFFFFFFF"));
	        mPaint.setAntiAlias(true);
	        textSizeID = this.getAdapterTextSize(0, r1, "测试");
	        this.mPaint.setTextSize(textSizeID);
	        // Width of a single CJK glyph at that size, used as padding on each side of the
	        // selection underline.
	        Rect backRect= this.getTextRect("测", textSizeID);
			// Draw the labels for the tab members, as well as separators between them
			for (int i = 0; i < mTabMembers.size(); i++) {
				ToolBarMember member = mTabMembers.get(i);
				Rect rect = this.getTextRect(res.getString(member.getStringResourceID()), textSizeID);
				
				// A tab is selected when its string id equals selectResourceID, or when it is
				// first and no id is set; tabs sharing that id all show as selected.
				if(member.getStringResourceID() == selectResourceID || (selectResourceID == 0 && i == 0)) {
					mPaint.setColor(Color.parseColor("#33B5E5"));
					
					Paint paint = new Paint();
					paint.setStyle(Paint.Style.FILL);
					paint.setColor(Color.parseColor("#33B5E5"));
			        paint.setStrokeWidth(2);
			        float startX = memberWidth * i;
					// On the #DCDCDC background the underline spans the whole slot, 4 px thick and
					// two pixels above the bottom; otherwise it spans the label plus one glyph on
					// each side, one pixel above.
					if(backgroundColor == Color.parseColor("#DCDCDC")) {
						paint.setStrokeWidth(4);
						canvas.drawLine(startX , r.bottom-2 , startX+memberWidth, r.bottom-2, paint);
					} else {
						float startXX = startX + (memberWidth / 2) - rect.width()/2 - backRect.width();
						float stopX = startX + (memberWidth / 2) + rect.width()/2 + backRect.width();
						
						// Clamped to the slot so a long label's underline never enters the
						// neighbouring tab.
						if(startXX < startX) {
							startXX = startX;
						}
						if(stopX > startX+memberWidth) {
							stopX = startX+memberWidth;
						}
						canvas.drawLine(startXX , r.bottom-1 , stopX, r.bottom-1, paint);
					}
				} else {
					if(backgroundColor == Color.parseColor("#DCDCDC")) {
						mPaint.setColor(Color.parseColor("#70404040"));
					} else {
						mPaint.setColor(0XFF999999);
					}
				}
				// The fresh paint is left-aligned, so x is the slot centre minus half the label
				// width; the baseline is one third of the height above the bottom.
				canvas.drawText(res.getString(member.getStringResourceID()), memberWidth * i + (memberWidth / 2) - (rect.width()/2), r.bottom - r.bottom/3, mPaint);
				// Separators go only between tabs, never after the last.
				if(i+1 != mTabMembers.size()) {
					mPaint.setStrokeWidth(1);
					mPaint.setColor(0XFF999999);
					if(backgroundColor == Color.parseColor("#DCDCDC")) {
						// The vertical separator runs from a fifth to four fifths of the height on
						// #DCDCDC, otherwise from a third to two thirds; for a bottom at 60 that
						// is y 12 to 48 or 20 to 40.
						canvas.drawLine((i+1)*memberWidth , r.bottom-(r.bottom-r.bottom/5) , (i+1)*memberWidth , r.bottom-r.bottom/5, mPaint);
					} else {
						canvas.drawLine((i+1)*memberWidth , r.bottom-(r.bottom-r.bottom/3) , (i+1)*memberWidth , r.bottom-r.bottom/3, mPaint);
					}
				}
			}
			// Clears any shader and resets colour and stroke before the bottom rule.
			mPaint.setShader(null);
			mPaint.setColor(0XFF999999);
		    mPaint.setStrokeWidth(1);
	        // 画底部的线
	        canvas.drawLine(0 , r.bottom-1 , r.right, r.bottom-1, mPaint);
		}
	}
	

	/**
	 * Acts on finger lift only and always returns true, so this view consumes the whole gesture.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			// TOP checks the regions in order (icon, right button, up arrow, down arrow); the
			// first match wins, and only x is considered.
			if(type == TOP) {
				// On the login screen the icon opens the version dialog; elsewhere it opens the
				// navigation menu.
				if(event.getX() < titleImageX && BaseActivity.getCurrentActivity() instanceof LoginActivity) {
		    		new VersionDialog(context).show();
				} else if(event.getX() < titleImageX && !(BaseActivity.getCurrentActivity() instanceof LoginActivity)) {
					
					showCommonMenuDailog();
		    	} else if (event.getX() > width-titleButtonX){
					// Reports the id last passed to setButtonText.
					if(mOnTabClickListener != null)
						mOnTabClickListener.onTabClick(buttonText);
				} else if(isMove && upImageLeft < event.getX() && (upImageLeft+moveImageWidth) > event.getX()){
					// The arrows report the menu_prev and menu_next string ids, and only while
					// isMove is set.
					if(mOnTabClickListener != null)
						mOnTabClickListener.onTabClick(GlobalUtil.getResourcesID(res, "menu_prev", "string"));
				} else if(isMove && downImageLeft < event.getX() && (downImageLeft+moveImageWidth) > event.getX()){
					if(mOnTabClickListener != null)
						mOnTabClickListener.onTabClick(GlobalUtil.getResourcesID(res, "menu_next", "string"));
				}
			} else if(type == BOTTOM) {
				Rect r = new Rect();
				getDrawingRect(r);
				// Same slot width as in onDraw: integer-divided, then widened to float.
				float memberWidth = r.right / (mTabMembers.size() != 0 ? mTabMembers.size() : 1);
				// Subtracting the fractional part truncates x / slot to a tab index; with 180 px
				// slots, x = 400 gives 2.22 and so tab 2.
				int pressedTab = (int)((event.getX()/memberWidth)-(event.getX()/memberWidth)%1);
				// Taps past the last slot are ignored; these can occur when the division rounded
				// the slot width down.
				if(mTabMembers.size() > pressedTab) {
					ToolBarMember bottomMenuMember = mTabMembers.get(pressedTab);
					if(mOnTabClickListener != null) {
						// A tab with sub-members opens them as a pop-up menu wired to the same
						// listener; a plain tab reports its string id. Nothing is reported without
						// a listener.
						if(bottomMenuMember.getToolBarMembers().size() > 0) {
							CustomizeMenu menu = new CustomizeMenu(context, bottomMenuMember.getToolBarMembers(), mOnTabClickListener);
							Dialog dailog = menu.createMenuDailog();
							dailog.show();
						} else {
							mOnTabClickListener.onTabClick(bottomMenuMember.getStringResourceID());
						}
					}
					
					// Redraws only on screens whose activity class name contains "trade".
					if(BaseActivity.getCurrentActivity().getClass().getName().indexOf("trade") != -1) {
						this.invalidate();
					}
				}
			} else if(type == MIDDLE) {
				Rect r = new Rect();
				getDrawingRect(r);
				float memberWidth = r.right / (mTabMembers.size() != 0 ? mTabMembers.size() : 1);
				int pressedTab = (int)((event.getX()/memberWidth)-(event.getX()/memberWidth)%1);
				
				if(mTabMembers.size() > pressedTab) {
					ToolBarMember bottomMenuMember = mTabMembers.get(pressedTab);
					// The selection is updated before the listener is told, and the redraw moves
					// the underline whether or not a listener exists.
					this.selectResourceID = bottomMenuMember.getStringResourceID();
					if(mOnTabClickListener != null)
						mOnTabClickListener.onTabClick(bottomMenuMember.getStringResourceID());
					this.invalidate();
				}
			}

			break;

		}
		return true;
	}

	/**
	 * Appends a tab; this does not invalidate, so the caller must redraw.
	 */
	public void addToolBarMember(ToolBarMember tabMember) {
		mTabMembers.add(tabMember);
	}
	
	/**
	 * 
	 * @param text 测量文本内容
	 * @param textSize 字体大小
	 * @return 文本所占的矩形区域
	 */
	private Rect getTextRect(String text, float textSize) {
		// Width is the advance from measureText and height the ceiling of descent minus ascent, a
		// full line height rather than tight glyph bounds.
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(textSize);
		paint.measureText(text, 0, text.length());
		Paint.FontMetrics fm = paint.getFontMetrics();  
		double localHeight = Math.ceil(fm.descent - fm.ascent);//文本高  
		double localWidth = paint.measureText(text, 0, text.length()); //文本宽  
		Rect rect = new Rect();
		rect.set(0, 0, (int)localWidth, (int)localHeight);
		return rect;
	}
	
	/**
	 * Finds the largest integer size that fits. Each pass grows the size by one until the line
	 * height exceeds height (when height is not 0) or the advance exceeds width (when width is not
	 * 0), then steps back one. If the line height first passes the limit at size 27, the result is
	 * 26. When width is 0 only height limits the loop, and when both are 0 the result is 0.
	 */
	private int getAdapterTextSize(float width,float height,String text){
		int textSize = 0;
		if(width!=0||height!=0){
			double localHeight = 0;
			double localWidth = 0;
			// 逐步增大字号，直到超出给定的宽或高
			do{
				textSize++;
				Paint paint = new Paint();  
				paint.setTextSize(textSize);  
				paint.measureText(text, 0, text.length());  
				Paint.FontMetrics fm = paint.getFontMetrics();  
				localHeight = Math.ceil(fm.descent - fm.ascent);//文本高  
				localWidth = paint.measureText(text, 0, text.length()); //文本宽  
				if(height!=0&&height<localHeight){//判断是按照宽度还是高度计算字体大小。、
					textSize--;
					return textSize;
				}
			}while(width==0||width>=localWidth);
			// Width was exceeded on the last pass, so the previous size is the answer.
			textSize--;
		}
		return textSize;
	}
	
    /**
     * Scales an image uniformly to fit a box in which 0 means unbounded on that axis; when both
     * limits are 0 it returns null.
     */
    private Bitmap execScaleXY(Bitmap soucreIcon, float maxWidth, float maxHeight) {  
        
        if((maxWidth==0&&maxHeight==0)){
        	return null;  
        }        
        
        // 获得图片的宽高
        int width = soucreIcon.getWidth();  
        int height = soucreIcon.getHeight();  
        // 计算缩放比例  
        float scale = 0;
        if(maxWidth == 0){
        	scale = maxHeight/height;
        }else if(maxHeight == 0){
        	scale = maxWidth/width;
        }else{
        	// With both limits the smaller ratio wins so the image fits both; a 100x50 image into
        	// 80 wide and 60 high gives min(1.2, 0.8) = 0.8, so the result is 80x40.
        	scale= maxHeight/height;  
            if(scale>maxWidth/width){
            	scale = maxWidth/width;
            }
        }
        
        // 取得想要缩放的matrix参数  
        Matrix matrix = new Matrix();  
        matrix.postScale(scale, scale);  
        // 得到新的图片  
        Bitmap newBitmap = Bitmap.createBitmap(soucreIcon, 0, 0, width,  
                height, matrix, true);  
        
        if(!soucreIcon.isRecycled()){
        }
        return newBitmap;  
    }
    
	
	/**
	 * Builds the menu opened from the TOP icon: four fixed entries, plus a trade entry when
	 * GlobalUtil.isTrade is set.
	 */
	private void showCommonMenuDailog(){
		ArrayList<ToolBarMember> tabMembers = new ArrayList<ToolBarMember>();
		
		tabMembers.add(new ToolBarMember(GlobalUtil.getResourcesID(res, "menu_home", "string"), GlobalUtil.getResourcesID(res, "menu_zhuye", "drawable"), -1));
		tabMembers.add(new ToolBarMember(GlobalUtil.getResourcesID(res, "menu_optional", "string"), GlobalUtil.getResourcesID(res, "menu_zixuan", "drawable"), -1));
		tabMembers.add(new ToolBarMember(GlobalUtil.getResourcesID(res, "menu_rank", "string"), GlobalUtil.getResourcesID(res, "menu_zhishu", "drawable"), -1));
		tabMembers.add(new ToolBarMember(GlobalUtil.getResourcesID(res, "menu_systemsetting", "string"), GlobalUtil.getResourcesID(res, "menu_shezhi", "drawable"), -1));
		if(GlobalUtil.isTrade) {
			tabMembers.add(new ToolBarMember(GlobalUtil.getResourcesID(res, "menu_trade", "string"), GlobalUtil.getResourcesID(res, "menu_jiaoyi", "drawable"), -1));
		}
		
		CustomizeMenu menu = new CustomizeMenu(context, tabMembers, 
				new ToolBarMember.OnTabClickListener() {
				// Maps the clicked string id to an activity and starts it with
				// FLAG_ACTIVITY_REORDER_TO_FRONT, so an existing instance in the task is brought
				// forward instead of stacked again.
				@Override
				public void onTabClick(int stringResourceID) {
					Intent intent = new Intent();
					if(GlobalUtil.getResourcesID(res, "menu_home", "string") == stringResourceID) {
						intent.setClass(context, MainActivity.class);
					} else if(GlobalUtil.getResourcesID(res, "menu_optional", "string") == stringResourceID) {
						intent.setClass(context, ChoiceList.class);
					} else if(GlobalUtil.getResourcesID(res, "menu_rank", "string") == stringResourceID) {
						intent.setClass(context, RankList.class);
					} else if(GlobalUtil.getResourcesID(res, "menu_systemsetting", "string") == stringResourceID) {
						// Settings opens a list built from the systemlist array; item positions 0
						// to 6 select the targets in the order of the cases, so reordering the
						// array changes what each item opens.
						Dialog dialog = new AlertDialog.Builder(context).setItems(GlobalUtil.getResourcesID(res, "systemlist", "array"), new DialogInterface.OnClickListener() {
				                @Override
				                public void onClick(DialogInterface dialog, int item) {
				                    switch(item){
				                    case 0:
				                    	Intent intent = new Intent();
				            			intent.setClass(context, ParameterActivity.class);
				            			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				            			context.startActivity(intent);
				                    	break;
				                    case 1:
				                    	new FlowDialog(context).show();
				                        break;
				                    case 2:
				                    	new VersionDialog(context).show();
				                        break;
				                    case 3:
				                    	new HelpDialog(context).show();
				    		        	break;
				                    case 4:
				    		        	Intent intent4 = new Intent();
				    		            intent4.setClass(context, ServiceActivity.class);
				    		            intent4.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				    		            context.startActivity(intent4);
				    		            break;
				                    case 5:
				    		        	Intent intent5 = new Intent();
				    		        	intent5.setClass(context, DutyActivity.class);
				    		            intent5.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				    		            context.startActivity(intent5);
				    		            break;
				                    case 6:
				    		        	Intent intent6 = new Intent();
				    		        	intent6.setClass(context, TradeTelActivity.class);
				    		            intent6.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				    		            context.startActivity(intent6);
				    		            break;
				                    }
				                }
				            }).show();
		                    // After show, the dim amount is set almost to 0 with FLAG_DIM_BEHIND,
		                    // so the dialog barely darkens the screen.
		                    WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		                    lp.dimAmount = 0.001f;
		                    dialog.getWindow().setAttributes(lp);
		        			dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		        			// Returns so the outer intent, which has no class for this entry, is
		        			// not started.
		        			return;
					} else  if(GlobalUtil.getResourcesID(res, "menu_trade", "string") == stringResourceID) {
						// A non-zero tradeLoginState opens the class named by tradeLoginClassName,
						// otherwise tradeMainClassName; both are loaded by name.
						if(GlobalUtil.tradeLoginState != 0) {
							try {
								intent.setClass(context, Class.forName(GlobalUtil.tradeLoginClassName));
							} catch (ClassNotFoundException e) {
								// If loading fails the trace is printed and the intent goes on
								// without a class set.
								e.printStackTrace();
							}
						} else {
							try {
								intent.setClass(context, Class.forName(GlobalUtil.tradeMainClassName));
							} catch (ClassNotFoundException e) {
								e.printStackTrace();
							}
						}
					}
			        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					context.startActivity(intent);
				}
			});
		// The selection from this dialog goes to the listener above.
		Dialog dailog = menu.createMenuDailog();
		dailog.show();
	}
}
