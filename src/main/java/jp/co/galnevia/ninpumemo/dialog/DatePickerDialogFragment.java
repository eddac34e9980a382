/*
 * Shows the platform date picker preset to a given date and forwards the chosen date to the host
 * activity along with a caller-chosen widget id. The id and date are kept in the arguments.
 * onCreateDialog splits the date into year, month and day, and onDateSet passes the result on only
 * when the activity implements OnDateSetListener.
 */
package jp.co.galnevia.ninpumemo.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.appcompat.app.AppCompatDialogFragment;

import java.util.Calendar;
import java.util.Date;

import jp.co.galnevia.ninpumemo.R;

/** DatePickerDialogFragment */
public class DatePickerDialogFragment extends AppCompatDialogFragment implements DatePickerDialog.OnDateSetListener {

    private static final String BUNDLE_KEY_WIDGET_ID = "widget_id";
    private static final String BUNDLE_KEY_TARGET_DATE = "target_date";

    /**
     * インスタンスの生成
     * @param widgetId 元のWidgetID
     * @param targetDate 設定日付
     * @return インスタンス
     */
    public static DatePickerDialogFragment newInstance(int widgetId, Date targetDate) {
        DatePickerDialogFragment fragment = new DatePickerDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLE_KEY_WIDGET_ID, widgetId);
        bundle.putSerializable(BUNDLE_KEY_TARGET_DATE, targetDate);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * デートピッカーコールバック
     */
    public interface OnDateSetListener {
        /**
         * 値設定時のコールバック
         * @param widgetId 元のWidgetID
         * @param year 年
         * @param monthOfYear 月(Calendarと同じ0始まり)
         * @param dayOfMonth 日
         */
        void onDateSet(int widgetId, int year, int monthOfYear, int dayOfMonth);
    }

    /**
     * ダイアログの生成
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // 設定日付を取得
        Calendar calendar = Calendar.getInstance();
        Bundle bundle = getArguments();
        Date targetDate = (Date) bundle.getSerializable(BUNDLE_KEY_TARGET_DATE);
        // targetDate must not be null, since Calendar.setTime reads from it; the calendar uses the
        // default time zone and locale.
        calendar.setTime(targetDate);
        int year = calendar.get(Calendar.YEAR);
        // Calendar months are 0-based, the same as DatePickerDialog expects, so March is passed as
        // 2 with no adjustment.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        return new DatePickerDialog(
                getActivity(),
                R.style.MyDatePickerStyle,
                this,
                year,
                month,
                day);
    }

    /**
     * 値設定時のコールバック
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // A host without the listener gets no call and no error. The -1 default applies only if
        // the arguments lack the widget id, and newInstance always sets it.
        if ((getActivity() instanceof OnDateSetListener)) {
            Bundle bundle = getArguments();
            int widgetId = bundle.getInt(BUNDLE_KEY_WIDGET_ID, -1);
            ((OnDateSetListener)getActivity()).onDateSet(widgetId, year, month, dayOfMonth);
        }
    }
}
