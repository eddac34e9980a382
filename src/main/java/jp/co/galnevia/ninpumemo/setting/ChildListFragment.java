/*
 * Loads the stored children from the database into a list and reports taps back to the hosting
 * activity. The init flag given to newInstance is read back in onCreateView, where it decides
 * whether the completion button is wired up or hidden. onResume reloads every child each time the
 * fragment returns to the foreground, then swaps in a fresh adapter while keeping the scroll
 * position. Both button and row taps reach the activity only through the two nested interfaces, so
 * a host that implements neither receives nothing.
 */
package jp.co.galnevia.ninpumemo.setting;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.util.List;

import jp.co.galnevia.ninpumemo.R;
import jp.co.galnevia.ninpumemo.base.BaseFragment;
import jp.co.galnevia.ninpumemo.base.OnClickSafeListener;
import jp.co.galnevia.ninpumemo.db.BabyDAO;
import jp.co.galnevia.ninpumemo.db.BabyDTO;
import jp.co.galnevia.ninpumemo.db.DBOpenHelper;
import jp.co.galnevia.ninpumemo.util.BitmapUtil;
import jp.co.galnevia.ninpumemo.util.ConvertUtil;
import jp.co.galnevia.ninpumemo.util.FileUtil;
import jp.co.galnevia.ninpumemo.util.ScreenUtil;

public class ChildListFragment extends BaseFragment {

    private static final String BUNDLE_KEY_INIT = "init";

    /**
     * Boxed flag filled from the argument bundle in onCreateView; true means the screen is part of
     * first-run setup.
     */
    private Boolean mIsInit = false;

    private View mRootView;

    /**
     * Keeps the flag in the arguments bundle rather than a field so the framework restores it when
     * it recreates the fragment.
     */
    public static ChildListFragment newInstance(boolean isInit) {
        ChildListFragment f = new ChildListFragment();
        Bundle args = new Bundle();
        args.putBoolean(BUNDLE_KEY_INIT, isInit);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requires creation through newInstance; without arguments getArguments() returns null and
        // this line throws.
        mIsInit = getArguments().getBoolean(BUNDLE_KEY_INIT);

        mRootView = inflater.inflate(R.layout.fragment_child_list, container, false);
        Button button = (Button)mRootView.findViewById(R.id.btn_initialize_done);
        if (mIsInit) {
            // The activity is told only if it implements OnClickInitializeDone; any other host
            // makes the click a no-op.
            button.setOnClickListener(new OnClickSafeListener() {
                @Override
                public void fireOnClick(View v) {
                    super.fireOnClick(v);

                    FragmentActivity activity = getActivity();
                    if (activity instanceof OnClickInitializeDone) {
                        ((OnClickInitializeDone) activity).onClickInitializeDone();
                    }
                }
            });
        } else {
            // GONE rather than INVISIBLE, so outside setup the button takes no space in the
            // layout.
            button.setVisibility(View.GONE);
        }
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The helper is closed in finally even if the query throws; the exception then escapes
        // onResume and the list is not rebuilt.
        DBOpenHelper helper = DBOpenHelper.getInstance(getContext());
        List<BabyDTO> babyList;
        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            BabyDAO babyDAO = new BabyDAO();
            babyList = babyDAO.getBabyList(db);
        } finally {
            helper.close();
        }

        // A new adapter on every resume means children added or removed on other screens show up
        // when this one returns.
        ChildListAdapter adapter = new ChildListAdapter(getContext(), R.layout.parts_child_list_item);
        // A null result is treated like an empty table, leaving the list blank.
        if (babyList != null) {
            for (BabyDTO babyDto : babyList) {
                adapter.add(babyDto);
            }
        }

        ListView listView = (ListView)mRootView.findViewById(R.id.list_view);
        int scrollPosition = listView.getFirstVisiblePosition();

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The adapter is captured by the listener, so rows map to the same DTOs that were
                // drawn.
                BabyDTO dto = adapter.getItem(position);
                if (dto != null) {
                    FragmentActivity activity = getActivity();
                    if (activity instanceof OnSelectChild) {
                        ((OnSelectChild) activity).onSelectChild(dto.getId());
                    }
                }
            }
        });
        listView.setSelectionFromTop(scrollPosition, 0);
    }

    /**
     * Implemented by the host activity to leave the setup flow when the done button is pressed.
     */
    interface OnClickInitializeDone {
        void onClickInitializeDone();
    }

    /**
     * Implemented by the host activity to open the tapped child by its database id.
     */
    interface OnSelectChild {
        void onSelectChild(Integer babyId);
    }

    class ChildListAdapter extends ArrayAdapter<BabyDTO> {

        public ChildListAdapter(Context context, int resource) {
            super(context, resource);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Recycled rows are reused as they are; only new rows are inflated, without a parent.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.parts_child_list_item, null);
            }

            BabyDTO dto = getItem(position);

            ImageView childPictureBackGround = (ImageView) convertView.findViewById(R.id.child_picture_bg);
            ImageView childPicture = (ImageView) convertView.findViewById(R.id.child_picture);
            TextView textChildName = (TextView) convertView.findViewById(R.id.text_child_name);
            TextView textChildBirthday = (TextView) convertView.findViewById(R.id.text_child_birthday);

            textChildName.setText(dto.getName());
            textChildBirthday.setText(
                    DateFormat.format("yyyy年MM月dd日生まれ", ConvertUtil.toDate(dto.getBirthDate().intValue()))
            );
            // Sex codes are compared literal-first, so a null sex falls through safely to the
            // unknown background.
            if ("m".equals(dto.getSex())) {
                childPictureBackGround.setImageResource(R.drawable.photo_bg_boy);
            } else if ("f".equals(dto.getSex())) {
                childPictureBackGround.setImageResource(R.drawable.photo_bg_girl);
            } else {
                childPictureBackGround.setImageResource(R.drawable.photo_bg_unknown);
            }

            // Both branches set the picture, which keeps a recycled row from showing the previous
            // child's photo.
            if (dto.getImageName() != null) {
                File file = new File(FileUtil.getBabyDirectoryPath(getContext()), dto.getImageName());
                // The target size is 90dp converted to pixels for the screen density, so the
                // bitmap is decoded at roughly display size.
                int imageSize = ScreenUtil.dip2px(getContext(), 90);
                Bitmap bitmap = BitmapUtil.decodeSampleBitmapFromFile(file.getAbsolutePath(), imageSize, imageSize);
                childPicture.setImageBitmap(bitmap);
            } else {
                childPicture.setImageResource(R.drawable.noimage);
            }

            return convertView;
        }
    }
}
