/*
 * Shows an image inside a caller-chosen layout as a dialog with a close button. newInstance stores
 * the layout and image resource ids. onCreateDialog inflates the layout through the host activity,
 * puts the image into the view with id imageView, and dismisses the dialog when the view with id
 * btn_close is clicked.
 */
package jp.co.galnevia.ninpumemo.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import jp.co.galnevia.ninpumemo.R;
import jp.co.galnevia.ninpumemo.base.OnClickSafeListener;

public class ImageDialogFragment extends AppCompatDialogFragment {
    private static final String TAG = ImageDialogFragment.class.getSimpleName();
    private Context mContext = null;

    private static final String BUNDLE_KEY_LAYOUT_RESOURCE_ID = "layout_resource_id";
    private static final String BUNDLE_KEY_LAYOUT_IMAGE_ID = "image_resource_id";

    public static ImageDialogFragment newInstance(int layoutResourceId, int imageResourceId) {

        ImageDialogFragment fragment = new ImageDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLE_KEY_LAYOUT_RESOURCE_ID, layoutResourceId);
        bundle.putInt(BUNDLE_KEY_LAYOUT_IMAGE_ID, imageResourceId);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The cast to Activity in onCreateDialog relies on this check; attaching to any other
        // context fails here.
        if (!(context instanceof Activity)) {
            throw new IllegalStateException();
        }

        mContext = context;
    }

    /**
     * onCreateDialog
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyImageDialogStyle);

        final Bundle bundle = getArguments();

        //レイアウト生成
        LayoutInflater inflater = ((Activity)mContext).getLayoutInflater();
        // Inflated with no parent, so the root element's layout attributes are not applied. The
        // layout must contain views with ids imageView and btn_close, or the lines below throw
        // NullPointerException.
        View view = inflater.inflate(bundle.getInt(BUNDLE_KEY_LAYOUT_RESOURCE_ID), null);
        ImageView imageView = (ImageView)view.findViewById(R.id.imageView);
        imageView.setImageResource(bundle.getInt(BUNDLE_KEY_LAYOUT_IMAGE_ID));

        ImageView btnClose = (ImageView)view.findViewById(R.id.btn_close);
        btnClose.setOnClickListener((new OnClickSafeListener(){
            @Override
            public void fireOnClick(View v) {
                // The base class's fireOnClick runs before the dialog is dismissed.
                super.fireOnClick(v);
                //Dialog破棄
                getDialog().dismiss();
            }
        }));

        builder.setView(view);

        return builder.create();
    }
}
