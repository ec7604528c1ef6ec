package lorverio.cuandollega.smpnuevedejulio;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * Map on which a tap picks a point for ComoLLego. The result (RESULT_OK) carries RESULTADO, the
 * point as "latitud,longitud", and CALLE, the address of the point, or the same coordinates when
 * no address is found. Leaving without a tap returns RESULT_CANCELED with an empty Intent, which
 * ComoLLego answers with its "nothing picked" message.
 */
public class MapaComoLLego extends FragmentActivity implements OnMapReadyCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mapa_como_llego);
        setResult(RESULT_CANCELED, new Intent());

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng punto) {
                String resultado = punto.latitude + "," + punto.longitude;
                String calle = resultado;
                try {
                    List<Address> direcciones = new Geocoder(MapaComoLLego.this)
                            .getFromLocation(punto.latitude, punto.longitude, 1);
                    if (direcciones != null && direcciones.size() > 0) {
                        calle = direcciones.get(0).getAddressLine(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Intent intent = new Intent();
                intent.putExtra("RESULTADO", resultado);
                intent.putExtra("CALLE", calle);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
