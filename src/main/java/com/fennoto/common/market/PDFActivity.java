/*
 * Renders a PDF with Android's PdfRenderer, one page at a time as a bitmap scaled to the display
 * width. onResume opens the file named by the "pdf" extra only when it differs from the open one,
 * closing the old renderer first. showPage draws a page and updates the "n/total" status. The
 * bottom bar steps pages, and both bars can go back. The renderer is released in onDestroy.
 */
package com.fennoto.common.market;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.common.component.ToolBarMember;
import com.fennoto.common.market.service.GlobalUtil;

import java.io.File;

/**
 * Shows a downloaded PDF (extra "pdf": file name in /mnt/sdcard/SMXDown) one page at a time.
 */
public class PDFActivity extends BaseActivity {

	/**
	 * The "pdf" extra names a file relative to this directory.
	 */
	private static final String FILE_DIR = "/mnt/sdcard/SMXDown";

	private PdfRenderer renderer;
	/**
	 * The page on screen. Previous and next step from it, and showPage ignores steps out of range,
	 * so paging stops at the first and last page.
	 */
	private int pageIndex;
	/**
	 * Compared in onResume so that coming back to the same file does not reopen it and reset to
	 * page 0.
	 */
	private String fileName;
	private ToolBar topToolBar;
	private ImageView pageView;
	private TextView statusView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		GlobalUtil.setLocale(res);
		setContentView(GlobalUtil.getResourcesID(res, "market_pdf", "layout"));
		pageView = (ImageView) findViewById(GlobalUtil.getResourcesID(res, "imageView1", "id"));
		statusView = (TextView) findViewById(GlobalUtil.getResourcesID(res, "text", "id"));

		topToolBar = new ToolBar(this, ToolBar.TOP, new ToolBarMember.OnTabClickListener() {
			public void onTabClick(int stringResourceID) {
				if (stringResourceID == GlobalUtil.getResourcesID(res, "prev_back", "string")) {
					backToPrevActivity(true);
				}
			}
		});
		topToolBar.setButtonText(GlobalUtil.getResourcesID(res, "prev_back", "string"));
		((LinearLayout) findViewById(GlobalUtil.getResourcesID(res, "topLinearLayout", "id"))).addView(topToolBar);

		ToolBar bottomToolBar = new ToolBar(this, ToolBar.BOTTOM, new ToolBarMember.OnTabClickListener() {
			public void onTabClick(int stringResourceID) {
				if (stringResourceID == GlobalUtil.getResourcesID(res, "prev_page", "string")) {
					showPage(pageIndex - 1);
				} else if (stringResourceID == GlobalUtil.getResourcesID(res, "next_page", "string")) {
					showPage(pageIndex + 1);
				} else if (stringResourceID == GlobalUtil.getResourcesID(res, "bottom_back", "string")) {
					backToPrevActivity(true);
				}
			}
		});
		bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "prev_page", "string"),
				GlobalUtil.getResourcesID(res, "menu_shangyi1", "drawable"), GlobalUtil.getResourcesID(res, "menu_shangyi2", "drawable")));
		bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "next_page", "string"),
				GlobalUtil.getResourcesID(res, "menu_xiayi1", "drawable"), GlobalUtil.getResourcesID(res, "menu_xiayi2", "drawable")));
		bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_back", "string"),
				GlobalUtil.getResourcesID(res, "menu_fanhui1", "drawable"), GlobalUtil.getResourcesID(res, "menu_fanhui2", "drawable")));
		((LinearLayout) findViewById(GlobalUtil.getResourcesID(res, "bottomLinearLayout", "id"))).addView(bottomToolBar);
	}

	@Override
	protected void onResume() {
		super.onResume();
		String name = getIntent().getStringExtra("pdf");
		// A missing extra leaves the screen as it is.
		if (name != null && !name.equals(fileName)) {
			fileName = name;
			topToolBar.setTitleText(name);
			// Ensures at most one renderer and one descriptor are open at a time.
			closeRenderer();
			ParcelFileDescriptor fd = null;
			try {
				fd = ParcelFileDescriptor.open(new File(FILE_DIR, name), ParcelFileDescriptor.MODE_READ_ONLY);
				// PdfRenderer takes ownership of the descriptor and closes it when the renderer is
				// closed.
				renderer = new PdfRenderer(fd);
				showPage(0);
			} catch (Exception e) {
				// On failure, the path and the exception are shown in the status line instead of a
				// page.
				statusView.setText(new File(FILE_DIR, name) + ": " + e);
				// The descriptor is closed here only when no renderer took it over. If showPage
				// failed after the renderer was built, closeRenderer releases both later.
				if (renderer == null && fd != null) {
					try {
						fd.close();
					} catch (Exception ignored) {
					}
				}
			}
		}
		drawTradeTel(this);
	}

	private void showPage(int index) {
		if (renderer == null || index < 0 || index >= renderer.getPageCount()) {
			return;
		}
		// Updated only after the range check passes.
		pageIndex = index;
		PdfRenderer.Page page = renderer.openPage(index);
		int width = getWindowManager().getDefaultDisplay().getWidth();
		// Keeps the page's aspect ratio. For example, width 720 and a 595 by 842 page give
		// 720*842/595 = 1018 by integer division. Each Math.max keeps a zero page width or height
		// from dividing by zero or making an empty bitmap.
		Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, width * page.getHeight() / Math.max(1, page.getWidth())), Bitmap.Config.ARGB_8888);
		// Gives the page a white background, since rendering paints only the page content onto the
		// bitmap.
		bitmap.eraseColor(Color.WHITE);
		// A null clip and null transform draw the whole page scaled to fill the bitmap.
		page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
		// PdfRenderer allows one open page at a time, so the page is closed before another can be
		// opened.
		page.close();
		pageView.setImageBitmap(bitmap);
		// For example, index 0 of a 12-page file shows "1/12".
		statusView.setText((index + 1) + "/" + renderer.getPageCount());
	}

	private void closeRenderer() {
		if (renderer != null) {
			renderer.close();
			renderer = null;
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the renderer and, with it, the file descriptor.
		closeRenderer();
		super.onDestroy();
	}
}
