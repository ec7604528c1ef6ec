/*
 * Lists recharge points, showing each one's name and address in a row built from
 * iconrowpuntorecarga. The rows come from the list that Main keeps in the static field
 * arrayList_puntosRecarga; an empty list shows no rows.
 */
package lorverio.cuandollega.smpnuevedejulio;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import lorverio.cuandollega.smpnuevedejulio.clases.ListaActividad;
import lorverio.cuandollega.smpnuevedejulio.clases.PuntoDeRecarga;

import java.util.ArrayList;

public class PuntosDeRecargaActivity extends ListaActividad {

    private ArrayAdapter<PuntoDeRecarga> adapter;
    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_puntos_recarga);

        initToolbar();

        // The adapter is given the layout id and reads the list held in Main's static field.
        adapter = new IconListViewAdapter(this,
                R.layout.iconrowpuntorecarga, Main.arrayList_puntosRecarga);
        setListAdapter(adapter);

    }

    private void initToolbar() {

        mToolbar = (Toolbar) findViewById(R.id.miToolbar);

        try {

            mToolbar.setTitle(getString(R.string.puntos_de_recarga));

            mToolbar.setTitleTextColor(getResources().getColor(android.R.color.white));

            mToolbar.setNavigationIcon(R.drawable.ic_action_bar);


            // Acción del botón de navegación de la Toolbar
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    onBackPressed();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public class IconListViewAdapter extends ArrayAdapter<PuntoDeRecarga> {

        private ArrayList<PuntoDeRecarga> items;


        public IconListViewAdapter(Context context, int textViewResourceId,
                                   ArrayList<PuntoDeRecarga> objects) {
            super(context, textViewResourceId, objects);

            this.items = objects;


        }

        /**
         * A recycled convertView is reused; only a missing one is inflated, with a null parent, so
         * the row root's layout params are not applied. A null entry leaves a recycled row showing
         * the texts of whatever item it last held.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.iconrowpuntorecarga, null);
            }
            PuntoDeRecarga o = items.get(position);
            if (o != null) {

                TextView tv_nombre_punto_recarga = (TextView) v.findViewById(R.id.tv_nombre_punto_recarga);
                TextView tv_direccion = (TextView) v.findViewById(R.id.tv_direccion);


                tv_nombre_punto_recarga.setText(o.getNombrePuntoRecarga());
                tv_direccion.setText(o.getDireccion());
            }
            return v;
        }

    }

}
