package com.fennoto.common.market.service;

import android.os.Handler;
import com.fennoto.common.common.util.NumberUtil;
import com.fennoto.common.market.model.KLine;
import com.fennoto.common.market.model.KLineChildren;
import com.fennoto.common.market.model.MainModel;
import com.fennoto.common.market.model.MultiStock;
import com.fennoto.common.market.model.MultiStockChildren;
import com.fennoto.common.market.model.NewsCategory;
import com.fennoto.common.market.model.NewsCategoryChildren;
import com.fennoto.common.market.model.NewsDetail;
import com.fennoto.common.market.model.NewsList;
import com.fennoto.common.market.model.NewsListChildren;
import com.fennoto.common.market.model.NewsMine;
import com.fennoto.common.market.model.Rank;
import com.fennoto.common.market.model.RankChildren;
import com.fennoto.common.market.model.SectionDetail;
import com.fennoto.common.market.model.StockInfo;
import com.fennoto.common.market.model.StockSection;
import com.fennoto.common.market.model.StockSectionChildren;
import com.fennoto.common.market.model.TimerGraphicsChildren;
import java.util.Calendar;
import java.util.Vector;

/**
 * Decodes raw market byte packets into model objects, and waits for a model to be
 * filled before notifying a handler.
 */
public class DataService implements Runnable {
    private Handler handler;

    private int index;
    public MainModel model;
    public int timer;

    /**
     * Appends count - 1 placeholder points, one minute apart, after lastTime given as HHMMSS.
     * Price and direction repeat the last existing point, or use the passed price with direction 0
     * on an empty list; share and turnover stay 0. A count of 1 or less adds nothing.
     */
    private void setTimeRanger(Calendar c, int count, int lastTime, float price, Vector<TimerGraphicsChildren> subList) {
	int direction = 0;
	if (subList.size() > 0) {
	    TimerGraphicsChildren tempChild = subList.get(subList.size() - 1);
	    price = tempChild.price;
	    direction = tempChild.direction;
	}

	for (int i = 1; i < count; i++) {
	    c.set(Calendar.HOUR_OF_DAY, (lastTime / 10000));
	    lastTime = lastTime % 10000;
	    // Calendar is lenient by default, so minute 60 rolls into the next hour: 105900 becomes
	    // 110000, while 113000 becomes 113100. Only the time of day is kept, so 235900 rolls to
	    // 000000.
	    c.set(Calendar.MINUTE, (lastTime / 100) + 1);
	    c.set(Calendar.SECOND, lastTime % 100);
	    int result = c.get(Calendar.HOUR_OF_DAY) * 10000 + c.get(Calendar.MINUTE) * 100 + c.get(Calendar.SECOND);
	    lastTime = result;

	    TimerGraphicsChildren tempChild = new TimerGraphicsChildren();
	    tempChild.time = result;
	    tempChild.price = price;
	    tempChild.direction = direction;
	    tempChild.share = 0;
	    tempChild.turnover = 0;
	    subList.add(tempChild);
	}
    }

    private void searchKLine(byte[] data) {
	int length = data.length;
	// The state is read before the type check, and only a KLine model still at state 0 is updated.
	int state = NumberUtil.byteArrayToInt(data, 52, 4);

	if (model != null) {
	    if (model instanceof KLine) {
		if (model.state == 0) {
		    if (state == 0) {
			KLine tempModel = (KLine) model;

			Vector<KLineChildren> tVector = new Vector<KLineChildren>();
			NumberUtil.subArray(data, GlobalUtil.sessionId, 2);
			int index = 56;

			// Each bar is a fixed 28-byte record of seven 4-byte fields starting at offset 56; a
			// trailing partial record is ignored.
			while (index + 28 <= length) {
			    KLineChildren child = new KLineChildren();

			    child.date = NumberUtil.byteArrayToInt(data, index, 4);
			    index += 4;
			    child.openPrice = NumberUtil.byteToFloat(data, index);
			    index += 4;
			    child.highPrice = NumberUtil.byteToFloat(data, index);
			    index += 4;
			    child.lowPrice = NumberUtil.byteToFloat(data, index);
			    index += 4;
			    child.closePrice = NumberUtil.byteToFloat(data, index);
			    index += 4;
			    child.share = NumberUtil.byteToFloat(data, index);
			    index += 4;
			    child.turnover = NumberUtil.byteToFloat(data, index);
			    index += 4;

			    tVector.add(child);
			}

			Vector<KLineChildren> cVector = tempModel.subList;

			// Codes starting with "N" get no data without delayed service or a US package
			if (!GlobalUtil.isDelayedService && !GlobalUtil.hasUSAServicePkg() && tempModel.reqCode.startsWith("N"))
			    tVector = new Vector<KLineChildren>();

			tempModel.subList = tVector;
			tempModel.state = 1;

			// The old vector is cleared only after the new one is installed. Code still holding
			// the previous subList reference sees it emptied and must read tempModel.subList
			// again; the other list parsers follow the same order.
			cVector.removeAllElements();

			if (!GlobalUtil.modelLock) {
			    model = tempModel;
			}
		    } else if (state == -1) {
			model.state = 1;
		    }
		}
	    }
	}
    }

    private void searchRank(byte[] data) {
	int length = data.length;
	int state = NumberUtil.byteArrayToInt(data, 42, 4);

	if (state == 0) {
	    if (model instanceof Rank) {
		NumberUtil.subArray(data, GlobalUtil.sessionId, 2);

		char code = (char) NumberUtil.byteArrayToInt(data, 37, 1);
		char group = (char) NumberUtil.byteArrayToInt(data, 38, 1);
		char sort = (char) NumberUtil.byteArrayToInt(data, 39, 1);
		Rank tempModel = (Rank) model;

		// The code, group and sort echoed at offsets 37 to 39 must match the request, so a late
		// response for another ranking is dropped and the model keeps waiting.
		if (model.state == 0 && tempModel.reqCode == code && tempModel.reqGroup == group && tempModel.reqSort == sort) {
		    Vector<RankChildren> tVector = new Vector<RankChildren>();
		    int index = 46;

		    // Each row is 57 bytes: an 11-byte code, a 32-byte name, two 1-byte fields and three
		    // 4-byte floats.
		    while (index + 57 <= length) {
			RankChildren child = new RankChildren();

			child.code = NumberUtil.byteToString(data, index, 11, "UTF-8");
			index += 11;
			child.name = NumberUtil.byteToString(data, index, 32, "UTF-8");
			index += 32;
			child.accuracy = NumberUtil.byteArrayToInt(data, index, 1);
			index += 1;
			child.type = NumberUtil.byteArrayToInt(data, index, 1);
			index += 1;
			child.prvClosePrice = NumberUtil.byteToFloat(data, index);
			index += 4;
			child.nominalPrice = NumberUtil.byteToFloat(data, index);
			index += 4;
			child.indicator = NumberUtil.byteToFloat(data, index);
			index += 4;

			if (!GlobalUtil.isDelayedService && !GlobalUtil.hasUSAServicePkg() && child.code.startsWith("N")) {
			    child.prvClosePrice = 0;
			    child.nominalPrice = 0;
			    child.indicator = 0;
			}
			tVector.add(child);
		    }

		    Vector<RankChildren> cVector = tempModel.subList;

		    tempModel.subList = tVector;
		    tempModel.state = 1;
		    tempModel.resCode = code;
		    tempModel.resGroup = group;
		    tempModel.resSort = sort;

		    cVector.removeAllElements();

		    if (!GlobalUtil.modelLock) {
			model = tempModel;
		    }
		}
	    }
	}
    }

    private void searchMultiStock(byte[] data) {
	if (model instanceof MultiStock) {
	    MultiStock tempModel = (MultiStock) model;
	    // The header grows 11 bytes per requested code, so with reqSize 3 the state sits at offset
	    // 72 and the rows start at 76.
	    int state = NumberUtil.byteArrayToInt(data, 39 + 11 * tempModel.reqSize, 4);

	    if (state == 0) {
		NumberUtil.subArray(data, GlobalUtil.sessionId, 2);

		if (model.state == 0) {
		    Vector<MultiStockChildren> tVector = new Vector<MultiStockChildren>();
		    int index = 43 + 11 * tempModel.reqSize;

		    for (int i = 0; i < tempModel.reqSize; i++) {
			if (!hasBytes(data, index, 34))
			    break;

			MultiStockChildren child = new MultiStockChildren();

			// Codes come from the request array by position, not from the packet; a truncated
			// packet yields fewer children than reqSize.
			child.code = tempModel.codes[i];
			child.name = NumberUtil.byteToString(data, index, 32, "UTF-8");
			index += 32;
			child.accuracy = NumberUtil.byteArrayToInt(data, index, 1);
			index += 1;
			child.type = NumberUtil.byteArrayToInt(data, index, 1);
			index += 1;

			tVector.add(child);
		    }

		    Vector<MultiStockChildren> cVector = tempModel.subList;

		    tempModel.subList = tVector;
		    tempModel.state = 1;

		    cVector.removeAllElements();

		    if (!GlobalUtil.modelLock) {
			model = tempModel;
		    }
		}
	    }
	}
    }

    private void searchMultiStockData(byte[] data) {
	if (model instanceof MultiStock) {
	    MultiStock tempModel = (MultiStock) model;
	    int state = NumberUtil.byteArrayToInt(data, 39 + 11 * tempModel.codes.length, 4);

	    if (state == 0) {
		NumberUtil.subArray(data, GlobalUtil.sessionId, 2);

		if (model.state == 0) {
		    int index = 43 + 11 * tempModel.codes.length;

		    // Fills the children built by searchMultiStock in place, so that packet must be parsed
		    // first; with an empty subList only the state changes. Codes starting with "N" without
		    // delayed service or a US package keep their previous price fields.
		    for (int i = 0; i < tempModel.subList.size(); i++) {
			MultiStockChildren child = tempModel.subList.get(i);

			if (GlobalUtil.isDelayedService || GlobalUtil.hasUSAServicePkg() || !child.code.startsWith("N")) {
			    if (!hasBytes(data, index, 72))
				break;

			    child.prvClosePrice = NumberUtil.byteToFloat(data, index);
			    index += 4;
			    child.openPrice = NumberUtil.byteToFloat(data, index);
			    index += 4;
			    child.highPrice = NumberUtil.byteToFloat(data, index);
			    index += 4;
			    child.lowPrice = NumberUtil.byteToFloat(data, index);
			    index += 4;
			    child.nominalPrice = NumberUtil.byteToFloat(data, index);
			    index += 4;
			    child.share = NumberUtil.byteToFloat(data, index);
			    index += 4;
			    child.turnover = NumberUtil.byteToFloat(data, index);
			    index += 4;
			    child.buyPrice = NumberUtil.byteToFloat(data, index);
			    index += 4;
			    child.buyVolumn = NumberUtil.byteToFloat(data, index);
			    index += 4;
			    child.sellPrice = NumberUtil.byteToFloat(data, index);
			    index += 4;
			    child.sellVolumn = NumberUtil.byteToFloat(data, index);
			    index += 4;
			    child.neiPan = NumberUtil.byteArrayToInt(data, index, 4);
			    index += 4;
			    child.waiPan = NumberUtil.byteArrayToInt(data, index, 4);
			    index += 4;
			    child.buyBrokers = NumberUtil.byteArrayToInt(data, index, 2);
			    index += 2;
			    child.sellBrokers = NumberUtil.byteArrayToInt(data, index, 2);
			    index += 2;
			    child.tickCount = NumberUtil.byteArrayToInt(data, index, 4);
			    index += 4;
			    child.pe = NumberUtil.byteToFloat(data, index);
			    index += 4;
			    child.liangBi = NumberUtil.byteToFloat(data, index);
			    index += 4;
			}
		    }

		    tempModel.state = 1;

		    if (!GlobalUtil.modelLock) {
			model = tempModel;
		    }
		}
	    }
	}
    }

    private void searchNewsCategory(byte[] data) {
	if (model instanceof NewsCategory) {
	    NewsCategory tempModel = (NewsCategory) model;
	    int index = 37;
	    int state = NumberUtil.byteArrayToInt(data, index, 4);

	    if (state == 0) {
		NumberUtil.subArray(data, GlobalUtil.sessionId, 2);

		if (model.state == 0) {
		    Vector<NewsCategoryChildren> tVector = new Vector<NewsCategoryChildren>();
		    index += 4;

		    // The count comes from the packet; the loop stops at the first record that does not
		    // fit, so the list may be shorter than resNum.
		    int resNum = NumberUtil.byteArrayToInt(data, index, 2);

		    index += 2;

		    for (int i = 0; i < resNum; i++) {
			// 6 bytes cover the id and the name length. The name is checked separately, so a
			// negative or oversized length ends parsing.
			if (!hasBytes(data, index, 6))
			    break;

			NewsCategoryChildren child = new NewsCategoryChildren();

			child.categoryId = NumberUtil.byteArrayToInt(data, index, 4);
			index += 4;

			int stringLength = NumberUtil.byteArrayToInt(data, index, 2);

			index += 2;
			if (!hasBytes(data, index, stringLength))
			    break;
			child.categoryName = NumberUtil.byteToString(data, index, stringLength, "UTF-8");
			index += stringLength;

			tVector.add(child);
		    }

		    Vector<NewsCategoryChildren> cVector = tempModel.subList;

		    tempModel.subList = tVector;
		    tempModel.state = 1;

		    cVector.removeAllElements();

		    if (!GlobalUtil.modelLock) {
			model = tempModel;
		    }
		}
	    }
	}
    }

    private void searchNewsList(byte[] data) {
	if (model instanceof NewsList) {
	    NewsList tempModel = (NewsList) model;
	    int index = 47;
	    int state = NumberUtil.byteArrayToInt(data, index, 4);

	    if (state == 0) {
		NumberUtil.subArray(data, GlobalUtil.sessionId, 2);

		if (model.state == 0) {
		    Vector<NewsListChildren> tVector = new Vector<NewsListChildren>();
		    index += 4;
		    tempModel.totalRecords = NumberUtil.byteArrayToInt(data, index, 4);
		    index += 4;
		    tempModel.resFromPos = NumberUtil.byteArrayToInt(data, index, 4);
		    index += 4;
		    tempModel.resNum = NumberUtil.byteArrayToInt(data, index, 2);
		    index += 2;

		    for (int i = 0; i < tempModel.resNum; i++) {
			// 12 bytes cover the id, date, time and source length; the source and title lengths
			// are checked on their own, and any truncated record is dropped.
			if (!hasBytes(data, index, 12))
			    break;

			NewsListChildren child = new NewsListChildren();

			child.newsId = NumberUtil.byteArrayToInt(data, index, 4);
			index += 4;
			child.issueDate = NumberUtil.byteArrayToInt(data, index, 4);

			// The month and day are taken from the last four decimal digits of issueDate, so a
			// value ending 0507 gives "05-07". Padding keeps both parts two digits.
			int rem = child.issueDate % 10000;
			String month = String.valueOf(rem / 100);

			if (month.length() < 2)
			    month = "0" + month;

			String day = String.valueOf(rem % 100);

			if (day.length() < 2)
			    day = "0" + day;

			child.issueDateStr = month + "-" + day;
			index += 4;

			// The 2-byte time is HHMM as a decimal, so 930 becomes "09:30".
			int shi = NumberUtil.byteArrayToInt(data, index, 2);

			rem = shi;

			String hour = String.valueOf(rem / 100);

			if (hour.length() < 2)
			    hour = "0" + hour;

			String minute = String.valueOf(rem % 100);

			if (minute.length() < 2)
			    minute = "0" + minute;

			child.issueTimeStr = hour + ":" + minute;
			index += 2;

			int stringLength = NumberUtil.byteArrayToInt(data, index, 2);

			index += 2;
			if (!hasBytes(data, index, stringLength))
			    break;
			child.source = NumberUtil.byteToString(data, index, stringLength, "UTF-8");
			index += stringLength;

			if (!hasBytes(data, index, 2))
			    break;
			stringLength = NumberUtil.byteArrayToInt(data, index, 2);
			index += 2;
			if (!hasBytes(data, index, stringLength))
			    break;
			child.title = NumberUtil.byteToString(data, index, stringLength, "UTF-8");
			index += stringLength;

			tVector.add(child);
		    }

		    Vector<NewsListChildren> cVector = tempModel.subList;

		    tempModel.subList = tVector;
		    tempModel.state = 1;

		    cVector.removeAllElements();

		    if (!GlobalUtil.modelLock) {
			model = tempModel;
		    }
		}
	    }
	}
    }

    private void searchStockNews(byte[] data) {
	if (model instanceof NewsMine) {
	    NewsMine tempModel = (NewsMine) model;
	    // Same layout as searchNewsList, except the state sits at offset 55.
	    int index = 55;
	    int state = NumberUtil.byteArrayToInt(data, index, 4);

	    if (state == 0) {
		NumberUtil.subArray(data, GlobalUtil.sessionId, 2);

		if (model.state == 0) {
		    Vector<NewsListChildren> tVector = new Vector<NewsListChildren>();
		    index += 4;
		    tempModel.totalRecords = NumberUtil.byteArrayToInt(data, index, 4);
		    index += 4;
		    tempModel.resFromPos = NumberUtil.byteArrayToInt(data, index, 4);
		    index += 4;
		    tempModel.resNum = NumberUtil.byteArrayToInt(data, index, 2);
		    index += 2;

		    for (int i = 0; i < tempModel.resNum; i++) {
			if (!hasBytes(data, index, 12))
			    break;

			NewsListChildren child = new NewsListChildren();

			child.newsId = NumberUtil.byteArrayToInt(data, index, 4);
			index += 4;
			child.issueDate = NumberUtil.byteArrayToInt(data, index, 4);

			int rem = child.issueDate % 10000;
			String month = String.valueOf(rem / 100);

			if (month.length() < 2)
			    month = "0" + month;

			String day = String.valueOf(rem % 100);

			if (day.length() < 2)
			    day = "0" + day;

			child.issueDateStr = month + "-" + day;
			index += 4;

			int shi = NumberUtil.byteArrayToInt(data, index, 2);

			rem = shi;

			String hour = String.valueOf(rem / 100);

			if (hour.length() < 2)
			    hour = "0" + hour;

			String minute = String.valueOf(rem % 100);

			if (minute.length() < 2)
			    minute = "0" + minute;

			child.issueTimeStr = hour + ":" + minute;
			index += 2;

			int stringLength = NumberUtil.byteArrayToInt(data, index, 2);

			index += 2;
			if (!hasBytes(data, index, stringLength))
			    break;
			child.source = NumberUtil.byteToString(data, index, stringLength, "UTF-8");
			index += stringLength;

			if (!hasBytes(data, index, 2))
			    break;
			stringLength = NumberUtil.byteArrayToInt(data, index, 2);
			index += 2;
			if (!hasBytes(data, index, stringLength))
			    break;
			child.title = NumberUtil.byteToString(data, index, stringLength, "UTF-8");
			index += stringLength;

			tVector.add(child);
		    }

		    Vector<NewsListChildren> cVector = tempModel.subList;

		    tempModel.subList = tVector;
		    tempModel.state = 1;

		    cVector.removeAllElements();

		    if (!GlobalUtil.modelLock) {
			model = tempModel;
		    }
		}
	    }
	}
    }

    public void searchNewsDetail(byte[] data) {
	if (model instanceof NewsDetail) {
	    NewsDetail tempModel = (NewsDetail) model;
	    int index = 45;
	    int state = NumberUtil.byteArrayToInt(data, index, 4);

	    if (state == 0) {
		NumberUtil.subArray(data, GlobalUtil.sessionId, 2);

		if (model.state == 0) {
		    index += 4;

		    int stringLength = NumberUtil.byteArrayToInt(data, index, 4);

		    index += 4;
		    // A length past the end of the packet, or a negative one, is clamped to the bytes that
		    // remain, so a truncated text is kept rather than dropped.
		    if (!hasBytes(data, index, stringLength))
			stringLength = Math.max(0, data.length - index);
		    tempModel.text = NumberUtil.byteToString(data, index, stringLength, "UTF-8");
		    tempModel.state = 1;

		    if (!GlobalUtil.modelLock) {
			model = tempModel;
		    }
		}
	    }
	}
    }

    private void searchStockSection(byte[] data) {
	if (model instanceof StockSection) {
	    StockSection tempModel = (StockSection) model;
	    int index = 48;
	    int state = NumberUtil.byteArrayToInt(data, index, 4);

	    if (state == 0) {
		NumberUtil.subArray(data, GlobalUtil.sessionId, 2);

		if (model.state == 0) {
		    Vector<StockSectionChildren> tVector = new Vector<StockSectionChildren>();
		    index += 4;

		    int resSectionNum = NumberUtil.byteArrayToInt(data, index, 2);

		    index += 2;

		    for (int i = 0; i < resSectionNum; i++) {
			if (!hasBytes(data, index, 2))
			    break;

			StockSectionChildren child = new StockSectionChildren();

			// sectionId is the position in the response, not an id read from the packet.
			child.sectionId = i;

			int stringLength = NumberUtil.byteArrayToInt(data, index, 2);

			index += 2;
			if (!hasBytes(data, index, stringLength))
			    break;
			child.sectionName = NumberUtil.byteToString(data, index, stringLength, "UTF-8");
			index += stringLength;

			tVector.add(child);
		    }

		    Vector<StockSectionChildren> cVector = tempModel.subList;

		    tempModel.subList = tVector;
		    tempModel.state = 1;

		    cVector.removeAllElements();

		    if (!GlobalUtil.modelLock) {
			model = tempModel;
		    }
		}
	    } else {
		// Copying a nonzero state ends the wait in run(), unlike most list parsers, which leave
		// the model pending on a failed response.
		model.state = state;
	    }
	}
    }

    public void searchSectionDetail(byte[] data) {
	if (model instanceof SectionDetail) {
	    SectionDetail tempModel = (SectionDetail) model;
	    int index = 50;
	    int state = NumberUtil.byteArrayToInt(data, index, 4);

	    if (state == 0) {
		NumberUtil.subArray(data, GlobalUtil.sessionId, 2);

		if (model.state == 0) {
		    index += 4;

		    int stringLength = NumberUtil.byteArrayToInt(data, index, 4);

		    index += 4;
		    // Same clamping as searchNewsDetail: a short packet keeps whatever text remains.
		    if (!hasBytes(data, index, stringLength))
			stringLength = Math.max(0, data.length - index);
		    tempModel.context = NumberUtil.byteToString(data, index, stringLength, "UTF-8");
		    tempModel.state = 1;

		    if (!GlobalUtil.modelLock) {
			model = tempModel;
		    }
		}
	    } else {
		model.state = state;
	    }
	}
    }

    private void searchStockInfo(byte[] data) {
	int state = NumberUtil.byteArrayToInt(data, 50, 4);

	if (model != null) {
	    if (model instanceof StockInfo) {
		if (model.state == 0) {
		    if (state == 0) {
			NumberUtil.subArray(data, GlobalUtil.sessionId, 2);
			// Fixed layout from offset 54: a 32-byte name, a 10-byte currency code, two 1-byte
			// fields, a 4-byte lot size and three floats.
			int index = 54;

			StockInfo tempModel = (StockInfo) model;

			tempModel.name = NumberUtil.byteToString(data, index, 32, "UTF-8");
			index += 32;
			tempModel.currencyCode = NumberUtil.byteToString(data, index, 10, "UTF-8");
			index += 10;
			tempModel.accuracy = NumberUtil.byteArrayToInt(data, index, 1);
			index += 1;
			tempModel.itemType = NumberUtil.byteArrayToInt(data, index, 1);
			NumberUtil.byteToString(data, index, 1, "UTF-8");
			index += 1;
			tempModel.lotSize = NumberUtil.byteArrayToInt(data, index, 4);
			index += 4;
			tempModel.nominalPrice = NumberUtil.byteToFloat(data, index);
			index += 4;
			tempModel.buyPrice = NumberUtil.byteToFloat(data, index);
			index += 4;
			tempModel.sellPrice = NumberUtil.byteToFloat(data, index);
			index += 4;
			tempModel.state = 1;
			tempModel.resProtocal = 15030;

			if (!GlobalUtil.modelLock) {
			    model = tempModel;
			}
		    } else
			model.state = state;
		}
	    }
	}
    }

    private static boolean hasBytes(byte[] data, int index, int count) {
	// Written as index <= data.length - count so that index + count cannot overflow; a negative
	// count or index fails.
	return count >= 0 && index >= 0 && index <= data.length - count;
    }

    private void searchStockInfoClose(byte[] data) {
	// Reads the float at offset 54 without checking the state or whether a model is waiting.
	GlobalUtil.preClose = NumberUtil.byteToFloat(data, 54);
    }

    @Override
    public void run() {
	timer = 0;

	try {
	    // Each pass sleeps 20 ms but adds 2, so the 30000 cap is 15000 passes, about 300 seconds.
	    // The wait ends early once a parser sets model.state to any nonzero value, or when model
	    // is null.
	    while (model != null && model.state == 0 && timer < 30000) {
		Thread.sleep(20);
		timer += 2;
	    }

	    // Message 0 is sent the same way for filled, failed and timed-out models, so the receiver
	    // has to inspect model.state itself. An interrupt lands in the catch and sends nothing.
	    if (handler != null) {
		handler.sendEmptyMessage(0);
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

}
