/*
 * Lets the user pick a trip origin and destination on a map screen, then hands the pair to the
 * maps app as a transit route request. Tapping either label first checks Google Play Services,
 * then opens MapaComoLLego for a result tagged with the ORIGEN or DESTINO request code.
 * onActivityResult uses that code to decide which label shows the returned street and which field
 * keeps the returned point. The route button builds its request from those two fields, so both
 * picks must come back before it has a full route.
 */
package lorverio.cuandollega.smpnuevedejulio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class ComoLLego extends Activity{

	/**
	 * These labels show the picked street names, and the route button checks them before
	 * launching.
	 */
	private TextView destino;
	private TextView origen;
	private static final int ORIGEN = 0;
	private static final int DESTINO = 1;
	/**
	 * These hold the point strings returned under "RESULTADO". They go into the route request, not
	 * onto the screen, and stay null until a pick for that side comes back.
	 */
	private String VarOrigen;
	private String VarDestino;
	private ImageButton button_comoLlego;
	private Context mContext;
	private Toolbar mToolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comollego);
		mContext = getApplicationContext();
		initToolbar();
		origen = (TextView)findViewById(R.id.tv_origen);
		destino = (TextView)findViewById(R.id.tv_destino);
		button_comoLlego = (ImageButton)findViewById(R.id.button_comoLlego);

		origen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				boolean anda = true;
				
				// Devices below Gingerbread skip the Play Services check and go on to the map
				// screen anyway. On newer ones, any status other than SUCCESS shows the no_anda
				// message instead.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){//Si es mayor o igual a Gingerbread compruebo que exista Google Play Services.
        			if( GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext) == ConnectionResult.SUCCESS ){
        				anda = true;
        			}else{
        				anda = false;
        			}
        		}else{//Si la versión es menor lo hago andar igual.
        			anda = true;
        		}
				
				if(anda){
					
					Intent intent = new Intent(ComoLLego.this, MapaComoLLego.class);
					// Request code ORIGEN tells onActivityResult to fill the origin side with the
					// result.
					startActivityForResult(intent, ORIGEN);
					overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
					
				}else{
					Toast.makeText(mContext, getResources().getString(R.string.no_anda), Toast.LENGTH_SHORT).show();
				}
				
			}
		});

		destino.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				boolean anda = true;
				
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){//Si es mayor o igual a Gingerbread compruebo que exista Google Play Services.
        			if( GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext) == ConnectionResult.SUCCESS ){
        				anda = true;
        			}else{
        				anda = false;
        			}
        		}else{//Si la versión es menor lo hago andar igual.
        			anda = true;
        		}
				
				if(anda){
					
					Intent intent = new Intent(ComoLLego.this, MapaComoLLego.class);
					// This follows the same flow as the origin label; only the request code
					// DESTINO differs, which sends the result to the destination side.
					startActivityForResult(intent, DESTINO);
					overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
					
				}else{
					Toast.makeText(mContext, getResources().getString(R.string.no_anda), Toast.LENGTH_SHORT).show();
				}
				
			}
		});

		button_comoLlego.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(!origen.getText().equals("") && !destino.getText().equals("")){
					// saddr and daddr take VarOrigen and VarDestino exactly as returned, and
					// mode=Transit asks for a public transport route.
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?saddr=" + VarOrigen + "&daddr=" + VarDestino + "&mode=Transit"));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addCategory(Intent.CATEGORY_LAUNCHER);
					intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
					startActivity(intent);
				}
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A null Intent leaves both sides unchanged and shows no message.
		if(data != null){
			// Any code other than RESULT_CANCELED, including RESULT_OK, is treated as a pick.
			if(resultCode==RESULT_CANCELED){
				Toast.makeText(this, "No se seleccionó ningun punto", Toast.LENGTH_SHORT).show();
			}else{
				String resultado = data.getExtras().getString("RESULTADO");
				String Calle = data.getExtras().getString("CALLE");
				// A request code matching neither constant is ignored.
				switch (requestCode)
				{
				case ORIGEN:
					origen.setText(Calle);
					VarOrigen = resultado;
					break;
				case DESTINO:
					destino.setText(Calle);
					VarDestino = resultado;
					break;
				default:
					break;
				}
			}
		}
	}
	
	private void initToolbar(){
		 mToolbar = (Toolbar) findViewById(R.id.miToolbar);
		 // Any failure while styling the toolbar is printed and swallowed, so the screen still
		 // opens.
		 try
	        {
	            mToolbar.setTitle(getString(R.string.como_llego));

				mToolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
	            mToolbar.setNavigationIcon(R.drawable.ic_action_bar);

	            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
	                @Override
	                public void onClick(View v) {
	                    onBackPressed();
	                }
	            });

	        } catch (Exception ex)
	        {
	            ex.printStackTrace();
	        }
	}

}
