/*
 * Shows the selectable frames as a grid of icons and returns the chosen frame's drawable ID to the
 * calling screen. The adapter draws its cells from iconIds. A tap reads imageIds at the same
 * position, puts that value under the "frame" extra and closes with RESULT_OK. The two arrays are
 * parallel, so each icon and its frame must sit at the same index.
 */
package jp.co.galnevia.ninpumemo.editimage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import jp.co.galnevia.ninpumemo.R;
import jp.co.galnevia.ninpumemo.base.BaseActionBarActivity;
import jp.co.galnevia.ninpumemo.util.AnalyticsUtil;
import jp.co.galnevia.ninpumemo.util.TrackUtil;

/**
 * 画像のフレーム選択画面
 */
public class FrameListActivity extends BaseActionBarActivity {

	/**
	 * 画像のＩＤ
	 */
	public int[] imageIds = new int[] {
			0,
			R.drawable.frm_001,
			R.drawable.frm_002,
			R.drawable.frm_003,
			R.drawable.frm_004,
			R.drawable.frm_005,
			R.drawable.frm_006,
			R.drawable.frm_007,
			R.drawable.frm_008,
			R.drawable.frm_009,
			R.drawable.frm_010,
			R.drawable.frm_011,
			R.drawable.frm_012,
			R.drawable.frm_013,
			R.drawable.frm_014,
			R.drawable.frm_015,
			R.drawable.frm_016,
			R.drawable.frm_017,
			R.drawable.frm_018,
			R.drawable.frm_019,
			R.drawable.frm_020,
	};

	/**
	 * アイコンのＩＤ
	 */
	public int[] iconIds = new int[] {
			R.drawable.btn_frm_000,
			R.drawable.btn_frm_001,
			R.drawable.btn_frm_002,
			R.drawable.btn_frm_003,
			R.drawable.btn_frm_004,
			R.drawable.btn_frm_005,
			R.drawable.btn_frm_006,
			R.drawable.btn_frm_007,
			R.drawable.btn_frm_008,
			R.drawable.btn_frm_009,
			R.drawable.btn_frm_010,
			R.drawable.btn_frm_011,
			R.drawable.btn_frm_012,
			R.drawable.btn_frm_013,
			R.drawable.btn_frm_014,
			R.drawable.btn_frm_015,
			R.drawable.btn_frm_016,
			R.drawable.btn_frm_017,
			R.drawable.btn_frm_018,
			R.drawable.btn_frm_019,
			R.drawable.btn_frm_020,
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must contain the icon_list_toolbar and gridView2 views that are looked up
		// below.
		setContentView(R.layout.activity_icon_list);

		// ツールバー取得
		Toolbar toolbar = (Toolbar) findViewById(R.id.icon_list_toolbar);
		setSupportActionBar(toolbar);

		setTitle("フレーム選択");
		// 戻るボタン表示
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		GridView gridView = (GridView) this.findViewById(R.id.gridView2);
		// The adapter inflates through the application context rather than the activity. Its cell
		// count is iconIds.length, which is 21 here.
		gridView.setAdapter(new FrameListAdapter(this.getApplicationContext()));

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent intent = new Intent();
				// Position 0 maps to imageIds[0], which is 0. That value passes the -1 check in
				// ImageEditActivity, so 0 reaches addFrame as the chosen frame. Any other position
				// sends the matching frm_ drawable; for example, position 3 sends frm_003.
				intent.putExtra("frame", imageIds[position]);

				// 親画面へ戻り
				setResult(RESULT_OK, intent);
				finishToActivity();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Logged on every resume, so coming back to this screen counts as another view.
		AnalyticsUtil.getInstance(this).logScreen(this, TrackUtil.PV_SCREEN.IMAGE_FRAME.toString(), this.getClass().getName());
	}

	/**
	 * グリッドビューのImageAdapter
	 * 
	 */
	class FrameListAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater = null;

		/**
		 * コンストラクタ
		 * 
		 * @param context
		 */
		public FrameListAdapter(Context context) {
			mLayoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// The count comes from iconIds only. imageIds needs at least as many entries, or a tap
			// on the last icons would index past its end.
			return iconIds.length;
		}

		@Override
		public Object getItem(int position) {
			return iconIds[position];
		}

		@Override
		public long getItemId(int position) {
			// Every item reports ID 0, so the click listener relies on position, not id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Cells are inflated once and then reused through convertView. Because the parent
				// is null, the grid's layout params are not applied at inflation.
				convertView = mLayoutInflater.inflate(
						R.layout.view_grid_image, null);
			}

			ImageView view = (ImageView) convertView
					.findViewById(R.id.grid_thumbnail);

			view.setImageResource(iconIds[position]);

			return view;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case android.R.id.home:
				// The up button closes the screen without calling setResult here, so no frame
				// extra reaches the caller.
				finishToActivity();
				return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
