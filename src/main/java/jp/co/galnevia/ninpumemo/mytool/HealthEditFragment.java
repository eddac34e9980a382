/*
 * Shows a form for one health record of a baby (height, weight, body temperature and date) and
 * either creates, updates or deletes it through HealthDAO. newInstance puts the baby and health
 * ids in the arguments, and each method reads them again from there. onCreateView fills the form
 * from the stored record, if there is one. It also takes hints from the nearest earlier records
 * that hold each value. The save menu item runs registHealth, which checks the input, writes it in
 * a transaction and reports the result to the host through Callback. Weight is kept in grams, and
 * the kg/g choice is kept alongside it only for display.
 */
package jp.co.galnevia.ninpumemo.mytool;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.co.galnevia.ninpumemo.R;
import jp.co.galnevia.ninpumemo.base.BaseFragment;
import jp.co.galnevia.ninpumemo.base.OnClickSafeListener;
import jp.co.galnevia.ninpumemo.db.DBOpenHelper;
import jp.co.galnevia.ninpumemo.db.HealthDAO;
import jp.co.galnevia.ninpumemo.db.HealthDAO.RequiredTarget;
import jp.co.galnevia.ninpumemo.db.HealthDTO;
import jp.co.galnevia.ninpumemo.util.ConvertUtil;
import jp.co.galnevia.ninpumemo.util.KeyboardUtil;
import jp.co.galnevia.ninpumemo.util.LogUtil;

public class HealthEditFragment extends BaseFragment {

  private static final String TAG = "HealthEditFragment";

  private static final String BUNDLE_KEY_BABY_ID = "baby_id";
  private static final String BUNDLE_KEY_HEALTH_ID = "health_id";

  /**
   * Menu.FIRST is 1, so this id is 2; onOptionsItemSelected matches on it.
   */
  private static final int MENU_SAVE = Menu.FIRST + 1;

  private TextView mTextHeight;
  private TextView mTextWeight;
  private RadioGroup mRadioGroup;
  private DatePicker mDatePicker;
  private TextView mTextBodyTemperature;

  /**
   * Set in onAttach only after the Callback check, so every later cast of it to Callback holds.
   */
  private Context mContext;

  /**
   * Kept so the radio listener can look up the checked button and the weight label after
   * onCreateView returns.
   */
  private View mRootView;

  /**
   * babyId and healthId are both unboxed, so neither may be
   * null. A health id of 0 means a new record, and a baby id of 0 hides height and the unit
   * choice.
   */
  public static HealthEditFragment newInstance(Integer babyId, Integer healthId) {
    final HealthEditFragment fragment = new HealthEditFragment();
    final Bundle args = new Bundle();
    args.putInt(BUNDLE_KEY_BABY_ID, babyId);
    args.putInt(BUNDLE_KEY_HEALTH_ID, healthId);
    fragment.setArguments(args);
    return fragment;
  }

  public HealthEditFragment() {

  }

  @Override
  public void onAttach(final Context context) {
    super.onAttach(context);
    // Failing here, at attach time, keeps each later ((Callback) mContext) cast from throwing
    // during a click.
    if (!(context instanceof Callback)) {
      throw new IllegalStateException();
    }
    mContext = context;
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
      final Bundle savedInstanceState) {
    mRootView = inflater.inflate(R.layout.fragment_health_edit, container, false);
    mTextHeight = mRootView.findViewById(R.id.text_height);
    mTextWeight = mRootView.findViewById(R.id.text_weight);
    mRadioGroup = mRootView.findViewById(R.id.radio_group);

    mDatePicker = mRootView.findViewById(R.id.datePicker);
    mTextBodyTemperature = mRootView.findViewById(R.id.text_body_temperature);
    final Button btnDelete = mRootView.findViewById(R.id.btn_delete);


    // Registered before any check() call below, so the unit chosen in code also updates the weight
    // label and input type. Grams accept whole numbers only, while kg also accepts a decimal
    // point.
    mRadioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

      @Override
      public void onCheckedChanged(final RadioGroup group, final int checkedId) {
        KeyboardUtil.hideKeyboard(group,
            (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE));
        final RadioButton radioButton = mRootView.findViewById(checkedId);
        ((TextView) mRootView.findViewById(R.id.label_weight)).setText(radioButton.getText());
        if (checkedId == R.id.radio_g) {
          mTextWeight.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else {
          mTextWeight.setInputType(
              InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
      }
    });

    setHasOptionsMenu(true);

    // nfZero prints grams with no fraction, e.g. 3250.0 gives "3250". nfDecimal prints kg with two
    // decimals, e.g. 3250 / 1000 = 3.25 gives "3.25", and 3000 gives "3.00".
    final NumberFormat nfZero = new DecimalFormat("#");
    final NumberFormat nfDecimal = new DecimalFormat("#.00");

    final Bundle arguments = getArguments();
    final int babyId = arguments.getInt(BUNDLE_KEY_BABY_ID);
    final int healthId = arguments.getInt(BUNDLE_KEY_HEALTH_ID);

    // With no baby, height and the unit choice are hidden and kg is forced, so weight is always
    // entered and saved as kg.
    if (babyId == 0) {
      final TextView labelHeight = mRootView.findViewById(R.id.label_height);
      mTextHeight.setVisibility(View.GONE);
      labelHeight.setVisibility(View.GONE);
      mRadioGroup.setVisibility(View.GONE);
      mRadioGroup.check(R.id.radio_kg);
    }

    // The helper is closed in the finally block even if a query throws.
    final DBOpenHelper helper = DBOpenHelper.getInstance(getContext());
    HealthDTO nearBodyHeightDTO = null;
    try {
      final SQLiteDatabase database = helper.getReadableDatabase();

      HealthDAO dao = new HealthDAO();

      // A null result takes the else branch, which starts the picker on today and leaves the
      // fields empty.
      final HealthDTO dto = dao.getHealthById(database, healthId);
      if (dto != null) {
        LogUtil.d(TAG, "health.height=" + dto.getHeight());
        if (dto.getHeight() != null) {
          mTextHeight.setText(ConvertUtil.toString(dto.getHeight()));
        }
        if (dto.getWeight() != null) {
          if (dto.getWeightUnit() == HealthDTO.WEIGHT_UNIT_G) {
            mTextWeight.setText(nfZero.format(dto.getWeight()));
          } else {
            // Stored grams are shown as kg.
            mTextWeight.setText(nfDecimal.format(dto.getWeight() / 1000));
          }
        }
        // This check fires the radio listener, which also sets the label and input type for the
        // stored unit.
        int checkedId = (dto.getWeightUnit() == HealthDTO.WEIGHT_UNIT_G) ? R.id.radio_g
            : R.id.radio_kg;
        mRadioGroup.check(checkedId);
        if (dto.getBodyTemperature() != null) {
          mTextBodyTemperature.setText(ConvertUtil.toString(dto.getBodyTemperature()));
        }

        // Register dates are stored as yyyymmdd ints, the form that registHealth writes. Calendar
        // months are zero-based, as DatePicker expects.
        Date registDate = ConvertUtil.toDate(dto.getRegistDate());
        final Calendar calendar = Calendar.getInstance(Locale.JAPAN);
        calendar.setTime(registDate);
        mDatePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH), new OnDateChangedListener() {

              @Override
              public void onDateChanged(final DatePicker view, final int year,
                  final int monthOfYear, final int dayOfMonth) {
                KeyboardUtil.hideKeyboard(view,
                    (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE));

              }
            });
      } else {
        // A new record starts on today's date in the Japan locale calendar.
        final Calendar calendar = Calendar.getInstance(Locale.JAPAN);
        mDatePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH), new OnDateChangedListener() {

              @Override
              public void onDateChanged(final DatePicker view, final int year,
                  final int monthOfYear, final int dayOfMonth) {
                KeyboardUtil.hideKeyboard(view,
                    (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE));

              }
            });
      }

      // Hints come from records before this date: the record's own date when editing, otherwise
      // now.
      Date baseDate = null;
      if (dto != null) {
        baseDate = ConvertUtil.toDate(dto.getRegistDate());
      } else {
        baseDate = new Date();
      }

      HealthDTO nearBodyDTO =
          dao.getHealthByLessThanDate(database, babyId, RequiredTarget.WEIGHT,
              ConvertUtil.toYYYYMMDD(baseDate));
      if (nearBodyDTO != null) {
        // The earlier record's unit is taken only when the form has no weight of its own to show.
        // A stored weight keeps the unit that was checked above.
        if (healthId == 0 || dto.getWeight() == null) {
          int tmpCheckedId = (nearBodyDTO.getWeightUnit() == HealthDTO.WEIGHT_UNIT_G)
              ? R.id.radio_g : R.id.radio_kg;
          mRadioGroup.check(tmpCheckedId);
        }
        // The hint uses the same gram or kg formatting as a stored value, e.g. 4100 g shows as
        // "4.10" in kg.
        if (nearBodyDTO.getWeightUnit() == HealthDTO.WEIGHT_UNIT_G) {
          mTextWeight.setHint(nfZero.format(nearBodyDTO.getWeight()));
        } else {
          mTextWeight.setHint(nfDecimal.format(nearBodyDTO.getWeight() / 1000));
        }
      }

      // Looked up separately per field, so each hint can come from a different earlier record.
      nearBodyHeightDTO =
          dao.getHealthByLessThanDate(database, babyId, RequiredTarget.HEIGHT,
              ConvertUtil.toYYYYMMDD(baseDate));
      if (nearBodyHeightDTO != null) {
        mTextHeight.setHint(ConvertUtil.toString(nearBodyHeightDTO.getHeight()));
      }
      nearBodyDTO =
          dao.getHealthByLessThanDate(database, babyId, RequiredTarget.TEMPERATURE,
              ConvertUtil.toYYYYMMDD(baseDate));
      if (nearBodyDTO != null) {
        mTextBodyTemperature.setHint(ConvertUtil.toString(nearBodyDTO.getBodyTemperature()));
      }

    } finally {
      helper.close();
    }

    // Only an existing record can be deleted. The button asks the host to confirm instead of
    // deleting here.
    if (healthId != 0) {
      btnDelete.setOnClickListener(new OnClickSafeListener() {

        @Override
        public void fireOnClick(final View v) {
          super.fireOnClick(v);
          KeyboardUtil.hideKeyboard(v,
              (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE));
          ((Callback) mContext).onConfirmDelete();
        }
      });
    } else {
      // A new record has nothing to delete, so the button is hidden.
      btnDelete.setVisibility(View.GONE);
    }

    return mRootView;
  }

  @Override
  public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
    // Always shown in the action bar, so saving never sits in the overflow menu.
    menu.add(Menu.NONE, MENU_SAVE, Menu.NONE, "登録")
        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    switch (item.getItemId()) {
      case MENU_SAVE:
        registHealth();
        return true;
      default:
        break;
    }
    // Returning false lets other handlers process items this fragment does not own.
    return false;
  }

  private void registHealth() {
    final Bundle arguments = getArguments();
    final int babyId = arguments.getInt(BUNDLE_KEY_BABY_ID);
    final int healthId = arguments.getInt(BUNDLE_KEY_HEALTH_ID);

    LogUtil.d(TAG, "#registHealth babyId=" + babyId + " healthId=" + healthId);

    final Calendar cal = Calendar.getInstance(Locale.JAPAN);
    // Only year, month and day are set; the time of day left in cal does not reach the yyyymmdd
    // int.
    cal.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
    int registDate = ConvertUtil.toYYYYMMDD(cal.getTime());

    final DBOpenHelper helper = DBOpenHelper.getInstance(getContext());
    SQLiteDatabase database = null;
    try {
      database = helper.getWritableDatabase();

      final HealthDAO dao = new HealthDAO();

      HealthDTO dto = null;
      // The stored record is loaded so its date can be compared and its object reused for the
      // update.
      if (healthId != 0) {
        dto = dao.getHealthById(database, healthId);
      }
      // Keeping an existing record on its own date is an edit. Any other date must have no record
      // for this baby, so one date holds at most one record. Returning here skips
      // onRegisteredHealth, while the finally block still closes the helper.
      if (dto != null && registDate == dto.getRegistDate()) {
        // 既存データを編集
      } else {
        // 別日のデータを上書き登録できない
        final List<HealthDTO> list = dao.getHealthListByDate(database, babyId, registDate);
        LogUtil.d(TAG, "healthList.size=" + list.size() + " at " + registDate);
        if (list.size() != 0) {
          ((Callback) mContext).onInputError("データ登録済みの日付です。変更してください。");
          return;
        }
      }
      // A new record, or an existing id with no row, gets a fresh object.
      if (dto == null) {
        dto = new HealthDTO();
      }

      LogUtil.d(TAG,
          "textHeight=" + mTextHeight.getText() + " textWeight=" + mTextWeight.getText());

      // A new record gets id 0 here; the choice between insert and update below is made on the
      // argument, not on this field.
      dto.setId(healthId);
      dto.setBabyId(babyId);
      dto.setRegistDate(registDate);
      // An empty field clears the value. Any other text is parsed, and a parse failure is caught
      // below.
      if ("".equals(mTextHeight.getText().toString())) {
        dto.setHeight(null);
      } else {
        dto.setHeight(Double.parseDouble(mTextHeight.getText().toString()));
      }
      if ("".equals(mTextWeight.getText().toString())) {
        dto.setWeight(null);
      } else {
        // Weight is saved in grams, e.g. 3.25 with kg checked becomes 3250.0, and 3250 with g
        // checked stays 3250.0.
        final double weight = Double.parseDouble(mTextWeight.getText().toString());
        int unit;
        if (mRadioGroup.getCheckedRadioButtonId() == R.id.radio_kg) {
          unit = 1000;
        } else {
          unit = 1;
        }
        dto.setWeight(weight * unit);
      }
      // The unit is saved even when weight is empty, so the next form opens on the same choice.
      dto.setWeightUnit((mRadioGroup.getCheckedRadioButtonId() == R.id.radio_g)
          ? HealthDTO.WEIGHT_UNIT_G : HealthDTO.WEIGHT_UNIT_KG);
      if ("".equals(mTextBodyTemperature.getText().toString())) {
        dto.setBodyTemperature(null);
      } else {
        dto.setBodyTemperature(Double.parseDouble(mTextBodyTemperature.getText().toString()));
      }
      // 最低限の入力チェック
      if (babyId == 0
          && (dto.getWeight() == null && dto.getBodyTemperature() == null)) {
        ((Callback) mContext).onInputError("体重または体温を入力してください。");
        // With no baby, height is hidden, so weight or temperature is required. Otherwise any one
        // of the three values is enough.
        return;
      } else if ((dto.getWeight() == null && dto.getHeight() == null
          && dto.getBodyTemperature() == null)) {
        ((Callback) mContext).onInputError("身長、体重、体温のいずれかを入力してください。");
        return;
      }

      // The transaction starts only after every early return, so none of them leaves a transaction
      // open.
      database.beginTransaction();

      if (healthId != 0) {
        dao.updateHealth(database, dto);
      } else {
        dao.insertHealth(database, dto);
      }

      // Without this mark, endTransaction in the finally block rolls the write back.
      database.setTransactionSuccessful();
    } catch (final Exception e) {
      // An unreadable number (e.g. a lone ".") or a failed write stores nothing, so the screen
      // stays open with its input.
      LogUtil.e(TAG, "#registHealth", e);
      ((Callback) mContext).onInputError("データを登録できませんでした。");
      return;
    } finally {
      // endTransaction commits when the transaction was marked successful and rolls back
      // otherwise. The guard covers failures that happen before beginTransaction.
      if (database != null && database.inTransaction()) {
        database.endTransaction();
      }
      helper.close();
    }

    ((Callback) mContext).onRegisteredHealth();
  }

  /**
   * Deletes the record named by the health id argument inside a transaction; failures are logged,
   * rolled back and reported to the host, which then stays open.
   */
  protected void deleteHealth() {
    // Only the health id selects the row; the baby id is read only for the log line.
    final Bundle arguments = getArguments();
    final int babyId = arguments.getInt(BUNDLE_KEY_BABY_ID);
    final int healthId = arguments.getInt(BUNDLE_KEY_HEALTH_ID);

    LogUtil.d(TAG, "#deleteHealth babyId=" + babyId + " healthId=" + healthId);

    final DBOpenHelper helper = DBOpenHelper.getInstance(getContext());
    SQLiteDatabase database = null;
    try {
      database = helper.getWritableDatabase();

      final HealthDAO dao = new HealthDAO();

      database.beginTransaction();

      // The delete runs in a transaction, so a failure rolls it back before the error callback.
      dao.deleteHealth(database, healthId);

      database.setTransactionSuccessful();
    } catch (final Exception e) {
      LogUtil.e(TAG, "#registHealth", e);
      ((Callback) mContext).onInputError("データを削除できませんでした。");
      return;
    } finally {
      if (database != null && database.inTransaction()) {
        database.endTransaction();
      }
      helper.close();
    }

    ((Callback) mContext).onDeletedHealth();
  }

  /**
   * Implemented by the host activity; onAttach refuses any other context. All failures, whether
   * from input checks or the database, go through onInputError as a message to show.
   */
  interface Callback {
    public void onRegisteredHealth();

    public void onDeletedHealth();

    public void onInputError(String message);

    public void onConfirmDelete();
  }
}
