/*
 * Shows the platform time picker preset to the hour and minute of a given date and forwards the
 * chosen time to the host activity with a caller-chosen widget id. onCreateDialog takes the hour
 * and minute from the stored Date. onTimeSet passes the result on only if the activity implements
 * OnTimeSetListener.
 */
package jp.co.galnevia.ninpumemo.dialog;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatDialogFragment;

import java.util.Calendar;
import java.util.Date;

import jp.co.galnevia.ninpumemo.R;
import jp.co.galnevia.ninpumemo.util.LogUtil;

/** TimePickerDialogFragment */
public class TimePickerDialogFragment extends AppCompatDialogFragment implements TimePickerDialog.OnTimeSetListener {

    private static final String TAG = TimePickerDialogFragment.class.getSimpleName();

    private static final String BUNDLE_KEY_WIDGET_ID = "widget_id";
    private static final String BUNDLE_KEY_TARGET_DATE = "target_date";

    /**
     * インスタンスの生成
     * @param widgetId 元のWidgetID
     * @param targetDate 設定日付
     * @return インスタンス
     */
    public static TimePickerDialogFragment newInstance(int widgetId, Date targetDate) {
        TimePickerDialogFragment fragment = new TimePickerDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLE_KEY_WIDGET_ID, widgetId);
        bundle.putSerializable(BUNDLE_KEY_TARGET_DATE, targetDate);
        fragment.setArguments(bundle);

        return fragment;
    }


    /**
     * タイムピッカーコールバック
     */
    public interface OnTimeSetListener {
        /**
         * 値設定時のコールバック
         * @param widgetId 元のWidgetID
         * @param hour 時
         * @param minute 分
         */
        void onTimeSet(int widgetId, int hour, int minute);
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
        // targetDate must not be null, since Calendar.setTime reads from it; the date part is
        // ignored and only the time fields are used.
        calendar.setTime(targetDate);
        // HOUR_OF_DAY gives 0 to 23, matching the 24-hour mode requested below, so 14:30 opens as
        // 14 and 30.
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        // Reuses the date picker style, and the final true selects the 24-hour view.
        return new TimePickerDialog(
            getActivity(),
            R.style.MyDatePickerStyle,
            this,
            hour,
            minute,
            true
        );
    }

    /**
     * 値設定時のコールバック
     */
    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Hosts that do not implement the listener are skipped without error. The widget id falls
        // back to -1 only when it is absent from the arguments.
        if ((getActivity() instanceof OnTimeSetListener)) {
            LogUtil.d(TAG, "call onTimeSet");
            Bundle bundle = getArguments();
            int widgetId = bundle.getInt(BUNDLE_KEY_WIDGET_ID, -1);
            ((OnTimeSetListener)getActivity()).onTimeSet(widgetId, hourOfDay, minute);
        }
        // Runs after every time set, whether or not the host received the callback.
        LogUtil.d(TAG, getContext().toString());
    }

}
