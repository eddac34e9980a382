/*
 * Shows a form for the pregnancy base data (date kind, date and pre-pregnancy weight), filled in
 * from the init-info record read from the database when the view is built. When the register
 * button is tapped, it reads the widgets and passes the values to the host activity through
 * OnClickRegistPregnancyInfo; the code here writes nothing to the database. onAttach rejects a
 * host that does not implement that callback, and that check is what makes the cast in the click
 * handler hold.
 */
package jp.co.galnevia.ninpumemo.setting;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;

import java.util.Calendar;
import java.util.Locale;

import jp.co.galnevia.ninpumemo.R;
import jp.co.galnevia.ninpumemo.base.BaseFragment;
import jp.co.galnevia.ninpumemo.base.OnClickSafeListener;
import jp.co.galnevia.ninpumemo.db.DBOpenHelper;
import jp.co.galnevia.ninpumemo.db.InitInfoDAO;
import jp.co.galnevia.ninpumemo.db.InitInfoDTO;
import jp.co.galnevia.ninpumemo.util.ConvertUtil;
import jp.co.galnevia.ninpumemo.util.LogUtil;

/**
 * ママデータ入力ビュー.
 * 日付区分(最終月経日/出産予定日)、日付、妊娠前体重を入力し、登録ボタンで呼び出し元に渡す。
 */
public class PregnancyFragment extends BaseFragment {

    private static final String TAG = "PregnancyFragment";

    private static final String BUNDLE_KEY_INIT = "init";

    /**
     * フラグメント呼び出しもとが実装すべきコールバック
     */
    public interface OnClickRegistPregnancyInfo {
        /**
         * 登録ボタン押下で呼び出し
         *
         * @param dateKind 日付区分 (InitInfoDAO.COLUMN_VALUE_DATE_KIND_*)
         * @param expectedDate 入力された日付
         * @param prepregnancyWeight 妊娠前体重(kg)、未入力はnull
         */
        void onClickRegistPregnancyInfo(int dateKind, java.util.Date expectedDate, Double prepregnancyWeight);
    }

    /**
     * Keeps isInit in the arguments bundle rather than a field, so the flag survives when the
     * system recreates the fragment through the no-argument constructor.
     */
    public static PregnancyFragment newInstance(boolean isInit) {
        PregnancyFragment fragment = new PregnancyFragment();
        Bundle args = new Bundle();
        args.putBoolean(BUNDLE_KEY_INIT, isInit);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Failing at attach time, before any view exists, is what lets the register handler cast
        // getActivity() to the callback without a check.
        if (!(context instanceof OnClickRegistPregnancyInfo)) {
            throw new IllegalStateException();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.d(TAG, "#onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_pregnancy, container, false);
        final RadioGroup radioGroup = (RadioGroup) rootView.findViewById(R.id.radio_group);
        final DatePicker datePicker = (DatePicker) rootView.findViewById(R.id.datePicker);
        final EditText textWeight = (EditText) rootView.findViewById(R.id.text_weight);

        // 登録済みのデータを表示する
        InitInfoDTO initInfo = null;
        // The helper is closed in finally even when the read throws, though the exception still
        // leaves onCreateView.
        DBOpenHelper helper = DBOpenHelper.getInstance(getContext());
        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            initInfo = new InitInfoDAO().getInitInfo(db);
        } finally {
            helper.close();
        }
        // Expected date is the default and is replaced only for the period kind, so a null or
        // unknown stored kind shows as expected date.
        radioGroup.check(R.id.radio_expected);
        if (initInfo != null) {
            // The null check must come first, because the comparison unboxes the stored kind and
            // would throw on null.
            if (initInfo.getDateKind() != null
                    && initInfo.getDateKind() == InitInfoDAO.COLUMN_VALUE_DATE_KIND_PERIOD) {
                radioGroup.check(R.id.radio_period);
            }
            // A null, zero or negative stored date counts as not entered, and the picker keeps its
            // initial date.
            if (initInfo.getExpectedDate() != null && initInfo.getExpectedDate() > 0) {
                Calendar cal = Calendar.getInstance(Locale.JAPAN);
                cal.setTime(ConvertUtil.toDate(initInfo.getExpectedDate()));
                // Calendar.MONTH is 0-based, as DatePicker.updateDate expects, so January passes
                // as 0 with no offset.
                datePicker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
            }
            // A weight of 0 or below is left blank; a stored 52.5 shows as "52.5" and 50 as
            // "50.0".
            if (initInfo.getPrepregnancyWeight() != null && initInfo.getPrepregnancyWeight() > 0) {
                textWeight.setText(String.valueOf(initInfo.getPrepregnancyWeight()));
            }
        }

        Button btnRegist = (Button) rootView.findViewById(R.id.btn_regist);
        btnRegist.setOnClickListener(new OnClickSafeListener() {
            @Override
            public void fireOnClick(View v) {
                super.fireOnClick(v);
                // Any state other than the period button, including no selection, is sent as the
                // expected-date kind.
                int dateKind = radioGroup.getCheckedRadioButtonId() == R.id.radio_period
                        ? InitInfoDAO.COLUMN_VALUE_DATE_KIND_PERIOD
                        : InitInfoDAO.COLUMN_VALUE_DATE_KIND_EXPECTED;
                Calendar cal = Calendar.getInstance(Locale.JAPAN);
                // set() changes only year, month and day, so the Date passed on keeps the current
                // time of day from getInstance.
                cal.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                Double weight = null;
                String weightText = textWeight.getText().toString().trim();
                // Blank text gives a null weight. Text that fails to parse, such as "5..0", is
                // only logged and is also sent as null, so the host sees no difference from an
                // empty field.
                if (!TextUtils.isEmpty(weightText)) {
                    try {
                        weight = Double.valueOf(weightText);
                    } catch (NumberFormatException e) {
                        LogUtil.e(TAG, "weight=" + weightText, e);
                    }
                }
                ((OnClickRegistPregnancyInfo) getActivity()).onClickRegistPregnancyInfo(dateKind, cal.getTime(), weight);
            }
        });
        return rootView;
    }
}
