/*
 * Shows the health graph screen for one baby, whose id comes from the launching intent with 0 when
 * the extra is absent. The graph fragment is added only on first creation, because after
 * recreation the fragment manager brings back the existing one. The baby id is saved and restored
 * across recreation, each resume logs a screen view, and the Up button leaves through
 * finishToActivity.
 */
package jp.co.galnevia.ninpumemo.mytool;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import jp.co.galnevia.ninpumemo.R;
import jp.co.galnevia.ninpumemo.base.BaseActionBarActivity;
import jp.co.galnevia.ninpumemo.util.AnalyticsUtil;
import jp.co.galnevia.ninpumemo.util.TrackUtil;

public class HealthGraphActivity extends BaseActionBarActivity {

  public static final String INTENT_KEY_BABY_ID = "baby_id";
  private static final String BUNDLE_KEY_BABY_ID = "baby_id";

  private Integer mBabyId = null;

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_health_graph);

    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    setTitle("グラフ");
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    Intent intent = getIntent();
    mBabyId = intent.getIntExtra(INTENT_KEY_BABY_ID, 0);

    // Adding the fragment again after recreation would stack a second graph over the restored one.
    if (savedInstanceState == null) {
      final HealthGraphFragment healthGraphFragment =
          HealthGraphFragment.newInstance(
              mBabyId);
      final FragmentManager manager = getSupportFragmentManager();
      final FragmentTransaction transaction = manager.beginTransaction();
      transaction.add(R.id.fragment_container, healthGraphFragment);
      transaction.commit();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    AnalyticsUtil.getInstance(this).logScreen(this, TrackUtil.PV_SCREEN.BODY_GRAPH.toString(),
        getClass().getName());
  }

  @Override
  protected void onSaveInstanceState(final Bundle outState) {
    super.onSaveInstanceState(outState);
    // mBabyId is always set in onCreate before this runs, so unboxing it does not meet null.
    outState.putInt(BUNDLE_KEY_BABY_ID, mBabyId);
  }

  @Override
  protected void onRestoreInstanceState(final Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);

    // Runs after onCreate, so the saved id replaces the one read from the intent.
    mBabyId = savedInstanceState.getInt(BUNDLE_KEY_BABY_ID, 0);
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    // Up uses finishToActivity instead of the default navigation.
    if (item.getItemId() == android.R.id.home) {
      finishToActivity();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }
}
