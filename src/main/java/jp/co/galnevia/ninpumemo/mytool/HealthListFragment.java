/*
 * Shows one baby's health records as a list grouped by year, and reports the id of a tapped record
 * to the hosting activity. newInstance stores the baby id in the arguments, and onAttach requires
 * the host to implement OnSelectedHealthItemListener. Every onResume calls loadHealthData, which
 * reads the records through HealthDAO and rebuilds the adapter with year headers and a closing
 * footer. HealthArrayAdapter draws each ListViewItem by its type, switching one row view between a
 * header layout, a record layout and a spacer.
 */
package jp.co.galnevia.ninpumemo.mytool;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.legacy.widget.Space;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

import jp.co.galnevia.ninpumemo.R;
import jp.co.galnevia.ninpumemo.base.BaseFragment;
import jp.co.galnevia.ninpumemo.base.OnItemClickSafeListener;
import jp.co.galnevia.ninpumemo.db.DBOpenHelper;
import jp.co.galnevia.ninpumemo.db.HealthDAO;
import jp.co.galnevia.ninpumemo.db.HealthDTO;
import jp.co.galnevia.ninpumemo.timeline.BabyTimelineActivity;
import jp.co.galnevia.ninpumemo.util.ConvertUtil;
import jp.co.galnevia.ninpumemo.util.LogUtil;

public class HealthListFragment extends BaseFragment {
  private static final String TAG = BabyTimelineActivity.class.getSimpleName();

  private static final String BUNDLE_KEY_BABY_ID = "baby_id";

  private Context mContext;
  private View mRootView;

  /**
   * The id is stored with putInt, which unboxes it, so a null babyId throws here; a value of 0
   * turns off the height column in loadHealthData.
   */
  public static HealthListFragment newInstance(final Integer babyId){
    final HealthListFragment fragment = new HealthListFragment();
    final Bundle args = new Bundle();
    args.putInt(BUNDLE_KEY_BABY_ID, babyId);
    fragment.setArguments(args);

    return fragment;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    // The host must implement the listener because the click handler casts mContext to it; any
    // other host fails here with IllegalStateException.
    if(context instanceof OnSelectedHealthItemListener) {
      mContext = context;
    }else{
      throw new IllegalStateException();
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    mRootView = inflater.inflate(R.layout.fragment_health_list, container, false);

    ListView listView = mRootView.findViewById(R.id.list_view);
    listView.setOnItemClickListener(new OnItemClickSafeListener() {
      @Override
      public void fireItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header and footer rows carry a null healthDTO, so only ITEM rows are forwarded, passing
        // the record's id to the host.
        ListViewItem item = (ListViewItem) ((ListView) parent).getItemAtPosition(position);
        if(item.itemType != LIST_VIEW_ITEM_TYPE.ITEM){
          return;
        }

        ((OnSelectedHealthItemListener) mContext).onSelectedHealthItem(item.healthDTO.getId());
      }
    });
    return mRootView;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Reloading on each resume rebuilds the list from the database, so changes saved while this
    // fragment was hidden show up when it returns.
    loadHealthData();
  }

  public void loadHealthData(){
    DBOpenHelper helper = DBOpenHelper.getInstance(getContext());
    int babyId = getArguments().getInt(BUNDLE_KEY_BABY_ID);

    List<HealthDTO> healthList = null;

    try{
      SQLiteDatabase db = helper.getReadableDatabase();
      healthList = (new HealthDAO()).getHealthListByBabyId(db, babyId);

    }catch (Exception e) {
      LogUtil.e(TAG, "#refreshListView", e);
    }finally {
      // The helper is closed in finally whether the query returned or threw.
      helper.close();
    }

    ListView listView = mRootView.findViewById(R.id.list_view);

    // The first visible position is taken before the adapter is replaced and restored at the end,
    // so a reload keeps the scroll position instead of jumping to the top.
    int currentPos = listView.getFirstVisiblePosition();

    // Header rows show the height label only for a non-zero baby id.
    HealthArrayAdapter adapter = new HealthArrayAdapter(getContext(), R.layout.parts_health_item, babyId != 0);
    int lastYear = 0;
    for(HealthDTO healthDTO : healthList){
      // Integer division drops the last four digits of the register date, so 12345678 gives 1234.
      // A header is added whenever this value differs from the previous record's, and because
      // lastYear starts at 0 the first record gets one for any non-zero year. Records of one year
      // share a single header only if the query returns them grouped together.
      final int year = healthDTO.getRegistDate() / 10000;
      Log.d("HealthListFragment", "year = " + String.valueOf(year));
      if(lastYear != year){
        adapter.add(new ListViewItem(null, LIST_VIEW_ITEM_TYPE.HEADER));
        lastYear = year;
      }
      adapter.add(new ListViewItem(healthDTO));
    }
    // The trailing footer row is drawn as a spacer only.
    adapter.add(new ListViewItem(null, LIST_VIEW_ITEM_TYPE.FOOTER));

    listView.setAdapter(adapter);
    listView.setScrollingCacheEnabled(false);

    listView.setSelectionFromTop(currentPos, 0);
  }

  /**
   * One row of the list: an ITEM wraps a record, while HEADER and FOOTER rows hold null.
   */
  private class ListViewItem{
    private HealthDTO healthDTO;
    private LIST_VIEW_ITEM_TYPE itemType;

    private ListViewItem(HealthDTO healthDTO){
      this(healthDTO, LIST_VIEW_ITEM_TYPE.ITEM);
    }

    private ListViewItem(HealthDTO healthDTO, LIST_VIEW_ITEM_TYPE itemType){
      this.healthDTO = healthDTO;
      this.itemType = itemType;
    }
  }

  private enum LIST_VIEW_ITEM_TYPE {
    HEADER,
    FOOTER,
    ITEM
  }

  /**
   * Row views are recycled across all three types, so getView sets the visibility of the record
   * layout, the header layout and the spacer on every call.
   */
  private class HealthArrayAdapter extends ArrayAdapter<ListViewItem> {
    private int mResourceId;
    private boolean mShowHeight;

    public HealthArrayAdapter(Context context, int resourceId, boolean showHeight) {
      super(context, resourceId);
      mResourceId = resourceId;
      mShowHeight = showHeight;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      final ListViewItem listViewItem = getItem(position);
      final HealthDTO healthDTO = listViewItem.healthDTO;
      View v = convertView;

      if(v == null){
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        v = inflater.inflate(mResourceId, null);
      }

      ViewGroup resultListLayout = v.findViewById(R.id.result_list_layout);
      ViewGroup resultListHeaderLayout = v.findViewById(R.id.result_list_header_layout);
      Space spacer = v.findViewById(R.id.spacer);

      if(listViewItem.itemType == LIST_VIEW_ITEM_TYPE.HEADER){
        resultListLayout.setVisibility(View.GONE);
        resultListHeaderLayout.setVisibility(View.VISIBLE);
        spacer.setVisibility(View.GONE);

        TextView heightLabel = v.findViewById(R.id.label_height);
        heightLabel.setVisibility(mShowHeight ? View.VISIBLE : View.GONE);

        // The header at position 0 gets the layout's own background, also on a recycled view;
        // later headers get the other colour.
        if(position > 0){
          resultListHeaderLayout.setBackgroundColor(Color.parseColor("#40d9c4"));
        }else{
          resultListHeaderLayout.setBackgroundColor(Color.parseColor("#F48FB1"));
        }

        // A header is only ever added directly before a record, so position + 1 always exists and
        // holds an ITEM.
        TextView yearLabel = v.findViewById(R.id.label_year);

        // the year header takes its year from the item that follows it
        final Integer registDate = getItem(position + 1).healthDTO.getRegistDate();
        final CharSequence yearLabelText = DateFormat.format("yyyy年", ConvertUtil.toDate(registDate));
        yearLabel.setText(yearLabelText);

      }else if(listViewItem.itemType == LIST_VIEW_ITEM_TYPE.ITEM) {
        resultListLayout.setVisibility(View.VISIBLE);
        resultListHeaderLayout.setVisibility(View.GONE);
        spacer.setVisibility(View.GONE);

        // The pattern #.00 prints two decimals and drops a zero integer part, so 50.5 becomes
        // 50.50cm and 0.5 becomes .50cm.
        NumberFormat heightDecimalFormat = new DecimalFormat("#.00cm");
        NumberFormat weightDecimalFormatWithG = new DecimalFormat("#g");
        NumberFormat weightDecimalFormatWithKg = new DecimalFormat("#.00kg");
        NumberFormat bodyTemperatureDecimalFormat = new DecimalFormat("#.0℃");

        TextView dateTextView = v.findViewById(R.id.text_date);
        TextView heightTextView = v.findViewById(R.id.text_height);
        TextView weightTextView = v.findViewById(R.id.text_weight);
        TextView bodyTemperatureTextView = v.findViewById(R.id.text_body_temperature);

        dateTextView.setText(DateFormat.format("M/d", ConvertUtil.toDate(healthDTO.getRegistDate())));

        // A record with baby id 0 hides its height cell with INVISIBLE, which keeps the cell's
        // space in the row layout.
        if(healthDTO.getBabyId() == 0){
          heightTextView.setText("");
          heightTextView.setVisibility(View.INVISIBLE);
        }else if(healthDTO.getHeight() != null){
          heightTextView.setText(heightDecimalFormat.format(healthDTO.getHeight()));
        }else{
          heightTextView.setText("");
        }

        if(healthDTO.getWeight() != null){
          // Both branches read the stored weight as grams: WEIGHT_UNIT_G prints it as it is, and
          // any other unit divides it by 1000 and prints two decimals in kg.
          if(healthDTO.getWeightUnit() == HealthDTO.WEIGHT_UNIT_G){
            weightTextView.setText(weightDecimalFormatWithG.format(healthDTO.getWeight()));
          }else{
            weightTextView.setText(weightDecimalFormatWithKg.format(healthDTO.getWeight() / 1000));
          }
        }else {
          weightTextView.setText("");
        }

        if(healthDTO.getBodyTemperature() != null){
          bodyTemperatureTextView.setText(bodyTemperatureDecimalFormat.format(healthDTO.getBodyTemperature()));
        }else {
          bodyTemperatureTextView.setText("");
        }
      }else{
        // FOOTER rows hide both layouts and show only the spacer.
        resultListLayout.setVisibility(View.GONE);
        resultListHeaderLayout.setVisibility(View.GONE);
        spacer.setVisibility(View.VISIBLE);
      }

      return v;
    }
  }

  /**
   * Implemented by the host activity, which receives the id of the tapped record.
   */
  interface OnSelectedHealthItemListener{
    void onSelectedHealthItem(int healthDTOId);
  }
}
