/*
 * Plays looping soothing sounds chosen from a list and lets the user set the music-stream volume.
 * onCreate builds one row for each entry of the parallel arrays menuTitleList and soundList, and
 * maps each row view to its play icon and its raw resource id. _Selected holds the row being
 * played. A row tap toggles _Selected and calls playSound, which first stops and releases any
 * current player and then starts a new looping one for the selected row. onStart and onPause clear
 * the selection, so playback stops when the screen is left.
 */
package jp.co.galnevia.ninpumemo.mytool;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.galnevia.ninpumemo.R;
import jp.co.galnevia.ninpumemo.base.BaseActionBarActivity;
import jp.co.galnevia.ninpumemo.util.AnalyticsUtil;
import jp.co.galnevia.ninpumemo.util.LogUtil;
import jp.co.galnevia.ninpumemo.util.TrackUtil;

public class PlaySoundActivity extends BaseActionBarActivity {

  private static final String TAG = "PlaySoundActivity";

    private static final String[] menuTitleList = {
            "スーパーのビニール袋を\nくしゃくしゃにする音",
            "ドライヤーの音",
            "テレビの砂嵐の音",
            "掃除機の音",
            "麺をすする音",
            "オルゴール",
            "車のクラクション",
            "ヒヨコの鳴き声",
            "エンジン音",
            "ジェット機飛行中"
    };

    /**
     * Raw resources in the same order as menuTitleList, so index i of one array matches index i of
     * the other.
     */
    private static final int[] soundList = {
            R.raw.snd001,
            R.raw.snd002,
            R.raw.snd003,
            R.raw.snd004,
            R.raw.snd005,
            R.raw.snd006,
            R.raw.snd010,
            R.raw.snd014,
            R.raw.snd015,
            R.raw.snd016
    };

    private View _Selected = null; // セレクター
    private ArrayList<View> _SoundList =  null; // サウンド要素リスト
    private HashMap<View, ImageView> _LabelList = null; // ラベルリスト
    private HashMap<View, Integer> _ResIdList = null; // リソースID
    private HashMap<LinearLayout, String> _GALabelList = null; // GAトラッキング用サウンドラベルリスト
    private List<ImageView> mImagePlayList = new ArrayList<>();

    // サウンド制御
    private MediaPlayer _MediaPlayer = null;
    private AudioManager mAudioManager = null;
    private SeekBar mSeekbarVolume = null;
    private int mLastPosition = -1;

    // リスナ：スーパーのビニール袋をくしゃくしゃにする音リスト押下
    private android.view.View.OnClickListener _PlayListOnClickListener = new android.view.View.OnClickListener() {
		// Tapping the selected view again clears the selection, and any other view becomes
		// selected; the sound and the icons are then brought in line with it.
		public void onClick(View v) {

			if (_Selected != null && _Selected.equals(v)) {
				_Selected = null;
			} else {
				_Selected = v;
			}

			// サウンド再生
			playSound();
			// イメージ表示制御
			setLabelVisibility();

		}
	};

	// リスナ：スーパーのビニール袋をくしゃくしゃにする音リスト終了
	private MediaPlayer.OnCompletionListener _MediaPlayerOnCompletionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {

			// サウンド停止とリセット
			stopSound(mp);

			_Selected = null;

			// イメージ表示制御
			setLabelVisibility();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_playsound);

    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    setTitle("泣きやみ音");
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    // 音量最大値
    mSeekbarVolume = (SeekBar) findViewById(R.id.seekbar_volume);
    mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
    // The seek bar runs from 0 to the music stream's maximum and starts at its current level.
    int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    int volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    mSeekbarVolume.setMax(maxVolume);
    mSeekbarVolume.setProgress(volume);
    LogUtil.d(TAG, "volume=" + volume + "/" + maxVolume);

    mSeekbarVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
      }

      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        LogUtil.d(TAG, "cur=" + mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + " progress=" + progress);
        // Flags 0 changes the volume without showing the system volume panel.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
      }
    });

    // The hardware volume keys then adjust the same music stream that the seek bar controls.
    this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    // リストコンテナ
    final LinearLayout container = (LinearLayout) findViewById(R.id.list_container);
    final LayoutInflater layoutInflater = this.getLayoutInflater();

    _SoundList = new ArrayList<View>();
		_LabelList = new HashMap<View, ImageView>();
    _ResIdList = new HashMap<View, Integer>();

		for (int i=0; i<menuTitleList.length; i++){
      View view = layoutInflater.inflate(R.layout.parts_playsound_item, null);
      TextView textTitle = view.findViewById(R.id.text_title);
      textTitle.setText(menuTitleList[i]);
      // The first title contains a line break, so it is set smaller than the others.
      if(i==0){
        textTitle.setTextSize(14);
      }else{
        textTitle.setTextSize(18);
      }

      ImageView imagePlay = view.findViewById(R.id.image_play);
      mImagePlayList.add(imagePlay);

      view.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // All play icons are hidden first; tapping the playing row stops it, and any other row
            // shows its own icon and becomes the selection.
            for(ImageView imagePlay : mImagePlayList){
              imagePlay.setVisibility(View.INVISIBLE);
            }
            if(_Selected == v){
              _Selected = null;
            }else {
              ImageView imagePlay = v.findViewById(R.id.image_play);
              imagePlay.setVisibility(View.VISIBLE);

              _Selected = v;
            }
            // Because playSound stops and releases the previous player before creating a new one,
            // only one sound plays at a time.
            playSound();
          }
      });

      container.addView(view);

			// The maps are keyed by the row view, the same object that _Selected holds after a
			// tap.
			_SoundList.add(view);
			_LabelList.put(view, imagePlay);
			_ResIdList.put(view, soundList[i]);
		}
	}

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        finishToActivity();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

	@Override
	protected void onStart() {
		super.onStart();

		// Clearing the selection before playSound makes it only stop and release any player.
		_Selected = null;

		// サウンド再生
		playSound();
		// イメージ表示制御
		setLabelVisibility();
	}

	@Override
  protected void onResume() {
    super.onResume();
    // 解析タグ送信
    AnalyticsUtil.getInstance(this).logScreen(this, TrackUtil.PV_SCREEN.CRY.toString(), this.getClass().getName());

  }

	@Override
	protected void onPause() {
		super.onPause();


		// This is the same reset as in onStart: leaving the screen stops the sound and hides every
		// icon.
		_Selected = null;
		// サウンド再生
		playSound();
		// イメージ表示制御
		setLabelVisibility();
	}

	// サウンド再生
	private void playSound() {

    // Before onCreate fills the lists there is nothing to play or stop.
    if(_SoundList == null || _SoundList.size() == 0 || _ResIdList == null || _ResIdList.size() == 0){
      return;
    }

    // The old player is stopped, reset and released even when the same row is selected again, so a
    // fresh player always starts from the beginning.
    if (_MediaPlayer != null) {
      // サウンド停止とリセット
      stopSound(_MediaPlayer);
      _MediaPlayer.release();
    }

    if (_Selected == null){
      return;
    }

    // GAトラッカーオブジェクト
    AnalyticsUtil analyticsUtil = AnalyticsUtil.getInstance(this);

    View v = null;
    for (int i=0; i<_SoundList.size(); i++) {

      v = _SoundList.get(i);

			if (_Selected.equals(v)) {
				// リソースが存在しない場合、処理なし
				if (_ResIdList.get(v) == null || _ResIdList.get(v).intValue() == 0) {
					continue;
				}

        // サウンド再生
        _MediaPlayer = MediaPlayer.create(getApplicationContext(), _ResIdList.get(v));
        // Looping keeps the sound playing until the row is tapped again or the screen pauses.
        _MediaPlayer.setLooping(true);
        _MediaPlayer.setOnCompletionListener(_MediaPlayerOnCompletionListener);
				_MediaPlayer.start();

        // GAI タグ送信
        analyticsUtil.logPlaySound(menuTitleList[i]);

				break;
			}
		}
		// A selection stays set only while a sound is actually playing.
		if (_MediaPlayer == null || !_MediaPlayer.isPlaying()) {
			_Selected = null;
		}
	}

  private void stopSound(MediaPlayer player) {
    if (player == null) {
      return;
    }
    try {
      if (player.isPlaying()) {
        player.stop();
      }
      // After stop the player must be prepared again before seekTo can return it to the start;
      // errors are only printed.
      player.prepare();
      player.seekTo(0);
    } catch (IllegalStateException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

	// イメージ表示制御
	private void setLabelVisibility() {

	  if (_SoundList == null || _SoundList.size() == 0 || _LabelList == null || _LabelList.size() == 0) {
      return;
    }

		View v = null;
		for (int i=0; i<_SoundList.size(); i++) {

			v = _SoundList.get(i);
			View label = _LabelList.get(v);

			// Only the selected row's icon is shown, and a null selection hides them all.
			if (_Selected != null && _Selected.equals(v)) {
				label.setVisibility(View.VISIBLE);
			} else {
				label.setVisibility(View.INVISIBLE);
			}
		}
	}
}
