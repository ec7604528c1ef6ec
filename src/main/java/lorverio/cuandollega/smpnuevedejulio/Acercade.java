/*
 * Shows an about screen with the installed version name and a web address. Tapping the address
 * opens it with an ACTION_VIEW intent. The toolbar's back icon and the back key both close the
 * screen with a zoom-back animation.
 */
package lorverio.cuandollega.smpnuevedejulio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

public class Acercade extends Activity {
	public Intent intent;
	public String versionCode;
	private Context mContext;
	private Toolbar mToolbar;
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The transition is set after super.onBackPressed so that it applies to this closing
		// activity.
		overridePendingTransition(R.anim.zoom_back_in, R.anim.zoom_back_out);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acercade);
		initToolbar();
		mContext=getApplicationContext();
		
		TextView urlSitioWeb= (TextView)findViewById(R.id.acercade_urlsitioweb);
		TextView codigoVersion = (TextView)findViewById(R.id.acercade_codigoversion);
		try {
			  // The version name is read from PackageManager. On NameNotFoundException it is only
			  // logged, and the layout's default text stays.
			  codigoVersion.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
			} catch (PackageManager.NameNotFoundException e) {
			  Log.e("tag", e.getMessage());
			}
		
		final String sitio = mContext.getResources().getString(R.string.web);
		
		urlSitioWeb.setTextSize(15);
		urlSitioWeb.setText(sitio);
		urlSitioWeb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"+sitio+"/"));
				startActivity(intent);
			}
		});
		
	}
	
	private void initToolbar() {
		mToolbar = (Toolbar) findViewById(R.id.miToolbar);
				
        try{
        		mToolbar.setTitle(getString(R.string.about_us));
				mToolbar.setTitleTextColor(getResources().getColor(
						android.R.color.white));
				mToolbar.setNavigationIcon(R.drawable.ic_action_bar);

				mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

							// Routing the icon through onBackPressed gives it the same zoom-back
							// animation as the back key.
							onBackPressed();
					}
				});
        }catch (Exception e){
			 e.printStackTrace();
		 }
	}
}
