/*
 * Shows a single-choice list of babies read from the database and reports the tapped one to the
 * host activity. newInstance stores the currently selected baby id in the arguments.
 * onCreateDialog loads the list, pre-checks the matching entry and wires each tap to
 * OnSelectBabyListener.onSelectBaby with that baby's id and name.
 */
package jp.co.galnevia.ninpumemo.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import java.util.ArrayList;
import java.util.List;

import jp.co.galnevia.ninpumemo.R;
import jp.co.galnevia.ninpumemo.db.BabyDAO;
import jp.co.galnevia.ninpumemo.db.BabyDTO;
import jp.co.galnevia.ninpumemo.db.DBOpenHelper;

public class BabyPickerDialogFragment  extends AppCompatDialogFragment {

    private static final String BUNDLE_KEY_BABY_ID = "baby_id";

    /**
     * Filled in onCreateDialog and read by the click listener, so the position passed as which
     * maps straight onto this list.
     */
    private List<BabyDTO> mBabyList;

    /**
     * インスタンスの生成
     * @param babyId 選択中のベビー
     * @return
     */
    public static BabyPickerDialogFragment newInstance(int babyId) {
        BabyPickerDialogFragment fragment = new BabyPickerDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLE_KEY_BABY_ID, babyId);
        fragment.setArguments(bundle);

        return fragment;
    }
    /**
     * ベビー選択コールバック
     */
    public interface OnSelectBabyListener {
        /**
         * 値設定時のコールバック
         * @param babyId ベビー番号
         * @param babyName ベビー名前
         */
        void onSelectBaby(int babyId, String babyName);
    }

    /**
     * ダイアログの生成
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);

        //ベビーリストを取得
        DBOpenHelper dbOpenHelper = DBOpenHelper.getInstance(getContext());
        // The helper is closed in finally once the list is read, so the database is not held open
        // while the dialog shows, and an exception in getBabyList still closes it.
        try {
            SQLiteDatabase database = dbOpenHelper.getReadableDatabase();
            BabyDAO dao = new BabyDAO();
            mBabyList = dao.getBabyList(database);
        } finally {
            dbOpenHelper.close();
        }

        Bundle bundle = getArguments();
        int babyId = bundle.getInt(BUNDLE_KEY_BABY_ID);

        // Stays 0 when no baby has the passed id, so the first entry is checked. With babies of
        // ids 3, 7 and 9 and babyId 7, the loop sets it to 1.
        int checkedItem = 0;
        //ベビーリストをもとにDialogに追加する
        List<String> babyNameList = new ArrayList<>();
        int babyIndex = 0;

        for (BabyDTO baby : mBabyList) {
            babyNameList.add(baby.getName());

            if (babyId == baby.getId()) {
                checkedItem = babyIndex;
            }
            babyIndex++;
        }
        builder.setSingleChoiceItems(
                babyNameList.toArray(new String[0]),
                checkedItem,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The host activity must implement OnSelectBabyListener, or the cast below
                        // throws ClassCastException. The dialog is dismissed only after the
                        // callback returns.
                        BabyDTO baby = mBabyList.get(which);
                        //コールバックを呼び出す
                        ((OnSelectBabyListener)getActivity()).onSelectBaby(baby.getId(), baby.getName());
                        //ダイアログを閉じる
                        dialog.dismiss();
                    }
                });

        // The negative button only closes the dialog and never calls the listener.
        builder.setNegativeButton(
                "閉じる",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        return builder.create();
    }
}
