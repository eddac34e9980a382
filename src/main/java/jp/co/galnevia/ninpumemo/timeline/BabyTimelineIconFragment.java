/*
 * Fills one page of a paged icon grid. newInstance stores the page number in the fragment
 * arguments, onAttach requires the host to implement OnFetchBabyTimelineIconListener, and
 * onCreateView asks that host for the page's MstTLIconDTO list. Each DTO's id picks a drawable
 * whose name ends in a two-digit form of the id, and its display order picks one of six fixed
 * button-and-label slots in the inflated layout. Clicking a filled button hands the DTO's id back
 * to the host through onClickTLIcon.
 */
package jp.co.galnevia.ninpumemo.timeline;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import jp.co.galnevia.ninpumemo.R;
import jp.co.galnevia.ninpumemo.base.BaseFragment;
import jp.co.galnevia.ninpumemo.db.MstTLIconDTO;

/**
 * お世話記録ページに表示されるフラグメントです．
 *
 */
public class BabyTimelineIconFragment extends BaseFragment {
    private static final String TAG = "BabyTimelineIconFragment";

    /**
     * １画面に表示するアイコン数
     */
    private static final int NUM_OF_ICON_IN_PAGE = 6;

    private static final String BUNDLE_KEY_PAGE = "page";

    /**
     * Implemented by the host activity, which supplies the icons for a page and receives the id of
     * a clicked icon.
     */
    interface OnFetchBabyTimelineIconListener {
        List<MstTLIconDTO> getDTOListForPage(int page);
        void onClickTLIcon(int iconIndex);
    }

    /**
     * The attached host, kept as a Context so onCreateView can cast it to the listener and also
     * read its package name for the resource lookup.
     */
    private Context mContext;

    /**
     * お世話記録アイコンフラグメントを作成します．
     * @param page ページ番号
     * @return お世話記録アイコンフラグメントのインスタンス
     */
    public static BabyTimelineIconFragment newInstance(int page) {

        BabyTimelineIconFragment fragment = new BabyTimelineIconFragment();
        Bundle parameter = new Bundle();
        // The page is kept in the arguments Bundle rather than in a field, so onCreateView can
        // read it again after the system recreates the fragment.
        parameter.putInt(BUNDLE_KEY_PAGE, page);
        fragment.setArguments(parameter);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof OnFetchBabyTimelineIconListener) {
            mContext = context;
        } else {
            // Without this check, the cast in onCreateView would fail later with a
            // ClassCastException instead of failing here at attach time.
            throw new IllegalStateException();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.parts_timeline_inner_flip, container, false);
        LinearLayout iconLayout = (LinearLayout) rootView.findViewById(R.id.flip_layout);

        int page = getArguments().getInt(BUNDLE_KEY_PAGE);
        List<MstTLIconDTO> tlIconDTOList = ((OnFetchBabyTimelineIconListener)mContext).getDTOListForPage(page);
        for (int index = 0; index < tlIconDTOList.size(); index++) {
            final MstTLIconDTO mstTlIcon = tlIconDTOList.get(index);
            // The DTO id doubles as the icon index passed back on click; it is final so the click
            // listener below can capture it.
            final int iconIndex = mstTlIcon.getId();

            String iconIndexStr;
            // Ids below 10 get a leading zero, so the name always has at least two digits: id 3
            // gives btn_tlicon_03 and id 12 gives btn_tlicon_12.
            if (iconIndex < 10) {
                iconIndexStr = "0" + String.valueOf(iconIndex);
            } else {
                iconIndexStr = String.valueOf(iconIndex);
            }

            // アイコン
            final int iconId = getResources().getIdentifier("btn_tlicon_" + iconIndexStr, "drawable", mContext.getPackageName());
            // getIdentifier returns 0 when no drawable of that name exists, and such an icon is
            // skipped, so its slot keeps whatever the layout defines.
            if (iconId == 0) {
                continue;
            }

            // 表示順からボタンとテキスト（サブタイトル）の位置を決める
            int dispOrder = mstTlIcon.getDispOrder() % NUM_OF_ICON_IN_PAGE;
            ImageButton iconButton = null;
            TextView iconText = null;
            // Slots are chosen by remainder: orders 1 and 7 both land in slot 01, and order 6
            // lands in slot 06. Two DTOs with the same remainder write to the same views, and the
            // later one wins.
            switch (dispOrder) {
                case 1:
                    iconButton = (ImageButton) iconLayout.findViewById(R.id.timeline_btn_icon_01);
                    iconText = (TextView) iconLayout.findViewById(R.id.timeline_btn_text_01);
                    break;
                case 2:
                    iconButton = (ImageButton) iconLayout.findViewById(R.id.timeline_btn_icon_02);
                    iconText = (TextView) iconLayout.findViewById(R.id.timeline_btn_text_02);
                    break;
                case 3:
                    iconButton = (ImageButton) iconLayout.findViewById(R.id.timeline_btn_icon_03);
                    iconText = (TextView) iconLayout.findViewById(R.id.timeline_btn_text_03);
                    break;
                case 4:
                    iconButton = (ImageButton) iconLayout.findViewById(R.id.timeline_btn_icon_04);
                    iconText = (TextView) iconLayout.findViewById(R.id.timeline_btn_text_04);
                    break;
                case 5:
                    iconButton = (ImageButton) iconLayout.findViewById(R.id.timeline_btn_icon_05);
                    iconText = (TextView) iconLayout.findViewById(R.id.timeline_btn_text_05);
                    break;
                case 0:
                    iconButton = (ImageButton) iconLayout.findViewById(R.id.timeline_btn_icon_06);
                    iconText = (TextView) iconLayout.findViewById(R.id.timeline_btn_text_06);
                    break;
            }
            iconButton.setImageResource(iconId);
            iconText.setText(mstTlIcon.getIconName());
            // The click reports the DTO id, not the slot position the icon was placed in.
            iconButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((OnFetchBabyTimelineIconListener)mContext).onClickTLIcon(iconIndex);
                }
            });
        }
        return rootView;
    }
}
