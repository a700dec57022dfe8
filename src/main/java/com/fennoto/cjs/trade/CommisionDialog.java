/*
 * Confirmation dialog for an order or a cancellation in BuyOrSaleActivity, showing account, stock,
 * price, quantity, total and a per-unit fee. Depending on GlobalUtilTrade.tradePwdType it also
 * asks for the trade password. OK puts the password into GlobalUtilTrade.tradePwd and calls
 * activity.commit(); Cancel closes the dialog. Static fields carry the checkbox state and the last
 * password entered with OK into later dialogs.
 */
package com.fennoto.cjs.trade;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.fennoto.cjs.trade.service.GlobalUtilTrade;
import com.fennoto.common.common.util.NumberUtil;
import com.fennoto.common.market.service.GlobalUtil;

/**
 * 显示委托项的对话框
 * 
 */
public class CommisionDialog extends Dialog implements View.OnClickListener {
	/**
	 * Static, so the checkbox choice carries over to the next dialog in the same process; it
	 * starts out checked.
	 */
	private static boolean isSelect = true;
	/**
	 * Last password confirmed with OK, put back into the field when the checkbox is unchecked.
	 */
	private static String temp;

	private BuyOrSaleActivity activity;
	private String accountId;
	private String title;
	private String stockCode;
	private String stockName;
	private String price;
	private String num;
	private String total;
	/**
	 * String resource id, applied through setText(int).
	 */
	private int btnLabel;

	private TextView accountTextView;
	private TextView codeTextView;
	private TextView nameTextView;
	private TextView priceTextView;
	private TextView numTextView;
	private TextView totalTextView;
	private TextView feeTextView;
	private Button okBtn;
	private CheckBox checkbox;
	private EditText tradepassEdit;
	private Resources res;

	public CommisionDialog(BuyOrSaleActivity activity, String title,
			String accountId, String stockCode, String stockName, String price,
			String num, String total, int btnLabel) {
		super(activity);
		this.activity = activity;
		this.accountId = accountId;
		this.title = title;
		this.stockCode = stockCode;
		this.stockName = stockName;
		this.price = price;
		this.num = num;
		this.total = total;
		this.btnLabel = btnLabel;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		res = activity.getResources();
		GlobalUtil.setLocale(res);
		setTitle(title);
		setContentView(GlobalUtil.getResourcesID(res, "cjs_trade_commision_alertdialog",
				"layout"));

		LinearLayout commisionLinearLayout = (LinearLayout)findViewById(GlobalUtil.getResourcesID(res, "CommisionLinearLayout", "id"));
		// A cancellation is detected by comparing the title with the localised cancel-order title;
		// in that case the commission section is hidden.
		if (title.equals(res.getString(GlobalUtil.getResourcesID(res,
				"trade_cancelorder_alert_title", "string")))) {
			commisionLinearLayout.setVisibility(View.GONE);
		} else {
			commisionLinearLayout.setVisibility(View.VISIBLE);
		}
		accountTextView = (TextView) findViewById(GlobalUtil.getResourcesID(res, "AccountId",
				"id"));
		codeTextView = (TextView) findViewById(GlobalUtil.getResourcesID(res, "StockCode",
				"id"));
		nameTextView = (TextView) findViewById(GlobalUtil.getResourcesID(res, "StockName",
				"id"));
		priceTextView = (TextView) findViewById(GlobalUtil.getResourcesID(res, "CommisionPrice",
				"id"));
		numTextView = (TextView) findViewById(GlobalUtil.getResourcesID(res, "CommisionNum",
				"id"));
		totalTextView = (TextView) findViewById(GlobalUtil.getResourcesID(res, "CommisionTotal",
				"id"));
		TableLayout updateTableLayout = (TableLayout) findViewById(GlobalUtil
				.getResourcesID(res, "CommisionTableLayout", "id"));
		// The password table is shown only when tradePwdType is 0; otherwise OK uses the stored
		// login password.
		if (GlobalUtilTrade.tradePwdType == 0) {
			updateTableLayout.setVisibility(View.VISIBLE);
		} else {
			updateTableLayout.setVisibility(View.GONE);
		}
		tradepassEdit = (EditText) findViewById(GlobalUtil.getResourcesID(res, "tradepassEdit", "id"));
		checkbox = (CheckBox) findViewById(GlobalUtil.getResourcesID(res, "trade_selectinputpasswordId", "id"));
		if (isSelect) {
			System.out.println("~~~~~~~~~~~~~true~~~~~~~~~~~~~~~");
			checkbox.setChecked(true);
		} else {
			System.out.println("~~~~~~~~~~~~~false~~~~~~~~~~~~~~~");
			checkbox.setChecked(false);
		}

		// Checked leaves the field empty and focuses it; unchecked refills it with the saved
		// password.
		if (checkbox.isChecked()) {
			if (tradepassEdit.getText().toString() == null
					|| "".equals(tradepassEdit.getText().toString())) {
				tradepassEdit.requestFocus();
			}
		} else {
			tradepassEdit.setText(temp);
		}
		// Only records the state in the static flag, which takes effect the next time a dialog is
		// created.
		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton checkbox, boolean isChecked) {
				if (isChecked) {
					System.out.println("~~~~~~~~~~~~~isChecked~~~~~~~~~~~~~~~");
					isSelect = true;
				} else {
					System.out.println("~~~~~~~~~~~~~isNotChecked~~~~~~~~~~~~~~~");
					isSelect = false;
				}
			}
		});
		totalTextView = (TextView) findViewById(GlobalUtil.getResourcesID(res, "CommisionTotal",
				"id"));
		accountTextView.setText(accountId);
		codeTextView.setText(stockCode);
		nameTextView.setText(stockName);
		priceTextView.setText(price);
		numTextView.setText(num);
		totalTextView.setText(total);

		// Commas are removed before parsing; the inum > 0 test keeps the division below from
		// dividing by zero.
		int inum = NumberUtil.getInt(num.replaceAll(",", "").trim(), 0, 10);
		if (inum > 0 && !title.equals(res.getString(GlobalUtil.getResourcesID(res,
				"trade_cancelorder_alert_title", "string")))) {// 撤单费用不显示
			// 计算单笔交易费用
			feeTextView = (TextView) findViewById(GlobalUtil.getResourcesID(res, "CommisionFee",
					"id"));
			// Example: total "1,500" and num "1,000" give 1500.0 / 1000 = 1.5, formatted with 3 as
			// the digit argument.
			feeTextView
					.setText(res.getString(GlobalUtil.getResourcesID(res,
							"trade_trade_fee", "string"))
							+ NumberUtil.decimalFormat(NumberUtil.getDouble(
									total.replaceAll(",", ""), 0) / inum, 3));
		}
		okBtn = (Button) findViewById(GlobalUtil.getResourcesID(res, "ButtonOk", "id"));
		okBtn.setText(btnLabel);
		okBtn.setOnClickListener(this);

		findViewById(GlobalUtil.getResourcesID(res, "ButtonCancel","id")).setOnClickListener(this);
	}

	public void onClick(View v) {
		if (v.getId() == GlobalUtil.getResourcesID(res, "ButtonOk", "id")) {
			// With tradePwdType 0 and an empty field, tradePwd keeps its previous value, yet
			// commit is still called.
			if (GlobalUtilTrade.tradePwdType != 0) {
				GlobalUtilTrade.tradePwd = GlobalUtilTrade.pwd;
			} else if (tradepassEdit.getText().toString() != null
					&& !"".equals(tradepassEdit.getText().toString())) {
				temp = tradepassEdit.getText().toString();
				GlobalUtilTrade.tradePwd = temp;
			}
			// The dialog is not dismissed here.
			activity.commit();
		} else if (v.getId() == GlobalUtil.getResourcesID(res, "ButtonCancel", "id")) {
			this.cancel();
		}
	}
}
