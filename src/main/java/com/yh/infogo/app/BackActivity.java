/*
 * Base class for screens with a custom action bar that has a back area and a title. Subclasses
 * call setActionBar after their window exists. Tapping the back area finishes the activity, and
 * alert() shows a message through YHUtil.
 */
package com.yh.infogo.app;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yh.infogo.app.demo.R;
import com.yh.infogo.app.util.PublicAlert;
import com.yh.infogo.app.util.YHUtil;

public abstract class BackActivity extends Activity{
    protected Dialog loading;

	protected void setActionBar(String titleName){
		ActionBar bar = getActionBar() ;
		
		bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM) ;
		bar.setCustomView(R.layout.action_bar_back_info);
		
		LinearLayout bk = (LinearLayout) bar.getCustomView().findViewById(R.id.page_bk) ;
		bk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BackActivity.this.finish() ;
			}
		}) ;
		
		TextView title = (TextView )bar.getCustomView().findViewById(R.id.title_name) ;
		title.setText(titleName) ;
		
	    // The loading dialog is built only once and hidden at once, so subclasses can show and
	    // dismiss it later without creating another.
	    if (loading == null) {
	        loading = PublicAlert.addDataLoading(this, false);
	        loading.dismiss();
	    }		
	}
	
	protected void alert(String info){
	    YHUtil.Alert(this, info) ;
	}
	
}
