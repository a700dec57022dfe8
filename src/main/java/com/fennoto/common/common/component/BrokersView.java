/*
 * Draws one side of a broker queue straight onto the canvas from the last BrokerList given. The
 * two postInvalidate overloads store a new list or display style and ask for a redraw, which
 * Android allows from any thread. onDraw picks the column count and text size from the style, then
 * draws row by row: a gear cell with the row number, each broker code and, outside the code-only
 * style, its name cut to fit the cell. Colours and sizes are read once in the constructor; the buy
 * and sell sides differ only in the gear background.
 */
package com.fennoto.common.common.component;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.fennoto.common.market.BrokersMap;
import com.fennoto.common.market.model.BrokerList;
import com.fennoto.common.market.service.GlobalUtil;

/**
 * 经纪商队列: one side (buy or sell) of a broker queue. Each row starts with its gear (row number)
 * and holds 4 codes (code only), 2 codes with short names (normal) or 1 code with its full name,
 * or short name when no full name is known (all data, drawn with the zoom-in text size). Codes of
 * 0 are empty places. Names come from BrokersMap.
 */
public class BrokersView extends View {
	public enum BrokerType {
		BUY, SELL
	}

	public enum BrokersDisplayStyle {
		DISPLAY_NORMAL, DISPLAY_CODE_ONLY, DISPLAY_ALL_DATA
	}

	private BrokersDisplayStyle displayStyle = BrokersDisplayStyle.DISPLAY_NORMAL;
	private BrokerList brokerList;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int gearColor;
	private int gearBgColor;
	private int textColor;
	private int nameColor;
	private float defaultTextSize;
	private float zoominTextSize;

	public BrokersView(Context context, BrokerType brokerType) {
		super(context);
		Resources res = context.getResources();
		gearColor = res.getColor(GlobalUtil.getResourcesID(res, "teletext_brokers_gear", "color"));
		gearBgColor = res.getColor(GlobalUtil.getResourcesID(res, brokerType == BrokerType.BUY
				? "teletext_buy_brokers_gear_bg" : "teletext_sell_brokers_gear_bg", "color"));
		textColor = res.getColor(GlobalUtil.getResourcesID(res, "teletext_brokers_text", "color"));
		nameColor = res.getColor(GlobalUtil.getResourcesID(res, "teletext_brokers_name_fg", "color"));
		defaultTextSize = res.getDimension(GlobalUtil.getResourcesID(res, "teletext_brokersview_default", "dimen"));
		zoominTextSize = res.getDimension(GlobalUtil.getResourcesID(res, "teletext_brokersview_zoomin", "dimen"));
	}

	public BrokersDisplayStyle getDisplayStyle() {
		return displayStyle;
	}

	public void postInvalidate(BrokerList brokerList) {
		this.brokerList = brokerList;
		postInvalidate();
	}

	public void postInvalidate(BrokersDisplayStyle displayStyle) {
		this.displayStyle = displayStyle;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Read once into a local so the whole draw uses one list even if postInvalidate swaps it
		// meanwhile.
		BrokerList list = brokerList;
		if (list == null) {
			return;
		}
		// Code only gives 4 columns, normal 2, all data 1.
		int columns = displayStyle == BrokersDisplayStyle.DISPLAY_CODE_ONLY ? 4
				: displayStyle == BrokersDisplayStyle.DISPLAY_NORMAL ? 2 : 1;
		paint.setTextSize(displayStyle == BrokersDisplayStyle.DISPLAY_ALL_DATA ? zoominTextSize : defaultTextSize);
		float rowHeight = paint.getFontSpacing();
		// Wide enough for two digits plus 2 pixels each side.
		float gearWidth = paint.measureText("00") + 4;
		// E.g. width 400 and gear 30 in normal style give two cells of 185.
		float cellWidth = (getWidth() - gearWidth) / columns;
		int size = list.brokers.size();
		BrokersMap map = BrokersMap.getInstance();
		// Stops when the brokers run out or the next row would start below the view; 10 brokers in
		// 4 columns give rows 0 to 2, the last with 2 entries.
		for (int row = 0; row * columns < size && row * rowHeight < getHeight(); row++) {
			float top = row * rowHeight;
			// Baseline sits one descent above the row bottom so descenders stay inside the row.
			float baseline = top + rowHeight - paint.descent();
			paint.setColor(gearBgColor);
			// The -1 leaves a one-pixel gap between the gear cells of adjacent rows.
			canvas.drawRect(0, top, gearWidth, top + rowHeight - 1, paint);
			paint.setColor(gearColor);
			canvas.drawText(String.valueOf(row + 1), 2, baseline, paint);
			for (int col = 0; col < columns && row * columns + col < size; col++) {
				int code = list.brokers.get(row * columns + col).brokerCode;
				// An empty place keeps its column but draws nothing.
				if (code <= 0) {
					continue;
				}
				String codeText = String.valueOf(code);
				float x = gearWidth + col * cellWidth + 2;
				paint.setColor(textColor);
				canvas.drawText(codeText, x, baseline, paint);
				// Code-only style stops after the code.
				if (columns == 4) {
					continue;
				}
				// The full name is used only in the one-column style and when known; otherwise the
				// short name, which may also be null.
				String name = columns == 1 && map.getFullName(code) != null ? map.getFullName(code) : map.getSimpleName(code);
				if (name != null) {
					float nameX = x + paint.measureText(codeText + " ");
					// Fits the name between its start and the right edge of this cell, so it is
					// cut rather than running into the next cell.
					int count = paint.breakText(name, true, gearWidth + (col + 1) * cellWidth - nameX, null);
					paint.setColor(nameColor);
					canvas.drawText(name, 0, count, nameX, baseline, paint);
				}
			}
		}
	}
}
