/*
 * A two-button confirmation dialog. Its title, message, button labels and request code are kept in
 * the fragment arguments, so they survive the fragment being recreated. The host must implement
 * Callback, which onAttach checks. Each button calls onConfirmPositive or onConfirmNegative with
 * the request code and then dismisses, so one host can tell several confirmations apart.
 */
package jp.co.galnevia.ninpumemo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import jp.co.galnevia.ninpumemo.R;

public class ConfirmDialogFragment extends AppCompatDialogFragment {
    /**
     * Assigned in onAttach only after the instanceof check passes, and cast to Callback in both
     * button listeners.
     */
    private Context mContext = null;


    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    //  Bundle Keys
    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    private static final String BUNDLE_KEY_REQUEST_CODE = "request_code";
    private static final String BUNDLE_KEY_CONFIRM_TITLE = "confirm_title";
    private static final String BUNDLE_KEY_CONFIRM_MESSAGE = "confirm_message";
    private static final String BUNDLE_KEY_POSITIVE_LABEL = "positive_label";
    private static final String BUNDLE_KEY_NEGATIVE_LABEL = "negative_label";

    /**
     * Shorthand that fills in fixed default labels for the positive and negative buttons.
     */
    public static ConfirmDialogFragment newInstance(int requestCode, String title, String message) {
        return newInstance(requestCode, title, message, "はい", "いいえ");
    }

    /**
     * インスタンスの生成
     */
    public static ConfirmDialogFragment newInstance(
            int requestCode, String title, String message,
            String positiveLabel, String negativeLabel
    ) {
        ConfirmDialogFragment fragment = new ConfirmDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLE_KEY_REQUEST_CODE, requestCode);
        bundle.putString(BUNDLE_KEY_CONFIRM_TITLE, title);
        bundle.putString(BUNDLE_KEY_CONFIRM_MESSAGE, message);
        bundle.putString(BUNDLE_KEY_POSITIVE_LABEL, positiveLabel);
        bundle.putString(BUNDLE_KEY_NEGATIVE_LABEL, negativeLabel);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * インターフェイス
     */
    public interface Callback {
        void onConfirmPositive(int requestCode);
        void onConfirmNegative(int requestCode);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Fails as soon as the fragment attaches to a host that does not implement Callback,
        // instead of later when a button is tapped.
        if (!(context instanceof Callback)) {
            throw new IllegalStateException();
        }

        mContext = context;
    }

    /**
     * onCreateDialog
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);

        // Declared final so that the anonymous listeners can read the request code from it when a
        // button is tapped.
        final Bundle bundle = getArguments();

        //組み立て
        builder.setTitle(bundle.getString(BUNDLE_KEY_CONFIRM_TITLE))
                .setMessage(bundle.getString(BUNDLE_KEY_CONFIRM_MESSAGE))
                .setNegativeButton(
                    bundle.getString(BUNDLE_KEY_NEGATIVE_LABEL),
                    new DialogInterface.OnClickListener() {
                        // Negative path: the request code given to newInstance is handed back
                        // unchanged, so a dialog created with 2 calls onConfirmNegative(2).
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //ボタンが押されたらコールバック呼び出す
                            ((Callback) mContext).onConfirmNegative(bundle.getInt(BUNDLE_KEY_REQUEST_CODE));
                            //Dialog破棄
                            dialog.dismiss();
                        }
                    })
               .setPositiveButton(
                    bundle.getString(BUNDLE_KEY_POSITIVE_LABEL),
                    new DialogInterface.OnClickListener() {
                        // Positive path: same request code, delivered to onConfirmPositive, and
                        // the dialog is dismissed only after the callback returns.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //ボタンが押されたらコールバック呼び出す
                            ((Callback) mContext).onConfirmPositive(bundle.getInt(BUNDLE_KEY_REQUEST_CODE));
                            //Dialog破棄
                            dialog.dismiss();
                        }
                    });

        // AlertDialog places buttons by role, so the order of the setNegativeButton and
        // setPositiveButton calls does not decide where they appear.
        return builder.create();
    }
}
