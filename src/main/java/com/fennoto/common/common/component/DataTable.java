/*
 * Shows a grid as two side-by-side tables inside one vertical ScrollView: columns listed in
 * baseColIndexArray stay fixed on the left, and the rest scroll sideways together with their own
 * header. Data arrives through setData or XML attributes. On the first layout, initUI fits rows
 * and column widths to the measured size, splits the columns in parseData, and builds the header
 * and body TableRows through uiHandler. Row updates, selection and cell styling find rows with
 * findViewById using the zero-based row index, which both tables use as the row id. Touch
 * listeners and two polling threads keep the two horizontal scroll positions in step and report
 * when vertical scrolling stops.
 */
package com.fennoto.common.common.component;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.fennoto.common.market.service.GlobalUtil;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class DataTable extends LinearLayout {
	public static final String LOG_TAG = DataTable.class.getSimpleName();
	/**
	 * Message codes handled by uiHandler. initUI(true) sends the four init codes in
	 * header-then-body order, and the handler runs them in that order on its looper.
	 */
	private static final int MSG_INIT_FIRST_TABLE_HEADER = 1;
	private static final int MSG_INIT_SECOND_TABLE_HEADER = 2;
	private static final int MSG_INIT_FIRST_TABLE = 3;
	private static final int MSG_INIT_SECOND_TABLE = 4;
	private static final int MSG_SYNCHRONIZE_HSCROLLVIEWS = 5;
	private static final int MSG_UPDATE_SINGLE_ROW_DATA = 6;
	private static final int MSG_UPDATE_MULTI_ROWS_DATA = 7;

	/**
	 * Captured at field initialisation so the constructor can resolve attributes, layouts, ids and
	 * drawables by name through GlobalUtil.getResourcesID.
	 */
	private Resources res = getResources();

	private TableLayout table_header1; // 第1个表格的头
	private TableLayout table_header2; // 第2个表格的头

	private TableLayout table1; // 第1个表格
	private TableLayout table2; // 第2个表格

	private HorizontalScrollView h_scrollView; // 第2个表格的水平滚动视图
	private HorizontalScrollView header_hscrollView; // 头部的水平滚动视图
	private ScrollView v_scrollView; // 垂直滚动视图

	/**
	 * Top and bottom padding of header and data cells: a quarter (compact) or half of the font
	 * height, set by setHeaderFontSize and setDataFontSize.
	 */
	private int headerCellVerticalPadding;
	private int dataCellVerticalPadding;
	/** 头部文字颜色 */
	private int headerFgColor = -1;
	/** 是否支持根据单元格的自定义颜色，显示文本内容 */
	private boolean paintBgColorBaseOnCell = false;
	/** 是否支持根据单元格的自定义字色或背景色，显示文本内容 */
	private Map<Cell, CellStyle> cellStyleMap;
	/** 首次加载数据后，是否自动选择第一行 */
	private boolean isAutoSelectedFirstRow = false;
	/** 是否紧凑显示每一行：缩小上下间距 */
	private boolean isRowCompact = false;
	/** 是否显示行分割线 */
	private boolean showRowSeparator = false;
	/** 选中的行ID */
	private int selectedRowId = -1;
	private OnRowClickListener onRowClickListener;
	private OnCellClickListener onCellClickListener;
	private OnVScrollSlideListener vScrollSlideListener;
	private OnFirstLayoutListener onFirstLayoutListener;
	/**
	 * Background thread that polls the vertical scroll position; a new one is started only when
	 * none is alive, so at most one runs per listener.
	 */
	private VScrollChecher vScrollChecher;
	/**
	 * Background thread that keeps the two horizontal scroll views aligned after a touch-up; it is
	 * renewed while alive and replaced once it has finished.
	 */
	private ScrollPointChecker scrollPointChecker;

	/**
	 * Full column set in display order: headerTitles, colWidthArray (pixel widths) and
	 * cellValues[row][col] are indexed by the same column position, and baseColIndexArray holds
	 * positions into headerTitles.
	 */
	private CharSequence[] headerTitles;
	private int[] colWidthArray;
	private int[] baseColIndexArray;
	private CharSequence[][] cellValues;
	/** 各列单元格可点击的属性值 */
	private List<Cell> clickableCells;

	/**
	 * Split copies produced by parseData on each initUI: "first" arrays hold the fixed columns and
	 * "second" arrays the scrolling ones, both in headerTitles order.
	 */
	private CharSequence[] firstHeaderTitles;
	private CharSequence[] secondHeaderTitles;
	private CharSequence[][] firstCellValues;
	private CharSequence[][] secondCellValues;
	private int[] firstTableCellWidthArray;
	private int[] secondTableCellWidthArray;

	/**
	 * Pixel heights of one header cell and one data cell: padding on both sides plus the font
	 * height.
	 */
	private int headerCellHeight;
	private int dataCellHeight;
	/**
	 * One-pixel gaps. cellBottomMargin separates rows when showRowSeparator is set, and
	 * headerRightMargin separates header cells; data cells are widened by headerRightMargin so
	 * they line up with the header.
	 */
	private int cellBottomMargin = 1;
	private int headerRightMargin = 1;

	/**
	 * Zero means unset; the constructor then falls back to the "titlebackground" drawable.
	 */
	private int headerBgResouceId;
	/**
	 * Sizes in pixels; zero or less means the platform TextView default, recorded in
	 * defaultFontSize, is used instead.
	 */
	private float headerFontSize;
	private float dataFontSize;
	private float defaultFontSize;
	/**
	 * Row backgrounds: selected rows get selectedRowBgColor, and unselected rows alternate by row
	 * id (see getUnSelectedBgColor).
	 */
	private int selectedRowBgColor = Color.parseColor("#107def");
	private int unselectedOddRowBgColor = Color.parseColor("#101010");
	private int unselectedEvenRowBgColor = Color.parseColor("#101418");

	/**
	 * Vertical scroll offset captured at the last row touch-down; VScrollChecher reports the
	 * visible rows at this offset as the "last" position.
	 */
	private int beginScrollY;

	/** 所有数据行的个数 */
	private int totalDataRows;
	/** 根据总显示视图的高度，总数据量，计算出的实际占有的行数 */
	private int totalRows;
	/** 第一个表格数据的对齐方式 */
	private int firstTableDataGravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
	/** 第二个表格数据的对齐方式 */
	private int secondTableDataGravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;

	/**
	 * Optional per-row text colours for each table, used only when the array length equals
	 * totalDataRows; otherwise rows fall back to -1 (opaque white).
	 */
	private int[] firstTableRowColorArray;
	private int[] secondTableRowColorArray;
	/**
	 * Optional per-cell text colours, indexed [dataRow][column over all headerTitles]; used only
	 * when paintBgColorBaseOnCell is set and the shape matches.
	 */
	private int[][] cellColorArray;

	/**
	 * Handler bound to the looper of the thread that constructs the view. Every view change
	 * requested through messages runs here, and any exception is logged rather than propagated, so
	 * a bad message leaves the table as it was.
	 */
	private Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				switch (msg.what) {
				case MSG_INIT_FIRST_TABLE_HEADER: {
					initFirstTableHeader();
					break;
				}

				case MSG_INIT_SECOND_TABLE_HEADER: {
					initSecondTableHeader();
					break;
				}

				case MSG_INIT_FIRST_TABLE: {
					initFirstTable();
					break;
				}

				case MSG_INIT_SECOND_TABLE: {
					initSecondTable();
					break;
				}

				case MSG_SYNCHRONIZE_HSCROLLVIEWS: {
					// msg.obj is the scroll view the user last dragged; its x offset is copied to
					// the other one.
					HorizontalScrollView scrollView = (HorizontalScrollView) msg.obj;
					synchronizeHScrollViews(scrollView);
					break;
				}

				case MSG_UPDATE_SINGLE_ROW_DATA: {
					// msg.obj is a two-element array [first-table row, second-table row]; either
					// entry may be null, and the matching table is then skipped.
					TableRow[] wholeTableRow = (TableRow[]) msg.obj;
					Bundle bundle = msg.getData();
					RowData rowData = (RowData) bundle
							.getSerializable("rowData");
					int[] noNeedToUpdateCols = bundle
							.getIntArray("noNeedToUpdateCols");
					// The overload is chosen by the bundle: a present noNeedToUpdateCols array
					// selects the column-filter variant; otherwise the isNeedUpdateBaseCell flag
					// is read, and it defaults to false when absent.
					if (noNeedToUpdateCols == null) {
						boolean isNeedUpdateBaseCell = bundle
								.getBoolean("isNeedUpdateBaseCell");
						updateRowData(wholeTableRow[0], wholeTableRow[1],
								rowData, isNeedUpdateBaseCell);
					} else {
						updateRowData(wholeTableRow[0], wholeTableRow[1],
								rowData, noNeedToUpdateCols);
					}

					break;
				}

				case MSG_UPDATE_MULTI_ROWS_DATA: {
					Bundle bundle = msg.getData();
					@SuppressWarnings("unchecked")
					Map<RowData, TableRow[]> datasAndMappingRows = (Map<RowData, TableRow[]>) msg.obj;

					int[] noNeedToUpdateCols = bundle
							.getIntArray("noNeedToUpdateCols");
					if (noNeedToUpdateCols == null) {
						boolean isNeedUpdateBaseCell = bundle
								.getBoolean("isNeedUpdateBaseCell");
						for (RowData rowData : datasAndMappingRows.keySet()) {
							TableRow[] wholeTableRow = datasAndMappingRows
									.get(rowData);
							updateRowData(wholeTableRow[0], wholeTableRow[1],
									rowData, isNeedUpdateBaseCell);
						}
					} else {
						for (RowData rowData : datasAndMappingRows.keySet()) {
							TableRow[] wholeTableRow = datasAndMappingRows
									.get(rowData);
							updateRowData(wholeTableRow[0], wholeTableRow[1],
									rowData, noNeedToUpdateCols);
						}
					}
					break;
				}

				default:
					break;
				}
			} catch (Exception e) {
				Log.e(LOG_TAG,
						"handleMessage() msg.what=" + msg.what + " "
								+ e.toString());
				e.printStackTrace();
			}
		}
	};

	public DataTable(Context context) {
		this(context, null);
	}

	/**
	 * Reads up to fifteen optional XML attributes, inflates the "data_table" layout into this
	 * view, looks up its seven tables and scroll views by id, derives cell heights from the font
	 * sizes, and attaches the scroll touch listeners. Any failure is logged, which leaves later
	 * fields null.
	 */
	public DataTable(Context context, AttributeSet attrs) {
		super(context, attrs);
		try {
			if (attrs != null) {
				int attrRescourceId;
				// Attribute ids resolved by name at run time, in an order that the attr_index_*
				// counters below must mirror exactly.
				int[] attr_resIds = new int[15];
				// common
				attr_resIds[0] = GlobalUtil.getResourcesID(res,
						"isAutoSelectedFirstRow", "attr");
				attr_resIds[1] = GlobalUtil.getResourcesID(res,
						"showRowSeparator", "attr");
				attr_resIds[2] = GlobalUtil
						.getResourcesID(res, "isRowCompact", "attr");
				// data
				attr_resIds[3] = GlobalUtil
						.getResourcesID(res, "headerTitles", "attr");
				attr_resIds[4] = GlobalUtil
						.getResourcesID(res, "colWidthArray", "attr");
				attr_resIds[5] = GlobalUtil.getResourcesID(res,
						"baseColIndexArray", "attr");
				// style
				attr_resIds[6] = GlobalUtil
						.getResourcesID(res, "headerFgColor", "attr");
				attr_resIds[7] = GlobalUtil.getResourcesID(res,
						"headerFontSize", "attr");
				attr_resIds[8] = GlobalUtil.getResourcesID(res, "dataFontSize",
						"attr");
				attr_resIds[9] = GlobalUtil.getResourcesID(res,
						"headerBackgroud", "attr");
				attr_resIds[10] = GlobalUtil.getResourcesID(res,
						"selectedRowBgColor", "attr");
				attr_resIds[11] = GlobalUtil.getResourcesID(res,
						"unselectedOddRowBgColor", "attr");
				attr_resIds[12] = GlobalUtil.getResourcesID(res,
						"unselectedEvenRowBgColor", "attr");
				attr_resIds[13] = GlobalUtil.getResourcesID(res,
						"firstTableDataGravity", "attr");
				attr_resIds[14] = GlobalUtil.getResourcesID(res,
						"secondTableDataGravity", "attr");

				// Each counter is the position of its attribute in attr_resIds; reordering either
				// list without the other would route values to the wrong fields.
				int attr_index = 0;
				int attr_index_isAutoSelectedFirstRow = attr_index++;
				int attr_index_showRowSeparator = attr_index++;
				int attr_index_isRowCompact = attr_index++;

				int attr_index_headerTitles = attr_index++;
				int attr_index_colWidthArray = attr_index++;
				int attr_index_baseColIndexArray = attr_index++;
				int attr_index_headerFgColor = attr_index++;
				int attr_index_headerFontSize = attr_index++;
				int attr_index_dataFontSize = attr_index++;
				int attr_index_headerBackgroud = attr_index++;
				int attr_index_selectedRowBgColor = attr_index++;
				int attr_index_unselectedOddRowBgColor = attr_index++;
				int attr_index_unselectedEvenRowBgColor = attr_index++;
				int attr_index_firstTableDataGravity = attr_index++;
				int attr_index_secondTableDataGravity = attr_index++;

				TypedArray typedArray = context.obtainStyledAttributes(attrs,
						attr_resIds);
				// getIndexCount and getIndex enumerate only the attributes that are actually set,
				// and getIndex returns the position within attr_resIds.
				for (int i = 0; i < typedArray.getIndexCount(); i++) {
					attrRescourceId = typedArray.getIndex(i);
					// -1 when the value is not a resource reference; the colour and dimension
					// branches then read the inline value instead of looking up the resource.
					int resouceId = typedArray.getResourceId(attrRescourceId, -1);
					if (attrRescourceId == attr_index_showRowSeparator) {
						showRowSeparator = typedArray.getBoolean(
								attr_index_showRowSeparator, showRowSeparator);
					} else if (attrRescourceId == attr_index_isAutoSelectedFirstRow) {
						isAutoSelectedFirstRow = typedArray.getBoolean(
								attr_index_isAutoSelectedFirstRow,
								isAutoSelectedFirstRow);
					} else if (attrRescourceId == attr_index_isRowCompact) {
						isRowCompact = typedArray.getBoolean(
								attr_index_isRowCompact, isRowCompact);
					} else if (attrRescourceId == attr_index_headerTitles) {
						// The array attributes are read only as resource references, through the
						// resolved id.
						headerTitles = typedArray.getResources()
								.getTextArray(resouceId);
					} else if (attrRescourceId == attr_index_colWidthArray) {
						colWidthArray = typedArray.getResources().getIntArray(
								resouceId);
					} else if (attrRescourceId == attr_index_baseColIndexArray) {
						baseColIndexArray = typedArray.getResources()
								.getIntArray(resouceId);
					} else if (attrRescourceId == attr_index_headerFgColor) {
						if (resouceId != -1) {
							headerFgColor = typedArray.getResources().getColor(
									resouceId);
						} else {
							headerFgColor = typedArray.getColor(
									attr_index_headerFgColor, headerFgColor);
						}
					} else if (attrRescourceId == attr_index_selectedRowBgColor) {
						if (resouceId != -1) {
							selectedRowBgColor = typedArray.getResources()
									.getColor(resouceId);
						} else {
							selectedRowBgColor = typedArray.getColor(
									attr_index_selectedRowBgColor,
									selectedRowBgColor);
						}
					} else if (attrRescourceId == attr_index_unselectedOddRowBgColor) {
						if (resouceId != -1) {
							unselectedOddRowBgColor = typedArray.getResources()
									.getColor(resouceId);
						} else {
							unselectedOddRowBgColor = typedArray.getColor(
									attr_index_unselectedOddRowBgColor,
									unselectedOddRowBgColor);
						}
					} else if (attrRescourceId == attr_index_unselectedEvenRowBgColor) {
						if (resouceId != -1) {
							unselectedEvenRowBgColor = typedArray
									.getResources().getColor(resouceId);
						} else {
							unselectedEvenRowBgColor = typedArray
									.getColor(attr_index_unselectedEvenRowBgColor,
											unselectedEvenRowBgColor);
						}
					} else if (attrRescourceId == attr_index_firstTableDataGravity) {
						firstTableDataGravity = typedArray.getInt(
								attr_index_firstTableDataGravity,
								firstTableDataGravity);
					} else if (attrRescourceId == attr_index_secondTableDataGravity) {
						secondTableDataGravity = typedArray.getInt(
								attr_index_secondTableDataGravity,
								secondTableDataGravity);
					} else if (attrRescourceId == attr_index_headerFontSize) {
						if (resouceId != -1) {
							headerFontSize = typedArray.getResources()
									.getDimension(resouceId);
						} else {
							headerFontSize = typedArray.getDimension(
									attr_index_headerFontSize, headerFontSize);
						}

					} else if (attrRescourceId == attr_index_dataFontSize) {
						if (resouceId != -1) {
							dataFontSize = typedArray.getResources()
									.getDimension(resouceId);
						} else {
							dataFontSize = typedArray.getDimension(
									attr_index_dataFontSize, dataFontSize);
						}
					} else if (attrRescourceId == attr_index_headerBackgroud) {
						headerBgResouceId = resouceId;
					}
				}
				typedArray.recycle();
			}

			// No headerBackgroud attribute given (or it resolved to 0), so the default title
			// background is used.
			if (headerBgResouceId == 0) {
				headerBgResouceId = GlobalUtil.getResourcesID(res,
						"titlebackground", "drawable");
			}

			LayoutInflater
					.from(context)
					.inflate(GlobalUtil.getResourcesID(res, "data_table",
							"layout"), this, true);
			table1 = (TableLayout) findViewById(GlobalUtil
					.getResourcesID(res, "table1", "id"));
			table2 = (TableLayout) findViewById(GlobalUtil
					.getResourcesID(res, "table2", "id"));
			h_scrollView = (HorizontalScrollView) findViewById(GlobalUtil
					.getResourcesID(res, "h_scrollview", "id"));
			v_scrollView = (ScrollView) findViewById(GlobalUtil
					.getResourcesID(res, "v_scrollview", "id"));
			header_hscrollView = (HorizontalScrollView) findViewById(GlobalUtil
					.getResourcesID(res, "header_hscrollview", "id"));
			table_header1 = (TableLayout) findViewById(GlobalUtil
					.getResourcesID(res, "table_header1", "id"));
			table_header2 = (TableLayout) findViewById(GlobalUtil
					.getResourcesID(res, "table_header2", "id"));

			// The default text size of a fresh TextView becomes the fallback returned by the
			// font-size getters.
			TextView tv_default = new TextView(context);
			defaultFontSize = tv_default.getTextSize();
			// Called even when no size was set, so that cell heights exist from the default font;
			// isRowCompact has already been read from the attributes, so compact padding applies
			// here.
			setHeaderFontSize(headerFontSize);
			setDataFontSize(dataFontSize);

			// Each horizontal scroll view gets its own listener, so the one being dragged is
			// recorded as the source for alignment.
			h_scrollView.setOnTouchListener(new HScrollOnTouchListener(
					h_scrollView));
			header_hscrollView
					.setOnTouchListener(new HScrollOnTouchListener(
							header_hscrollView));
			v_scrollView.setOnTouchListener(new VScrollOnTouchListener());
		} catch (Exception e) {
			Log.e(LOG_TAG, "DataTable(Context, AttributeSet)" + e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Measures the line height for a pixel font size as ceil(descent - top) from the font metrics.
	 * For example, top = -18.5 and descent = 4.9 give 23.4, rounded up to 24.
	 */
	private int getFontHeight(float fontSize) {
		TextView tv = new TextView(getContext());
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		Paint paint = tv.getPaint();
		FontMetrics fm = paint.getFontMetrics();
		return (int) Math.ceil(fm.descent - fm.top);
	}

	/**
	 * Stores the references only; nothing is rebuilt until initUI runs. adaptFillParentLayoutWidth
	 * later widens colWidthArray in place, so the caller's array changes too.
	 */
	public void setData(CharSequence[] headerTitles, int[] colWidthArray,
			int[] baseColIndexArray, CharSequence[][] cellValues) {
		// keep same the size from these arrays!!
		this.headerTitles = headerTitles;
		this.colWidthArray = colWidthArray;
		this.baseColIndexArray = baseColIndexArray;
		this.cellValues = cellValues;
	}

	public void setData(CharSequence[] headerTitles, int[] colWidthArray,
			int[] baseColIndexArray) {
		setData(headerTitles, colWidthArray, baseColIndexArray, null);
	}

	public int[] getColWidthArray() {
		return colWidthArray;
	}

	public CharSequence[] getHeaderTitles() {
		return headerTitles;
	}

	public CharSequence[][] getCellValues() {
		return cellValues;
	}

	public int[] getBaseColIndexArray() {
		return baseColIndexArray;
	}

	public void setHeaderTitles(CharSequence[] headerTitles) {
		this.headerTitles = headerTitles;
	}

	public void setColWidthArray(int[] colWidthArray) {
		this.colWidthArray = colWidthArray;
	}

	public void setBaseColIndexArray(int[] baseColIndexArray) {
		this.baseColIndexArray = baseColIndexArray;
	}

	public void setCellValues(CharSequence[][] cellValues) {
		this.cellValues = cellValues;
	}

	public boolean isShowRowSeparator() {
		return showRowSeparator;
	}

	public void setShowRowSeparator(boolean showRowSeparator) {
		this.showRowSeparator = showRowSeparator;
	}

	public boolean isAutoSelectedFirstRow() {
		return isAutoSelectedFirstRow;
	}

	public void setAutoSelectedFirstRow(boolean isAutoSelectedFirstRow) {
		this.isAutoSelectedFirstRow = isAutoSelectedFirstRow;
	}

	public boolean isRowCompact() {
		return isRowCompact;
	}

	public void setRowCompact(boolean isRowCompact) {
		this.isRowCompact = isRowCompact;
	}

	/**
	 * Returns the explicit header size, or the platform default when none was set.
	 */
	public float getHeaderFontSize() {
		return headerFontSize <= 0.0f ? defaultFontSize : headerFontSize;
	}

	/**
	 * Recomputes padding and header height from the font height. For example, a 20 px line gives
	 * padding 10 and height 40, or padding 5 and height 30 when compact. A size of zero or less
	 * leaves headerFontSize unchanged and measures the default font instead. Existing header rows
	 * change only on the next initUI.
	 */
	public void setHeaderFontSize(float headerFontSize) {
		if (headerFontSize > 0.0f) {
			this.headerFontSize = headerFontSize;
			int headerFontHeight = getFontHeight(headerFontSize);
			if (isRowCompact) {
				headerCellVerticalPadding = headerFontHeight >> 2;
			} else {
				headerCellVerticalPadding = headerFontHeight >> 1;
			}
			headerCellHeight = headerCellVerticalPadding * 2 + headerFontHeight;
		} else {
			TextView tv_default = new TextView(getContext());
			Paint paint = tv_default.getPaint();
			FontMetrics fm = paint.getFontMetrics();
			int defaultFontHeight = (int) Math.ceil(fm.descent - fm.top);
			if (isRowCompact) {
				headerCellVerticalPadding = defaultFontHeight >> 2;
			} else {
				headerCellVerticalPadding = defaultFontHeight >> 1;
			}
			headerCellHeight = headerCellVerticalPadding * 2
					+ defaultFontHeight;
		}
	}

	public float getDataFontSize() {
		return dataFontSize <= 0.0f ? defaultFontSize : dataFontSize;
	}

	/**
	 * Same derivation as setHeaderFontSize, for dataCellVerticalPadding and dataCellHeight;
	 * changing isRowCompact later has no effect until a size is set again.
	 */
	public void setDataFontSize(float dataFontSize) {
		if (dataFontSize > 0.0f) {
			this.dataFontSize = dataFontSize;
			int dataFontHeight = getFontHeight(this.dataFontSize);
			if (isRowCompact) {
				dataCellVerticalPadding = dataFontHeight >> 2;
			} else {
				dataCellVerticalPadding = dataFontHeight >> 1;
			}
			dataCellHeight = dataCellVerticalPadding * 2 + dataFontHeight;
		} else {
			TextView tv_default = new TextView(getContext());
			Paint paint = tv_default.getPaint();
			FontMetrics fm = paint.getFontMetrics();
			int defaultFontHeight = (int) Math.ceil(fm.descent - fm.top);
			if (isRowCompact) {
				dataCellVerticalPadding = defaultFontHeight >> 2;
			} else {
				dataCellVerticalPadding = defaultFontHeight >> 1;
			}
			dataCellHeight = dataCellVerticalPadding * 2 + defaultFontHeight;
		}
	}

	public int getHeaderBgResouceId() {
		return headerBgResouceId;
	}

	/**
	 * Applied to header cells the next time initUI builds the headers.
	 */
	public void setHeaderBgResouceId(int headerBgResouceId) {
		this.headerBgResouceId = headerBgResouceId;
	}

	public int getHeaderFgColor() {
		return headerFgColor;
	}

	public void setHeaderFgColor(int headerFgColor) {
		this.headerFgColor = headerFgColor;
	}

	public int getSelectedRowBgColor() {
		return selectedRowBgColor;
	}

	public void setSelectedRowBgColor(int rowSelectedColor) {
		this.selectedRowBgColor = rowSelectedColor;
	}

	public int getUnselectedOddRowBgColor() {
		return unselectedOddRowBgColor;
	}

	public void setUnselectedOddRowBgColor(int unselectedOddRowBgColor) {
		this.unselectedOddRowBgColor = unselectedOddRowBgColor;
	}

	public int getUnselectedEvenRowBgColor() {
		return unselectedEvenRowBgColor;
	}

	public void setUnselectedEvenRowBgColor(int unselectedEvenRowBgColor) {
		this.unselectedEvenRowBgColor = unselectedEvenRowBgColor;
	}

	public int getFirstTableDataGravity() {
		return firstTableDataGravity;
	}

	public void setFirstTableDataGravity(int firstTableDataGravity) {
		this.firstTableDataGravity = firstTableDataGravity;
	}

	public int getSecondTableDataGravity() {
		return secondTableDataGravity;
	}

	public void setSecondTableDataGravity(int secondTableDataGravity) {
		this.secondTableDataGravity = secondTableDataGravity;
	}

	public int[] getFirstTableRowColorArray() {
		return firstTableRowColorArray;
	}

	/**
	 * Per-row text colours for the fixed table; updateRowData also applies these colours to the
	 * scrolling table's cells.
	 */
	public void setFirstTableRowColorArray(int[] firstTableRowColorArray) {
		this.firstTableRowColorArray = firstTableRowColorArray;
	}

	public void setSecondTableRowColorArray(int[] secondTableRowColorArray) {
		this.secondTableRowColorArray = secondTableRowColorArray;
	}

	public int[] getSecondTableRowColorArray() {
		return secondTableRowColorArray;
	}

	public boolean isPaintBgColorBaseOnCell() {
		return paintBgColorBaseOnCell;
	}

	/**
	 * When true, the body tables take each cell's text colour from cellColorArray instead of the
	 * per-row arrays.
	 */
	public void setPaintBgColorBaseOnCell(boolean paintBgColorBaseOnCell) {
		this.paintBgColorBaseOnCell = paintBgColorBaseOnCell;
	}

	/**
	 * 
	 * @param cellColorArray
	 *            row array index begins the first data row
	 */
	public void setCellColorArray(int[][] cellColorArray) {
		this.cellColorArray = cellColorArray;
	}

	public int[][] getCellColorArray() {
		return cellColorArray;
	}

	/**
	 * -1 when no row is selected; otherwise the zero-based data row index, which is also the row's
	 * view id.
	 */
	public int getSelectedRowId() {
		return selectedRowId;
	}

	/**
	 * Rows actually built, including blank filler rows added when the view is taller than the
	 * data.
	 */
	public int getTotalRows() {
		return totalRows;
	}

	public int getTotalDataRows() {
		return totalDataRows;
	}

	/**
	 * Row pitch used in layout arithmetic: the data cell height plus the bottom gap when
	 * separators are shown.
	 */
	public int getRowHeight() {
		return showRowSeparator ? (dataCellHeight + cellBottomMargin)
				: dataCellHeight;
	}

	public int getDataCellHeight() {
		return dataCellHeight;
	}

	/**
	 * The header is always counted with its bottom gap, whether or not separators are shown.
	 */
	public int getHeaderHeight() {
		return headerCellHeight + cellBottomMargin;
	}

	public List<Cell> getClickableCells() {
		return clickableCells;
	}

	public void setClickableCells(List<Cell> clickableCells) {
		this.clickableCells = clickableCells;
	}

	public Map<Cell, CellStyle> getCellStyleMap() {
		return cellStyleMap;
	}

	public void setCellStyleMap(Map<Cell, CellStyle> cellStyleMap) {
		this.cellStyleMap = cellStyleMap;
	}

	public void setOnRowClickListener(OnRowClickListener listener) {
		this.onRowClickListener = listener;
	}

	public void setOnCellClickListener(OnCellClickListener listener) {
		this.onCellClickListener = listener;
	}

	/**
	 * Forwards to the listener if one is set; called from OnRowTouchListener on touch-up.
	 */
	private void onRowClick(int rowId) {
		if (this.onRowClickListener != null) {
			this.onRowClickListener.onRowClick(rowId);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * For a fill-parent height, pads the table with blank rows so it fills the measured height,
	 * rounding up. For example, height 500, header 30, row 40 and 5 data rows give surplus 500 -
	 * 230 = 270, which is 6 rows remainder 30, so 7 extra and totalRows = 12. Otherwise totalRows
	 * equals the data row count.
	 */
	private void adaptFillParentLayoutHeight() {
		ViewGroup.LayoutParams params = getLayoutParams();
		if (params.height == LayoutParams.FILL_PARENT) {
			int rowHeight = getRowHeight();
			int totalHeight = totalDataRows * rowHeight + getHeaderHeight();
			int surplusHeight = getMeasuredHeight() - totalHeight;
			if (surplusHeight > 0) {
				int extraBlankRows = surplusHeight / rowHeight;
				if (surplusHeight % rowHeight != 0) {
					extraBlankRows += 1;
				}
				totalRows = totalDataRows + extraBlankRows;
			} else {
				totalRows = totalDataRows;
			}
		} else {
			totalRows = totalDataRows;
		}
	}

	/**
	 * For a fill-parent width, spreads spare pixels over the columns, giving leftover pixels one
	 * each from the left. For example, widths [100,80,80] plus 3 gaps and 2 border pixels total
	 * 265; at width 300 the surplus 35 is 11 each remainder 2, giving [112,92,91]. A null
	 * colWidthArray becomes all zeros first, so every column gets an equal share.
	 */
	private void adaptFillParentLayoutWidth() {
		ViewGroup.LayoutParams params = getLayoutParams();
		if (params.width == LayoutParams.FILL_PARENT) {
			if (headerTitles == null) {
				throw new IllegalArgumentException(
						"header titles has not been indicated");
			}
			if (colWidthArray == null) {
				colWidthArray = new int[headerTitles.length];
			}
			int totalWidth = 0;
			for (int i = 0; i < colWidthArray.length; i++) {
				totalWidth += colWidthArray[i];
			}
			totalWidth += headerRightMargin * headerTitles.length + 2; // 边框增量
			int surplusWidth = getMeasuredWidth() - totalWidth;
			if (surplusWidth > 0) {
				int modulus = surplusWidth % headerTitles.length;
				int plus = surplusWidth / headerTitles.length;
				for (int i = 0; i < colWidthArray.length; i++) {
					colWidthArray[i] += plus;
					if (modulus > 0) {
						colWidthArray[i] += 1;
						modulus -= 1;
					}
				}
			}
		}
	}

	/**
	 * Set after the first layout so that initUI and the first-layout callback run only once; later
	 * data changes need an explicit initUI call.
	 */
	private boolean sizeChangedFlag = false;

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (sizeChangedFlag == false) {
			initUI(true);
			int info[] = calulateVisibleRow(0);
			if (onFirstLayoutListener != null) {
				onFirstLayoutListener.onFirstLayout(info[0], info[1], info[2]);
			}
			sizeChangedFlag = true;
		}
	}

	public void setOnFirstLayoutListener(
			OnFirstLayoutListener onFirstLayoutListener) {
		this.onFirstLayoutListener = onFirstLayoutListener;
	}

	/**
	 * Rebuilds both headers and both bodies from the current data: the row count, size adaptation
	 * and column split run synchronously. With true the builds are queued on uiHandler; with false
	 * they run immediately on the caller's thread, which must then be the UI thread. Null
	 * cellValues clears the selection and shows only blank rows.
	 */
	public void initUI(boolean isUIThreadExcute) {

		Log.d(LOG_TAG, "initUI(" + isUIThreadExcute + ")!! Width:"
				+ getMeasuredWidth() + " Height:" + getMeasuredHeight());
		try {
			if (cellValues != null) {
				totalDataRows = cellValues.length;
			} else {
				selectedRowId = -1;
				totalDataRows = 0;
			}
			adaptFillParentLayoutHeight();
			adaptFillParentLayoutWidth();
			parseData();
			if (isUIThreadExcute) {
				// 设置表格一的头
				uiHandler.sendEmptyMessage(MSG_INIT_FIRST_TABLE_HEADER);
				uiHandler.sendEmptyMessage(MSG_INIT_SECOND_TABLE_HEADER);
				uiHandler.sendEmptyMessage(MSG_INIT_FIRST_TABLE);
				uiHandler.sendEmptyMessage(MSG_INIT_SECOND_TABLE);
			} else {
				initFirstTableHeader();
				initSecondTableHeader();
				initFirstTable();
				initSecondTable();
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "initUI() " + e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Routes each column to the fixed or scrolling table, keeping headerTitles order within each.
	 * For example, headers [A,B,C,D] with baseColIndexArray [2,0] give first [A,C] and second
	 * [B,D]. Table sizes come from baseColIndexArray.length, so a duplicate or out-of-range index
	 * makes the counts disagree and an array index overflows; initUI logs that. colWidthArray and
	 * each cellValues row must be at least headerTitles.length long.
	 */
	private void parseData() throws Exception {
		if (headerTitles == null) {
			throw new IllegalArgumentException(
					"header titles has not been indicated");
		}
		int firstTableCols;
		int secondTableCols;
		if (baseColIndexArray == null || baseColIndexArray.length == 0) {
			firstTableCols = 0;
			secondTableCols = headerTitles.length;
		} else {
			secondTableCols = headerTitles.length - baseColIndexArray.length;
			firstTableCols = baseColIndexArray.length;
		}
		firstTableCellWidthArray = new int[firstTableCols];
		secondTableCellWidthArray = new int[secondTableCols];

		firstHeaderTitles = new CharSequence[firstTableCols];
		secondHeaderTitles = new CharSequence[secondTableCols];

		if (cellValues != null) {
			firstCellValues = new CharSequence[cellValues.length][firstTableCols];
			secondCellValues = new CharSequence[cellValues.length][secondTableCols];
		} else {
			firstCellValues = null;
			secondCellValues = null;
		}

		int firstIndex = 0;
		int secondIndex = 0;

		for (int i = 0; i < headerTitles.length; i++) {
			boolean isBaseIndex = false;
			if (baseColIndexArray != null) {
				for (int j = 0; j < baseColIndexArray.length; j++) {
					if (i == baseColIndexArray[j]) {
						isBaseIndex = true;
						break;
					}
				}
			}
			if (isBaseIndex) {
				firstTableCellWidthArray[firstIndex] = colWidthArray[i];
				firstHeaderTitles[firstIndex] = headerTitles[i];
				if (firstCellValues != null) {
					for (int row = 0; row < firstCellValues.length; row++) {
						firstCellValues[row][firstIndex] = cellValues[row][i];
					}
				}
				firstIndex += 1;
			} else {
				secondTableCellWidthArray[secondIndex] = colWidthArray[i];
				secondHeaderTitles[secondIndex] = headerTitles[i];
				if (secondCellValues != null) {
					for (int row = 0; row < secondCellValues.length; row++) {
						secondCellValues[row][secondIndex] = cellValues[row][i];
					}
				}
				secondIndex += 1;
			}
		}
	}

	/**
	 * Rebuilds the single header row of the fixed table; with no fixed columns it is left empty.
	 */
	private void initFirstTableHeader() {
		table_header1.removeAllViews();

		if (firstHeaderTitles == null || firstHeaderTitles.length < 1) {
			return;
		}
		TableRow.LayoutParams firstTableTitleParams = new TableRow.LayoutParams(
				TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
		if (showRowSeparator) {
			firstTableTitleParams.setMargins(0, 0, headerRightMargin,
					cellBottomMargin);
		} else {
			firstTableTitleParams.setMargins(0, 0, headerRightMargin, 0);
		}
		TableRow row = new TableRow(getContext());
		for (int i = 0; i < firstHeaderTitles.length; i++) {
			CharSequence title = firstHeaderTitles[i];
			TextView tv = new TextView(getContext());
			tv.setText(title);
			tv.setTextColor(headerFgColor);
			tv.setWidth(firstTableCellWidthArray[i]);
			tv.setPadding(0, headerCellVerticalPadding, 0,
					headerCellVerticalPadding);
			if (headerFontSize > 0.0f) {
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, headerFontSize);
			}
			tv.setHeight(headerCellHeight);
			tv.setGravity(firstTableDataGravity);
			tv.setBackgroundResource(headerBgResouceId);
			row.addView(tv, firstTableTitleParams);
		}
		table_header1.addView(row);
	}

	/**
	 * Same as initFirstTableHeader for the scrolling columns, except that cells wrap their content
	 * width and use secondTableDataGravity.
	 */
	private void initSecondTableHeader() {
		table_header2.removeAllViews();

		if (secondHeaderTitles == null || secondHeaderTitles.length < 1) {
			return;
		}
		TableRow.LayoutParams secondTableTitleParams = new TableRow.LayoutParams(
				TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
		if (showRowSeparator) {
			secondTableTitleParams.setMargins(0, 0, headerRightMargin,
					cellBottomMargin);
		} else {
			secondTableTitleParams.setMargins(0, 0, headerRightMargin, 0);
		}
		TableRow row = new TableRow(getContext());
		for (int i = 0; i < secondHeaderTitles.length; i++) {
			CharSequence title = secondHeaderTitles[i];
			TextView tv = new TextView(getContext());
			tv.setWidth(secondTableCellWidthArray[i]);
			tv.setText(title);
			tv.setTextColor(headerFgColor);
			tv.setPadding(0, headerCellVerticalPadding, 0,
					headerCellVerticalPadding);
			if (headerFontSize > 0.0f) {
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, headerFontSize);
			}
			tv.setHeight(headerCellHeight);
			tv.setBackgroundResource(headerBgResouceId);
			tv.setGravity(secondTableDataGravity);
			row.addView(tv, secondTableTitleParams);
		}
		table_header2.addView(row);
	}

	/**
	 * Rebuilds all totalRows body rows of the fixed table, filling the blank filler rows with a
	 * space. Rows are built even when there are no fixed columns (empty rows), so setSelectedRow
	 * can still find a row here by id.
	 */
	private void initFirstTable() {
		table1.removeAllViews();

		if (firstHeaderTitles == null || firstTableCellWidthArray == null) {
			return;
		}

		TableRow.LayoutParams tableParams = new TableRow.LayoutParams(
				TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
		if (showRowSeparator) {
			tableParams.setMargins(0, 0, 0, cellBottomMargin);
		} else {
			tableParams.setMargins(0, 0, 0, 0);
		}
		int cellHeight = getDataCellHeight();
		for (int j = 0; j < totalRows; j++) {
			TableRow row = new TableRow(getContext());
			// The view id equals the row index; both tables reuse the same ids, so every lookup is
			// scoped to table1 or table2.
			row.setId(j);
			// Auto-selection applies only when there is at least one data row, and sets
			// selectedRowId directly without calling onSelectedRowChanged.
			if (j == 0 && isAutoSelectedFirstRow) {
				if (firstCellValues != null && firstCellValues.length > 0) {
					selectedRowId = 0;
					row.setBackgroundColor(getSelectedRowBgColor());
				} else {
					row.setBackgroundColor(getUnSelectedBgColor(row.getId()));
				}
			} else {
				row.setBackgroundColor(getUnSelectedBgColor(row.getId()));
			}

			// Only data rows react to touches; filler rows cannot be selected or clicked.
			if (firstCellValues != null && j < firstCellValues.length) {
				row.setOnTouchListener(new OnRowTouchListener());
			}
			for (int i = 0; i < firstHeaderTitles.length; i++) {
				final TextView tv = new TextView(getContext());
				tv.setHeight(cellHeight);
				tv.setSingleLine(true);
				tv.setEllipsize(TextUtils.TruncateAt.END);
				// Adds headerRightMargin so each data column spans its header cell plus the gap to
				// the right of that cell.
				tv.setWidth(firstTableCellWidthArray[i] + headerRightMargin);
				tv.setPadding(0, dataCellVerticalPadding, 0,
						dataCellVerticalPadding);
				if (dataFontSize > 0.0f) {
					tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, dataFontSize);
				}
				tv.setGravity(firstTableDataGravity);

				if (firstCellValues != null && j < firstCellValues.length
						&& i < firstCellValues[j].length) {
					final int rowId = j;
					final int colIndex = i;
					final Cell cell = new Cell(rowId, colIndex);
					// Relies on Cell value equality, so the freshly built Cell matches an entry
					// the caller put in clickableCells.
					if (clickableCells != null && clickableCells.contains(cell)) {
						tv.setOnClickListener(new View.OnClickListener() {
							public void onClick(View arg0) {
								if (onCellClickListener != null) {
									onCellClickListener.onClick(tv, cell);
								}
							}
						});

						// Returning false lets the click listener still fire after the pressed
						// style is shown on touch-down.
						tv.setOnTouchListener(new View.OnTouchListener() {
							public boolean onTouch(View arg0, MotionEvent event) {
								int eventaction = event.getAction();
								switch (eventaction) {
								case MotionEvent.ACTION_DOWN: {
									setCellBgAndFg(tv, cell, true);
									break;
								}

								case MotionEvent.ACTION_UP:
								case MotionEvent.ACTION_CANCEL: {
									// A cell in the selected row keeps its selected style after
									// release; other rows revert.
									if (selectedRowId != rowId) {
										setCellBgAndFg(tv, cell, false);
									}
									break;
								}

								default:
									break;
								}
								return false;
							}
						});
					}

					// -1 from either colour lookup means opaque white when a shape or length check
					// fails.
					if (paintBgColorBaseOnCell) {
						int color = getCellTextColor(j, i);
						tv.setTextColor(color);
					} else {
						tv.setTextColor(getFirstTableTextColorByRowId(j));
					}

					// Cells with a custom style start in their selected look on an auto-selected
					// row 0 and in the unselected look elsewhere.
					if (cellStyleMap != null && cellStyleMap.containsKey(cell)) {
						if (cell.rowId == 0 && isAutoSelectedFirstRow) {
							setCellBgAndFg(tv, cell, true);
						} else {
							setCellBgAndFg(tv, cell, false);
						}
					}
					CharSequence title = firstCellValues[j][i];
					tv.setText(title);
				} else {
					tv.setText(" ");
				}

				row.addView(tv, new TableRow.LayoutParams(
						LayoutParams.WRAP_CONTENT, cellHeight));
			}
			table1.addView(row, tableParams);
		}
	}

	/**
	 * Mirror of initFirstTable for the scrolling columns; the differences are gravity and the
	 * column index offset used for Cell and colour lookups.
	 */
	private void initSecondTable() {
		table2.removeAllViews();

		if (secondHeaderTitles == null || secondTableCellWidthArray == null) {
			return;
		}
		
		TableRow.LayoutParams tableParams = new TableRow.LayoutParams(
				TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
		if (showRowSeparator) {
			tableParams.setMargins(0, 0, 0, cellBottomMargin);
		} else {
			tableParams.setMargins(0, 0, 0, 0);
		}
		int cellHeight = getDataCellHeight();
		for (int j = 0; j < totalRows; j++) {
			TableRow row = new TableRow(getContext());
			row.setId(j);
			if (j == 0 && isAutoSelectedFirstRow) {
				if (secondCellValues != null && secondCellValues.length > 0) {
					selectedRowId = 0;
					row.setBackgroundColor(getSelectedRowBgColor());
				} else {
					row.setBackgroundColor(getUnSelectedBgColor(row.getId()));
				}
			} else {
				row.setBackgroundColor(getUnSelectedBgColor(row.getId()));
			}

			if (secondCellValues != null && j < secondCellValues.length) {
				row.setOnTouchListener(new OnRowTouchListener());
			}
			for (int i = 0; i < secondHeaderTitles.length; i++) {
				final TextView tv = new TextView(getContext());
				tv.setHeight(cellHeight);
				tv.setSingleLine(true);
				tv.setEllipsize(TextUtils.TruncateAt.END);
				tv.setWidth(secondTableCellWidthArray[i] + headerRightMargin);
				tv.setPadding(0, dataCellVerticalPadding, 0,
						dataCellVerticalPadding);
				if (dataFontSize > 0.0f) {
					tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, dataFontSize);
				}
				tv.setGravity(secondTableDataGravity);

				if (secondCellValues != null && j < secondCellValues.length
						&& i < secondCellValues[j].length) {
					final int rowId = j;
					// The Cell column counts the fixed-table columns first. For example, with 2
					// fixed columns the third scrolling cell is column 4; this matches
					// headerTitles positions only when the fixed columns come first.
					final int colIndex = firstHeaderTitles.length + i;
					final Cell cell = new Cell(rowId, colIndex);
					if (clickableCells != null && clickableCells.contains(cell)) {
						tv.setOnClickListener(new View.OnClickListener() {
							public void onClick(View arg0) {
								if (onCellClickListener != null) {
									onCellClickListener.onClick(tv, cell);
								}
							}
						});

						tv.setOnTouchListener(new View.OnTouchListener() {
							public boolean onTouch(View arg0, MotionEvent event) {
								int eventaction = event.getAction();
								switch (eventaction) {
								case MotionEvent.ACTION_DOWN: {
									setCellBgAndFg(tv, cell, true);
									break;
								}

								case MotionEvent.ACTION_UP:
								case MotionEvent.ACTION_CANCEL: {
									if (selectedRowId != rowId) {
										setCellBgAndFg(tv, cell, false);
									}
									break;
								}

								default:
									break;
								}
								return false;
							}
						});
					}

					if (paintBgColorBaseOnCell) {
						// Same offset as the Cell column; when there are no fixed columns it
						// reduces to i.
						int col = 0;
						if (firstHeaderTitles != null) {
							col = firstHeaderTitles.length;
						}
						if (col == 0) {
							col = i;
						} else {
							col = col + i;
						}
						int color = getCellTextColor(j, col);
						tv.setTextColor(color);
					} else {
						tv.setTextColor(getSecondTableTextColorByRowId(j));
					}

					if (cellStyleMap != null && cellStyleMap.containsKey(cell)) {
						if (cell.rowId == 0 && isAutoSelectedFirstRow) {
							setCellBgAndFg(tv, cell, true);
						} else {
							setCellBgAndFg(tv, cell, false);
						}
					}
					CharSequence title = secondCellValues[j][i];
					tv.setText(title);
				} else {
					tv.setText(" ");
				}

				row.addView(tv, new TableRow.LayoutParams(
						LayoutParams.WRAP_CONTENT, cellHeight));
			}
			table2.addView(row, tableParams);
		}
	}

	/**
	 * Applies a cell's custom style for the chosen state and reports whether a background was set.
	 * Foreground changes only when the style has foreground colours. A Drawable takes precedence
	 * over a resource id, and CellStyle.NONE_BG_RES_ID leaves the background alone. Cells without
	 * a style are untouched.
	 */
	private boolean setCellBgAndFg(TextView tv, Cell cell,
			boolean isSelectedStyle) {
		boolean isSuccess = false;
		if (cellStyleMap != null) {
			CellStyle cellStyle = cellStyleMap.get(cell);
			if (cellStyle != null) {
				if (cellStyle.isSupportFgColorChange()) {
					if (isSelectedStyle) {
						tv.setTextColor(cellStyle.getSelectedFgColor());
					} else {
						tv.setTextColor(cellStyle.getUnselectedFgColor());
					}
				}
				Drawable bgDrawable;
				if (isSelectedStyle) {
					bgDrawable = cellStyle.getSelectedBgDrawable();
				} else {
					bgDrawable = cellStyle.getUnselectedBgDrawable();
				}
				if (bgDrawable != null) {
					tv.setBackgroundDrawable(bgDrawable);
					isSuccess = true;
				} else {
					int resId;
					if (isSelectedStyle) {
						resId = cellStyle.getSelectedBgResId();
						if (resId != -1) {
							tv.setBackgroundResource(resId);
							isSuccess = true;
						}
					} else {
						resId = cellStyle.getUnselectedBgResId();
						if (resId != -1) {
							tv.setBackgroundResource(resId);
							isSuccess = true;
						}
					}
				}
			}
		}

		return isSuccess;
	}

	/**
	 * Reads cellColorArray only when its row count equals totalDataRows and its first row spans
	 * every header column; otherwise, or on an index error, the result is -1.
	 */
	private int getCellTextColor(int row, int col) {
		int color = -1;
		try {
			if (cellColorArray != null
					&& cellColorArray.length == totalDataRows
					&& cellColorArray[0].length == headerTitles.length) {
				color = cellColorArray[row][col];
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "getCellTextColor(int row, int col) " + e.toString());
		}
		return color;
	}

	/**
	 * Per-row colour of the fixed table, or -1 when the row is outside the data or the array
	 * length does not match.
	 */
	private int getFirstTableTextColorByRowId(int rowId) {
		return rowId >= 0 && rowId < totalDataRows
				&& firstTableRowColorArray != null
				&& firstTableRowColorArray.length == totalDataRows ? firstTableRowColorArray[rowId]
				: -1;
	}

	private int getSecondTableTextColorByRowId(int rowId) {
		return rowId >= 0 && rowId < totalDataRows
				&& secondTableRowColorArray != null
				&& secondTableRowColorArray.length == totalDataRows ? secondTableRowColorArray[rowId]
				: -1;
	}

	public void setOnVScrollSlideListener(OnVScrollSlideListener listener) {
		this.vScrollSlideListener = listener;
	}

	/**
	 * Returns {visible count, first visible id, last visible id} for a scroll offset. For example,
	 * height 430, header 30, row 40 and scrollY 60 give first 1 and count 400/40 = 10, plus 1
	 * because 60 is mid-row, making 11 and last 11. The last id is clamped to the range 0 to
	 * totalRows - 1. All zeros are returned when the scroll view is missing.
	 */
	private int[] calulateVisibleRow(int scrollY) {
		int info[] = new int[3];
		if (v_scrollView != null) {
			int totalHeight = getMeasuredHeight();
			int rowHeight = getRowHeight();
			int headerHeight = getHeaderHeight();
			int beginVisibleRowId = scrollY / rowHeight;
			int visibleRowCount = (totalHeight - headerHeight) / rowHeight;
			if ((totalHeight - headerHeight) % rowHeight != 0
					|| (scrollY % rowHeight != 0)) {
				visibleRowCount += 1;
			}
			int endVisibleRowId = beginVisibleRowId + visibleRowCount - 1;
			if (endVisibleRowId > totalRows - 1) {
				endVisibleRowId = totalRows - 1;
			} else if (endVisibleRowId < 0) {
				endVisibleRowId = 0;
			}
			info[0] = visibleRowCount;
			info[1] = beginVisibleRowId;
			info[2] = endVisibleRowId;
		}
		return info;
	}

	/**
	 * Rows 0, 2, 4... use the "odd" colour, since they are the first, third and fifth rows
	 * counting from one.
	 */
	private int getUnSelectedBgColor(int rowId) {
		int color;
		if (rowId % 2 == 0) {
			color = getUnselectedOddRowBgColor();
		} else {
			color = getUnselectedEvenRowBgColor();
		}
		return color;
	}

	/**
	 * Returns null when either array is null or their lengths differ; individual entries are null
	 * where parseRowData rejects a row.
	 */
	private RowData[] parseMultiRowData(int[] rowIds, CharSequence[][] rowValues) {
		RowData[] rowDatas = null;
		if (rowIds != null && rowValues != null
				&& rowIds.length == rowValues.length) {
			rowDatas = new RowData[rowIds.length];
			for (int i = 0; i < rowValues.length; i++) {
				rowDatas[i] = parseRowData(rowIds[i], rowValues[i]);
			}
		}
		return rowDatas;
	}

	/**
	 * Splits one full-width row into the fixed and scrolling parts using the same routing as
	 * parseData. It returns null unless the row has exactly headerTitles.length values and
	 * parseData has already run.
	 */
	private RowData parseRowData(int rowId, CharSequence[] rowValues) {
		RowData rowData = null;
		int firstIndex = 0, secondIndex = 0;
		if (rowValues != null && headerTitles != null
				&& headerTitles.length == rowValues.length
				&& secondHeaderTitles != null) {
			if (firstHeaderTitles != null && baseColIndexArray != null
					&& baseColIndexArray.length > 0) {
				rowData = new RowData(rowId);
				rowData.firstTableRowData = new CharSequence[firstHeaderTitles.length];
				rowData.secondTableRowData = new CharSequence[secondHeaderTitles.length];
				for (int i = 0; i < rowValues.length; i++) {
					boolean isBaseIndex = false;
					for (int j = 0; j < baseColIndexArray.length; j++) {
						int baseIndex = baseColIndexArray[j];
						if (i == baseIndex) {
							isBaseIndex = true;
							break;
						}
					}
					if (isBaseIndex) {
						rowData.firstTableRowData[firstIndex] = rowValues[i];
						firstIndex += 1;
					} else {
						rowData.secondTableRowData[secondIndex] = rowValues[i];
						secondIndex += 1;
					}
				}
			} else if (baseColIndexArray == null || baseColIndexArray.length == 0) {
				rowData = new RowData(rowId);
				rowData.firstTableRowData = new CharSequence[0];
				rowData.secondTableRowData = new CharSequence[headerTitles.length];
				for (int i = 0; i < rowValues.length; i++) {
					rowData.secondTableRowData[i] = rowValues[i];
				}
			}
		}
		return rowData;
	}

	/** according the array indexes to update datas on the UI thread!! */
	public void updateMultiRowData(final int[] rowIds,
			final CharSequence[][] rowValues) {
		// Refreshes both tables for every row.
		updateMultiRowData(rowIds, rowValues, true);
	}

	/** according the array indexes to update datas on the UI thread!! */
	public void updateMultiRowData(final int[] rowIds,
			final CharSequence[][] rowValues, final int[] noNeedToUpdateCols) {

		// Posted to uiHandler so the method can be called from any thread; parsing and row lookup
		// then run on the handler's looper.
		uiHandler.post(new Runnable() {
			public void run() {
				RowData[] rowDatas = parseMultiRowData(rowIds, rowValues);
				Map<RowData, TableRow[]> datasAndMappingRows = new HashMap<RowData, TableRow[]>();

				if (rowDatas != null) {
					for (int i = 0; i < rowDatas.length; i++) {
						TableRow wholeTableRow[] = new TableRow[2];
						RowData rowData = rowDatas[i];
						if (rowData != null) {
							try {
								int rowId = rowData.rowId;
								// 获取第一个表的行
								View v = table1.findViewById(rowId);
								if (v != null && v instanceof TableRow) {
									TableRow childRow = (TableRow) v;
									wholeTableRow[0] = childRow;
								}

								// 获取第二个表的行
								v = table2.findViewById(rowId);
								if (v != null && v instanceof TableRow) {
									TableRow childRow = (TableRow) v;
									wholeTableRow[1] = childRow;
								}

								// Both lookups run for each row; a row that is not built leaves
								// its slot null, and that table is skipped when the message is
								// handled.
								datasAndMappingRows.put(rowData, wholeTableRow);

								// 为变量传值以用来在主线程中改变UI
								Bundle bundle = new Bundle();
								bundle.putIntArray("noNeedToUpdateCols",
										noNeedToUpdateCols);
								Message msg = new Message();
								msg.setData(bundle);
								// A null noNeedToUpdateCols makes the handler read the absent
								// isNeedUpdateBaseCell flag as false, so only the scrolling table
								// is then refreshed.
								msg.obj = datasAndMappingRows;
								msg.what = MSG_UPDATE_MULTI_ROWS_DATA;
								uiHandler.sendMessage(msg);
								// A fresh map after each send means every row travels in its own
								// message.
								datasAndMappingRows = new HashMap<RowData, TableRow[]>();
							} catch (Exception e) {
								Log.e(LOG_TAG,
										"updateMultiRowData(int[], CharSequence[][], int[]) Inner Thread:"
												+ e.toString());
							}
						}
					}
				}
			}
		});
	}

	/** according the array indexes to update datas on the UI thread!! */
	public void updateMultiRowData(final int[] rowIds,
			final CharSequence[][] rowValues, final boolean isNeedUpdateBaseCell) {
		uiHandler.post(new Runnable() {
			public void run() {
				RowData[] rowDatas = parseMultiRowData(rowIds, rowValues);
				Map<RowData, TableRow[]> datasAndMappingRows = new HashMap<RowData, TableRow[]>();

				if (rowDatas != null) {
					for (int i = 0; i < rowDatas.length; i++) {
						TableRow wholeTableRow[] = new TableRow[2];
						RowData rowData = rowDatas[i];
						if (rowData != null) {
							try {
								int rowId = rowData.rowId;
								View v;
								// When false, the fixed-table slot stays null, so only the
								// scrolling columns are rewritten.
								if (isNeedUpdateBaseCell) {
									// 获取第一个表的行
									v = table1.findViewById(rowId);
									if (v != null && v instanceof TableRow) {
										TableRow childRow = (TableRow) v;
										wholeTableRow[0] = childRow;
									}
								}

								// 获取第二个表的行
								v = table2.findViewById(rowId);
								if (v != null && v instanceof TableRow) {
									TableRow childRow = (TableRow) v;
									wholeTableRow[1] = childRow;
								}

								datasAndMappingRows.put(rowData, wholeTableRow);

								// 为变量传值以用来在主线程中改变UI
								Bundle bundle = new Bundle();
								bundle.putBoolean("isNeedUpdateBaseCell",
										isNeedUpdateBaseCell);
								Message msg = new Message();
								msg.setData(bundle);
								msg.obj = datasAndMappingRows;
								msg.what = MSG_UPDATE_MULTI_ROWS_DATA;
								uiHandler.sendMessage(msg);
								datasAndMappingRows = new HashMap<RowData, TableRow[]>();
							} catch (Exception e) {
								Log.e(LOG_TAG,
										"updateMultiRowData(int[], CharSequence[][], boolean) Inner Thread:"
												+ e.toString());
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Rewrites text and text colour of existing cells in place, by position within each table. A
	 * row whose id differs from rowData.rowId is left alone. Cell styles and backgrounds are not
	 * reapplied.
	 */
	private void updateRowData(TableRow firstTableRow,
			TableRow secondTableRow, RowData rowData,
			boolean isNeedUpdateBaseCell) {
		try {
			if (rowData != null && headerTitles != null) {
				int rowId = rowData.rowId;
				if (isNeedUpdateBaseCell && firstTableRow != null) {
					if (firstTableRow.getId() == rowId
							&& rowData.firstTableRowData != null) {
						// 刷新当前可见的第一个表的指定列的数据
						for (int j = 0; j < rowData.firstTableRowData.length; j++) {
							View v = firstTableRow.getChildAt(j);
							if (v instanceof TextView) {
								TextView tv = (TextView) v;
								tv.setText(rowData.firstTableRowData[j]);
								tv.setTextColor(getFirstTableTextColorByRowId(rowId));
							}
						}
					}
				}

				if (secondTableRow != null) {
					if (secondTableRow.getId() == rowId
							&& rowData.secondTableRowData != null) {
						// 刷新当前可见的第二个表的指定列的数据
						for (int j = 0; j < rowData.secondTableRowData.length; j++) {
							View v = secondTableRow.getChildAt(j);
							if (v instanceof TextView) {
								TextView tv = (TextView) v;
								tv.setText(rowData.secondTableRowData[j]);
								tv.setTextColor(getFirstTableTextColorByRowId(rowId)); // 第二个表的字色始终跟第一个表保持一致
							}
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "updateRowData()" + e.toString());
		}
	}

	/**
	 * Linear scan; false for an empty array.
	 */
	private boolean isContained(int[] ints, int data) {
		boolean isContained = false;
		for (int i = 0; i < ints.length; i++) {
			if (ints[i] == data) {
				isContained = true;
				break;
			}
		}
		return isContained;
	}

	/**
	 * Like the boolean variant, but always considers both tables and skips every column listed in
	 * noNeedToUpdateCols. Those are positions counted with fixed columns first; for example, with
	 * 2 fixed columns, scrolling cell 0 is column 2.
	 */
	private void updateRowData(TableRow firstTableRow,
			TableRow secondTableRow, RowData rowData, int[] noNeedToUpdateCols) {
		try {
			if (rowData != null && headerTitles != null) {
				int rowId = rowData.rowId;
				if (firstTableRow != null) {
					if (firstTableRow.getId() == rowId
							&& rowData.firstTableRowData != null) {
						// 刷新当前可见的第一个表的指定列的数据
						for (int j = 0; j < rowData.firstTableRowData.length; j++) {
							View v = firstTableRow.getChildAt(j);
							if (v instanceof TextView
									&& !isContained(noNeedToUpdateCols, j)) {
								TextView tv = (TextView) v;
								tv.setText(rowData.firstTableRowData[j]);
								tv.setTextColor(getFirstTableTextColorByRowId(rowId));
							}
						}
					}
				}

				if (secondTableRow != null) {
					if (secondTableRow.getId() == rowId
							&& rowData.secondTableRowData != null) {
						// 刷新当前可见的第二个表的指定列的数据
						for (int j = 0; j < rowData.secondTableRowData.length; j++) {
							View v = secondTableRow.getChildAt(j);
							if (v instanceof TextView
									&& !isContained(noNeedToUpdateCols,
											firstHeaderTitles.length + j)) {
								TextView tv = (TextView) v;
								tv.setText(rowData.secondTableRowData[j]);
								tv.setTextColor(getFirstTableTextColorByRowId(rowId)); // 第二个表的字色始终跟第一个表保持一致
							}
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "updateRowData()" + e.toString());
		}
	}

	/** according the array indexes to update datas on the UI thread!! */
	public void updateRowData(final int rowId, final CharSequence[] values) {
		// Refreshes both tables for this row.
		updateRowData(rowId, values, true);
	}

	/** according the array indexes to update datas on the UI thread!! */
	public void updateRowData(final int rowId, final CharSequence[] values,
			final boolean isNeedUpdateBaseCell) {
		// Values that do not match headerTitles.length, or data that has not yet been split by
		// parseData, yield no RowData, so nothing is updated.
		uiHandler.post(new Runnable() {
			public void run() {
				TableRow wholeTableRow[] = new TableRow[2];
				// Parsing and row lookup run on the UI thread; the text is set later through
				// uiHandler.
				RowData rowData = parseRowData(rowId, values);

				if (rowData != null) {
					try {
						int dataRowId = rowData.rowId;
						View v;
						if (isNeedUpdateBaseCell) {
							// 获取第一个表的行
							v = table1.findViewById(dataRowId);
							if (v != null && v instanceof TableRow) {
								TableRow childRow = (TableRow) v;
								wholeTableRow[0] = childRow;
							}
						}

						// 获取第二个表的行
						v = table2.findViewById(dataRowId);
						if (v != null && v instanceof TableRow) {
							TableRow childRow = (TableRow) v;
							wholeTableRow[1] = childRow;
						}

						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putBoolean("isNeedUpdateBaseCell",
								isNeedUpdateBaseCell);
						bundle.putSerializable("rowData", rowData);

						msg.setData(bundle);
						msg.obj = wholeTableRow;
						msg.what = MSG_UPDATE_SINGLE_ROW_DATA;
						// The text change happens only when this second message is handled, after
						// the current Runnable returns.
						uiHandler.sendMessage(msg);
					} catch (Exception e) {
						Log.e(LOG_TAG,
								"updateRowData() Inner Thread:" + e.toString());
					}
				}
			}
		});
	}

	/** according the array indexes to update datas on the UI thread!! */
	public void updateRowData(final int rowId, final CharSequence[] values,
			final int[] noNeedToUpdateCols) {
		// Always looks up both tables; the column filter decides which cells change.
		uiHandler.post(new Runnable() {
			public void run() {
				TableRow wholeTableRow[] = new TableRow[2];
				RowData rowData = parseRowData(rowId, values);

				if (rowData != null) {
					try {
						int dataRowId = rowData.rowId;
						View v;
						// 获取第一个表的行
						v = table1.findViewById(dataRowId);
						if (v != null && v instanceof TableRow) {
							TableRow childRow = (TableRow) v;
							wholeTableRow[0] = childRow;
						}

						// 获取第二个表的行
						v = table2.findViewById(dataRowId);
						if (v != null && v instanceof TableRow) {
							TableRow childRow = (TableRow) v;
							wholeTableRow[1] = childRow;
						}
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putSerializable("rowData", rowData);
						bundle.putIntArray("noNeedToUpdateCols",
								noNeedToUpdateCols);
						msg.setData(bundle);

						msg.obj = wholeTableRow;
						msg.what = MSG_UPDATE_SINGLE_ROW_DATA;
						uiHandler.sendMessage(msg);
					} catch (Exception e) {
						Log.e(LOG_TAG,
								"updateRowData() Inner Thread:" + e.toString());
					}
				}
			}
		});
	}

	/**
	 * Subclass hook called after selectedRowId changes; it is not called when initFirstTable or
	 * initSecondTable auto-selects row 0.
	 */
	protected void onSelectedRowChanged(int oldSelectedRowId,
			int currentSelectedRowId) {
	}

	/**
	 * Accepts -1 (clear) or a data row index; filler rows, out-of-range ids and the current
	 * selection are ignored. Selecting works only when both tables have built the row.
	 */
	public final void setSelectedRow(int rowId) {
		if (rowId < -1 || rowId > totalDataRows - 1 || rowId == selectedRowId) {
			return;
		}

		int oldRowId = selectedRowId;
		if (rowId == -1) {
			resumeSelectedRowStyle();
			selectedRowId = -1;
			onSelectedRowChanged(oldRowId, -1);
		} else {
			// 获取第一列表的指定行
			View v1 = table1.findViewById(rowId);
			// 获取第二列表的指定行
			View v2 = table2.findViewById(rowId);
			TableRow newSelectedRow;
			// The new row is painted before resumeSelectedRowStyle runs, and
			// resumeSelectedRowStyle must run while selectedRowId still holds the old id, which is
			// why the id is updated only afterwards.
			if (v1 != null && v1 instanceof TableRow) {
				if (v2 != null && v2 instanceof TableRow) {
					// 设置第一列表的行选中效果
					newSelectedRow = (TableRow) v1;
					newSelectedRow.setBackgroundColor(getSelectedRowBgColor());
					for (int j = 0; j < newSelectedRow.getChildCount(); j++) {
						Cell cell = new Cell(rowId, j);
						TextView child = (TextView) newSelectedRow
								.getChildAt(j);
						setCellBgAndFg(child, cell, true);
					}

					// 设置第二列表的行选中效果
					newSelectedRow = (TableRow) v2;
					newSelectedRow.setBackgroundColor(getSelectedRowBgColor());
					for (int j = 0; j < newSelectedRow.getChildCount(); j++) {
						Cell cell = new Cell(rowId, firstHeaderTitles.length
								+ j);
						TextView child = (TextView) newSelectedRow
								.getChildAt(j);
						setCellBgAndFg(child, cell, true);
					}

					// 恢复"老行"样式
					resumeSelectedRowStyle();

					// 重置选中行的索引
					selectedRowId = rowId;

					onSelectedRowChanged(oldRowId, rowId);
				}
			}
		}
	}

	/**
	 * Returns the currently selected row in both tables to its alternating background and the
	 * unselected style of its cells; it does nothing when there is no selection.
	 */
	private void resumeSelectedRowStyle() {
		if (selectedRowId >= 0) {
			// 恢复第一个表老行
			View oldSelectedView = table1.findViewById(selectedRowId);
			if (oldSelectedView != null && oldSelectedView instanceof TableRow) {
				TableRow childRow = (TableRow) oldSelectedView;
				childRow.setBackgroundColor(getUnSelectedBgColor(selectedRowId));
				for (int j = 0; j < childRow.getChildCount(); j++) {
					Cell cell = new Cell(selectedRowId, j);
					TextView child = (TextView) childRow.getChildAt(j);
					setCellBgAndFg(child, cell, false);
				}
			}

			// 恢复第二个表老行
			oldSelectedView = table2.findViewById(selectedRowId);
			if (oldSelectedView != null && oldSelectedView instanceof TableRow) {
				TableRow childRow = (TableRow) oldSelectedView;
				childRow.setBackgroundColor(getUnSelectedBgColor(selectedRowId));
				for (int j = 0; j < childRow.getChildCount(); j++) {
					Cell cell = new Cell(selectedRowId, firstHeaderTitles.length + j);
					TextView child = (TextView) childRow.getChildAt(j);
					setCellBgAndFg(child, cell, false);
				}
			}
		}
	}

	/**
	 * Copies the horizontal offset from the given source view to the other, keeping each target's
	 * own y offset.
	 */
	private void synchronizeHScrollViews(HorizontalScrollView scrollView) {
		if (scrollView == h_scrollView) {
			int x = h_scrollView.getScrollX();
			header_hscrollView.scrollTo(x, header_hscrollView.getScrollY());
		} else {
			int x = header_hscrollView.getScrollX();
			h_scrollView.scrollTo(x, h_scrollView.getScrollY());
		}
	}

	/**
	 * Aligns the other horizontal view on every move, and on release starts or renews a
	 * ScrollPointChecker so that flinging after the finger lifts is also followed.
	 */
	private class HScrollOnTouchListener implements View.OnTouchListener {
		private HorizontalScrollView scrollView;

		public HScrollOnTouchListener(HorizontalScrollView scrollView) {
			this.scrollView = scrollView;
		}

		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: {
				if (scrollPointChecker == null) {
					scrollPointChecker = new ScrollPointChecker(scrollView);
					scrollPointChecker.start();
				} else {
					// renew fails once the checker has decided to stop or has ended, so a new
					// thread is needed in that case.
					if (!scrollPointChecker.renew(scrollView)) {
						scrollPointChecker = new ScrollPointChecker(scrollView);
						scrollPointChecker.start();
					}
				}
				break;
			}

			case MotionEvent.ACTION_MOVE: {
				synchronizeHScrollViews(scrollView);
				break;
			}

			default:
				break;
			}

			// False lets the HorizontalScrollView process the touch and scroll normally.
			return false;
		}
	}

	/**
	 * One instance per data row in each table. On touch-down it selects the row at once. On
	 * touch-up it reports a click, unless the finger moved more than 20 px vertically after a move
	 * event. Movement is also forwarded as onSlideMoving.
	 */
	private class OnRowTouchListener implements View.OnTouchListener {

		private Point touchedPoint = new Point();
		private boolean isMoved = false;

		public boolean onTouch(View v, MotionEvent event) {
			int eventaction = event.getAction();
			int x = (int) event.getRawX();
			int y = (int) event.getRawY();

			TableRow row = (TableRow) v;
			switch (eventaction) {
			case MotionEvent.ACTION_DOWN: {
				// Recorded so the vertical stop report can compare the visible rows before and
				// after the drag.
				beginScrollY = v_scrollView.getScrollY();
				touchedPoint.x = x;
				touchedPoint.y = y;
				int currentRowId = row.getId();
				if (selectedRowId != currentRowId) {
					setSelectedRow(currentRowId);
				}
				break;
			}

			case MotionEvent.ACTION_UP: {
				// Horizontal travel is ignored; only vertical displacement beyond 20 px in either
				// direction cancels the click.
				if (isMoved) {
					int SLOP = 20; // 放大误差，兼容有效点击
					if (y - touchedPoint.y <= SLOP
							&& touchedPoint.y - y <= SLOP) {
						onRowClick(row.getId());
					}
					isMoved = false;
				} else {
					onRowClick(row.getId());
				}
				break;
			}

			case MotionEvent.ACTION_MOVE: {
				isMoved = true;
				if (vScrollSlideListener != null) {
					vScrollSlideListener.onSlideMoving();
				}
				break;
			}

			default:
				break;
			}
			// Consumes the event so the row keeps receiving move and up events.
			return true;
		}
	}

	private class VScrollOnTouchListener implements
			android.view.View.OnTouchListener {
		public boolean onTouch(View v, MotionEvent event) {
			int eventaction = event.getAction();
			switch (eventaction) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: {
				if (vScrollSlideListener != null) {
					// Started only when a slide listener exists and no earlier checker is still
					// polling.
					if (vScrollChecher == null || vScrollChecher.isAlive() == false) {
						vScrollChecher = new VScrollChecher(v_scrollView);
						vScrollChecher.start();
					}
				}
				break;
			}
			default:
				break;
			}

			return false;
		}
	}

	/** 检测垂直滚动是否停止，停止后通知可见行的信息 */
	private class VScrollChecher extends Thread {
		/**
		 * Polls the vertical scroll offset every 200 ms and, once two readings agree, reports once
		 * and ends.
		 */
		private ScrollView scrollView;
		private int lastY;

		public VScrollChecher(ScrollView scrollView) {
			this.scrollView = scrollView;
			lastY = scrollView.getScrollY();
		}

		@Override
		public void run() {
			while (true) {
				try {
					TimeUnit.MILLISECONDS.sleep(200);// 200ms sleep
				} catch (InterruptedException ignore) {
				}
				int y = scrollView.getScrollY();

				// Unchanged for one interval means scrolling has stopped. The listener receives
				// the current first row and count followed by those at beginScrollY, and it is
				// called on this background thread, not the UI thread.
				if (lastY == y) {
					if (vScrollSlideListener != null) {
						int lastVisibleRowInfo[] = calulateVisibleRow(beginScrollY);
						int scrollY = v_scrollView.getScrollY();
						int visibleRowInfo[] = calulateVisibleRow(scrollY);
						vScrollSlideListener.onSlideStopped(visibleRowInfo[1],
								visibleRowInfo[0], lastVisibleRowInfo[1],
								lastVisibleRowInfo[0]);
					}
					break;
				}
				lastY = y;
			}
		}
	}

	/** 在水平滚动后的一段时间内同步两个水平滚动视图的位置 */
	private class ScrollPointChecker extends Thread {
		/**
		 * Volatile because renew replaces it from the UI thread while run reads it.
		 */
		private volatile HorizontalScrollView scrollView;
		private long lastActiveTime;
		private boolean finished = false;

		public ScrollPointChecker(HorizontalScrollView scrollView) {
			setScrollView(scrollView);
		}

		/**
		 * Each renewal restarts the 5-second lifetime, measured from the latest touch-up.
		 */
		public synchronized void setScrollView(HorizontalScrollView scrollView) {
			this.lastActiveTime = new Date().getTime();
			this.scrollView = scrollView;
		}

		/** Returns false once this checker has stopped or decided to stop. */
		private synchronized boolean renew(HorizontalScrollView scrollView) {
			// Synchronized with isActive, so a renewal cannot slip in after the thread has decided
			// to stop; the caller then starts a new checker.
			if (finished || !isAlive()) {
				return false;
			}
			setScrollView(scrollView);
			return true;
		}

		/**
		 * Marks the checker finished once 5000 ms have passed since the last renewal.
		 */
		private synchronized boolean isActive() {
			finished = new Date().getTime() - lastActiveTime >= 5000;
			return !finished;
		}

		/**
		 * While active, every 200 ms it compares the two horizontal offsets and, if they differ,
		 * asks uiHandler to align them from the last-touched view; scrolling itself is left to the
		 * UI thread.
		 */
		@Override
		public void run() {
			int h_scrollView_x, header_hscrollView_x;
			while (isActive()) {
				h_scrollView_x = h_scrollView.getScrollX();
				header_hscrollView_x = header_hscrollView.getScrollX();
				if (h_scrollView_x != header_hscrollView_x) {
					Message msg = new Message();
					msg.obj = scrollView;
					msg.what = MSG_SYNCHRONIZE_HSCROLLVIEWS;
					uiHandler.sendMessage(msg);
				}

				try {
					TimeUnit.MILLISECONDS.sleep(200);// 200ms sleep
				} catch (InterruptedException ignore) {
				}
			}
		}
	}

	/**
	 * Receives the row id, which is the zero-based data row index.
	 */
	public static interface OnRowClickListener {
		void onRowClick(int rowId);
	}

	/**
	 * Receives the pressed cell view and its Cell, whose column counts fixed columns first.
	 */
	public static interface OnCellClickListener {
		void onClick(TextView v, Cell cell);
	}

	/**
	 * onSlideMoving is called on the UI thread during row drags; onSlideStopped is called from the
	 * VScrollChecher thread.
	 */
	public static interface OnVScrollSlideListener {
		void onSlideMoving();

		void onSlideStopped(int beginVisibleRowId, int visibleRowCount,
				int lastBeginVisibleRowId, int lastVisibleRowCount);
	}

	/**
	 * Called once from the first onLayout with the rows visible at scroll offset 0.
	 */
	public static interface OnFirstLayoutListener {
		void onFirstLayout(int visibleRowCount, int beginVisibleRowId,
				int endVisibleRowId);
	}

	/**
	 * One parsed row split into fixed and scrolling values, each in its table's column order,
	 * passed to the handler through a Bundle or a map key.
	 */
	private class RowData implements Serializable {
		private static final long serialVersionUID = 1L;
		public int rowId;
		public CharSequence[] firstTableRowData;
		public CharSequence[] secondTableRowData;

		public RowData(int rowId) {
			this.rowId = rowId;
		}
	}

	/**
	 * Value object identifying a cell by data row and combined column. Equality and hashing use
	 * both fields, so new instances match keys in clickableCells and cellStyleMap.
	 */
	public static class Cell {

		/** the row id, starts row array index */
		private int rowId;

		/** the column index, starts the first column array index */
		private int colIndex;

		public Cell() {
		}

		public Cell(int rowId, int colIndex) {
			this.rowId = rowId;
			this.colIndex = colIndex;
		}

		public int getRowId() {
			return rowId;
		}

		public void setRowId(int rowId) {
			this.rowId = rowId;
		}

		public int getColIndex() {
			return colIndex;
		}

		public void setColIndex(int colIndex) {
			this.colIndex = colIndex;
		}

		/**
		 * Combines both fields. For example, Cell(2, 3) hashes to 31 * (31 + 3) + 2 = 1056.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + colIndex;
			result = prime * result + rowId;
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			// Exact class match, so a subclass instance never equals a Cell.
			if (getClass() != obj.getClass())
				return false;
			Cell other = (Cell) obj;
			if (colIndex != other.colIndex)
				return false;
			if (rowId != other.rowId)
				return false;
			return true;
		}

	}

	/**
	 * Custom look for one cell in its unselected and selected states, applied by setCellBgAndFg on
	 * build, press, release and selection changes.
	 */
	public static class CellStyle {
		/**
		 * Sentinel meaning "no background resource"; setCellBgAndFg then leaves the background
		 * unchanged.
		 */
		public static final int NONE_BG_RES_ID = -1;
		private boolean isSupportFgColorChange = false;
		private int unselectedBgResId = NONE_BG_RES_ID;
		private int selectedBgResId = NONE_BG_RES_ID;

		private int unselectedFgColor = -1;
		private int selectedFgColor = -1;
		private Drawable unselectedBgDrawable;
		private Drawable selectedBgDrawable;

		/**
		 * Constructors that take colours turn on foreground switching.
		 */
		public CellStyle(int unselectedBgResId, int selectedBgResId,
				int unselectedFgColor, int selectedFgColor) {
			this.unselectedBgResId = unselectedBgResId;
			this.selectedBgResId = selectedBgResId;
			this.unselectedFgColor = unselectedFgColor;
			this.selectedFgColor = selectedFgColor;
			this.isSupportFgColorChange = true;
		}

		public CellStyle(Drawable unselectedBgDrawable,
				Drawable selectedBgDrawable, int unselectedFgColor,
				int selectedFgColor) {
			this.unselectedBgDrawable = unselectedBgDrawable;
			this.selectedBgDrawable = selectedBgDrawable;
			this.unselectedFgColor = unselectedFgColor;
			this.selectedFgColor = selectedFgColor;
			this.isSupportFgColorChange = true;
		}

		/**
		 * Constructors without colours leave the text colour to the table's row or cell colour
		 * arrays.
		 */
		public CellStyle(int unselectedBgResId, int selectedBgResId) {
			this.unselectedBgResId = unselectedBgResId;
			this.selectedBgResId = selectedBgResId;
			this.isSupportFgColorChange = false;
		}

		public CellStyle(Drawable unselectedBgDrawable,
				Drawable selectedBgDrawable) {
			this.unselectedBgDrawable = unselectedBgDrawable;
			this.selectedBgDrawable = selectedBgDrawable;
			this.isSupportFgColorChange = false;
		}

		public boolean isSupportFgColorChange() {
			return isSupportFgColorChange;
		}

		public void setSupportFgColorChange(boolean isSupportFgColorChange) {
			this.isSupportFgColorChange = isSupportFgColorChange;
		}

		public Drawable getUnselectedBgDrawable() {
			return unselectedBgDrawable;
		}

		public void setUnselectedBgDrawable(Drawable unselectedBgDrawable) {
			this.unselectedBgDrawable = unselectedBgDrawable;
		}

		public Drawable getSelectedBgDrawable() {
			return selectedBgDrawable;
		}

		public void setSelectedBgDrawable(Drawable selectedBgDrawable) {
			this.selectedBgDrawable = selectedBgDrawable;
		}

		public int getUnselectedFgColor() {
			return unselectedFgColor;
		}

		public void setUnselectedFgColor(int unselectedFgColor) {
			this.unselectedFgColor = unselectedFgColor;
		}

		public int getSelectedFgColor() {
			return selectedFgColor;
		}

		public void setSelectedFgColor(int selectedFgColor) {
			this.selectedFgColor = selectedFgColor;
		}

		public int getUnselectedBgResId() {
			return unselectedBgResId;
		}

		public void setUnselectedBgResId(int unselectedBgResId) {
			this.unselectedBgResId = unselectedBgResId;
		}

		public int getSelectedBgResId() {
			return selectedBgResId;
		}

		public void setSelectedBgResId(int selectedBgResId) {
			this.selectedBgResId = selectedBgResId;
		}

	}
}
