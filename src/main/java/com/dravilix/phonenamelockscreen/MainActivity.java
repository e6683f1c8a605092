/*
 * Start screen that shows the four template previews in a swipeable pager with a circle indicator,
 * and opens the editor for the page in view. When the saved locker mode is PIN, the editor opens
 * only after PinModePreview returns a result with "isvalid" true; otherwise it opens directly. The
 * page index is sent as the "Position" extra, which the editor uses to pick its layout.
 */
package com.dravilix.phonenamelockscreen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.dravilix.phonenamelockscreen.utils.SharedPrefUtil;
import com.viewpagerindicator.CirclePageIndicator;

public class MainActivity extends Activity implements View.OnClickListener {

	private Button mChooseTemplate;

	private ViewPager viewPager;

	private PagerAdapterView adapter;

	private CirclePageIndicator mIndicator;

	private int[] templateImages;

	int currentPage;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// An intent carrying the finish_intent string under the app_name key closes this screen.
		// The rest of onCreate still runs before the activity goes away.
		String flagfinish = getIntent().getStringExtra(getString(R.string.app_name));
		if (flagfinish != null) {
			if (flagfinish.equals(getString(R.string.finish_intent))) {
				finish();
			}
		}

		mChooseTemplate = (Button) findViewById(R.id.btn_choose);

		mChooseTemplate.setOnClickListener(this);

		// The order here matches the editor's template indexes 0 to 3.
		templateImages = new int[] { R.drawable.template_1, R.drawable.template_2, R.drawable.template_3, R.drawable.template_4 };

		viewPager = (ViewPager) findViewById(R.id.pager);
		adapter = new PagerAdapterView(MainActivity.this, templateImages);
		viewPager.setAdapter(adapter);

		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(viewPager);
		viewPager.setCurrentItem(0);

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_choose:
			showNextScreen();
			break;

		default:
			break;
		}
	}

	private void showNextScreen() {
		Intent intent = null;

		// PIN mode first asks PinModePreview to validate, flagged by "forvalidation"; the result
		// comes back in onActivityResult.
		if (SharedPrefUtil.getLockerMode(MainActivity.this).equals(getString(R.string.locer_mode_pin))) {
			currentPage = viewPager.getCurrentItem();
			intent = new Intent(MainActivity.this, PinModePreview.class);
			intent.putExtra("forvalidation", true);
			intent.putExtra("Position", currentPage);
			startActivityForResult(intent, 1001);
		} else {
			currentPage = viewPager.getCurrentItem();
			intent = new Intent(MainActivity.this, EditTemplateScreen.class);
			intent.putExtra("Position", currentPage);
			startActivity(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code is not checked; any returned intent with "isvalid" true opens the
		// editor for the page in view at that moment.
		boolean isValid = data != null && data.getBooleanExtra("isvalid", false);
		if (isValid) {
			currentPage = viewPager.getCurrentItem();
			Intent intent = new Intent(MainActivity.this, EditTemplateScreen.class);
			intent.putExtra("Position", currentPage);
			startActivity(intent);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
