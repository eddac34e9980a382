/*
 * A single-button notice dialog. The title, message and request code are stored in the arguments.
 * The OK button reports the request code to the host through Callback.onOKDialogOK and then
 * dismisses. onAttach requires the host to implement Callback, so the cast in the listener holds
 * for any host that attached.
 */
package jp.co.galnevia.ninpumemo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import jp.co.galnevia.ninpumemo.R;

public class OKDialogFragment extends AppCompatDialogFragment {
    /**
     * Holds the attached host, already checked in onAttach to implement Callback.
     */
    private Context mContext = null;

    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    //  Bundle Keys
    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    private static final String BUNDLE_KEY_REQUEST_CODE = "request_code";
    private static final String BUNDLE_KEY_CONFIRM_TITLE = "confirm_title";
    private static final String BUNDLE_KEY_CONFIRM_MESSAGE = "confirm_message";

    public static OKDialogFragment newInstance(
            int requestCode, String title, String message) {
        OKDialogFragment fragment = new OKDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLE_KEY_REQUEST_CODE, requestCode);
        bundle.putString(BUNDLE_KEY_CONFIRM_TITLE, title);
        bundle.putString(BUNDLE_KEY_CONFIRM_MESSAGE, message);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * インターフェイス
     */
    public interface Callback {
        void onOKDialogOK(int requestCode);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Throws as soon as the fragment is attached to a host without Callback, rather than when
        // OK is tapped.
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
        // No negative button is added, so OK is the only reported outcome; closing the dialog any
        // other way calls nothing on the host.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);

        // Final so that the OK listener can read the request code when tapped; with request code 5
        // the host receives onOKDialogOK(5).
        final Bundle bundle = getArguments();

        //組み立て
        builder.setTitle(bundle.getString(BUNDLE_KEY_CONFIRM_TITLE))
                .setMessage(bundle.getString(BUNDLE_KEY_CONFIRM_MESSAGE))
                .setPositiveButton(
                        "OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //ボタンが押されたらコールバック呼び出す
                                ((Callback) mContext).onOKDialogOK(bundle.getInt(BUNDLE_KEY_REQUEST_CODE));
                                //Dialog破棄
                                dialog.dismiss();
                            }
                        });

        return builder.create();
    }
}
