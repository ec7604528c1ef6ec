/*
 * Lists the lines stored in the local database and, on a tap, opens the street list for the chosen
 * line. cargarListaDB runs from onCreate, onResume and onRestart. It fetches every line through
 * DatabaseManager, sorts them with Ordenar, publishes the result in the static
 * Main.arrayList_Lineas and copies each line into the adapter. A tap needs a working connection;
 * it records the line code, passes code and description to ListaCalles and finishes this activity.
 * The toolbar's navigation button calls onBackPressed, so it plays the same back animation as the
 * hardware key.
 */
package lorverio.cuandollega.smpnuevedejulio;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;

import lorverio.cuandollega.smpnuevedejulio.clases.Linea;
import lorverio.cuandollega.smpnuevedejulio.clases.ListaActividad;
import lorverio.cuandollega.smpnuevedejulio.clases.Ordenar;
import lorverio.cuandollega.smpnuevedejulio.clases.Parada;
import lorverio.cuandollega.smpnuevedejulio.clases.Util;
import lorverio.cuandollega.smpnuevedejulio.controlador.ControladorLineas;
import lorverio.cuandollega.smpnuevedejulio.controlador.DatabaseManager;
import lorverio.cuandollega.smpnuevedejulio.servicios.EstadoTelefono;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class ListaLineas extends ListaActividad implements Comparator<Linea> {
    /**
     * Static, so the last tapped line code stays readable after this activity finishes; it stays 0
     * until the first tap.
     */
    public static int codigoLinea = 0;
    /**
     * cargarListaDB replaces this with a fresh list on every load, so after the first load it is
     * no longer the list the adapter was built on; rows reach the adapter only through
     * adapter.add.
     */
    private ArrayList<Linea> m_locals = null;

    private IconListViewAdapter m_adapter;
    private Intent intent;
    private DatabaseManager manager;
    private List<Parada> listaParadasBD;
    private Handler hParadas;
    private Thread tParadas;
    private Drawable img_point;
    private ListView lista;
    private String TAG = "| historico |";
    private String[] listaLineas = null;
    private String descripcionLinea = "";
    private ProgressDialog progressDialog_insert;
    private Handler h_insert;
    private Thread t_insert;
    private Context mContext;
    private Util utilman;
    private int tiempoThread;
    private String appName;
    private String txt;
    private ArrayList<Linea> listaLineasBD = null;
    private ControladorLineas ctrlLineas;
    private int MAXTIME = 900;
    private int index_insert = 0;
    private Toolbar mToolbar;
    private int max_indexInsert = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_lineas);

        initToolbar();

        mContext = getApplicationContext();
        ctrlLineas = new ControladorLineas(mContext);

        // DatabaseManager and Util must be initialised before their getInstance calls just below.
        DatabaseManager.init(mContext);
        Util.init(mContext);
        utilman = Util.getInstanceUtil();
        manager = DatabaseManager.getInstance();

        Main.isPantallaLinea = true;

        appName = mContext.getResources().getString(R.string.app_name);
        txt = mContext.getResources().getString(R.string.aguarde);
        m_locals = new ArrayList<Linea>();
        // The adapter must exist before cargarListaDB runs, because that method clears and fills
        // it.
        this.m_adapter = new IconListViewAdapter(this, R.layout.iconrowpro, m_locals);
        setListAdapter(this.m_adapter);

        lista = (ListView) findViewById(android.R.id.list);
        lista.requestFocus();

        cargarListaDB();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // onCreate has already loaded the list, so the first display runs the database query
        // twice, and a restart followed by a resume runs it twice more.
        cargarListaDB();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart()

    {
        super.onRestart();

        cargarListaDB();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {

        // Without a connection the tap only shows a toast and the user stays on this screen.
        if (EstadoTelefono.checkInternetConnection(mContext) == false) {
            Toast.makeText(mContext, getString(R.string.mensajenoexisteconexion),
                    Toast.LENGTH_SHORT).show();
        } else {
            // Taps are ignored when the shared list that the last load produced is empty.
            if (Main.arrayList_Lineas.size() > 0) {
                Linea linea = (Linea) l.getItemAtPosition(position);

                codigoLinea = linea.get_codigo();
                descripcionLinea = linea.get_descripcion();
                intent = new Intent();
                intent.putExtra("CODIGOLINEA", codigoLinea);
                intent.putExtra("DESCRIPCIONLINEA", descripcionLinea);
                intent.setClass(ListaLineas.this, ListaCalles.class);
                startActivity(intent);
                overridePendingTransition(R.anim.zoom_forward_in, R.anim.zoom_forward_out);
                // Finishing removes this screen from the back stack once ListaCalles has been
                // started.
                finish();
            }
        }
    }


    public class IconListViewAdapter extends ArrayAdapter<Linea> {

        private ArrayList<Linea> items;

        public IconListViewAdapter(Context context, int textViewResourceId, ArrayList<Linea> itemsaux) {
            super(context, textViewResourceId, itemsaux);
            this.items = itemsaux;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.iconrowpro, null);
            }
            // items is the same list the ArrayAdapter was built on, so rows added with adapter.add
            // appear here.
            Linea local = items.get(position);
            if (local != null) {
                // esto maneja el titulo principal del listado
                TextView localNombre = (TextView) v.findViewById(R.id.iconrowpro_txt_title);

                localNombre.setText(local.get_descripcion());
            }
            return v;
        }
    }

    private void cargarListaDB() {
        this.m_locals = new ArrayList<Linea>();
        // clear empties the adapter's own backing list, which is the list first passed to the
        // constructor, not the fresh m_locals above.
        this.m_adapter.clear();
        Main.arrayList_Lineas = new ArrayList<Linea>();

        try {
            listaLineasBD = new ArrayList<Linea>();

            // Any exception is swallowed. If the fetch throws, listaLineasBD stays the empty list
            // from the line above; if only the sort throws, it keeps the unsorted fetch result.
            listaLineasBD = manager.recuperarTodasLineas();
            listaLineasBD = Ordenar.ordenarLineas(listaLineasBD);
        } catch (Exception e) {
        }

        // Main now holds this same list object, and onListItemClick checks its size.
        Main.arrayList_Lineas = listaLineasBD;
        try {
            if (Main.arrayList_Lineas != null && Main.arrayList_Lineas.size() > 0) {
                for (Linea linea : Main.arrayList_Lineas) {
                    int codigoLinea = linea.get_codigo();

                    String b_nombre = linea.get_descripcion();
                    String direccion = "";

                    // Each copy keeps only the code and the description; the third constructor
                    // argument is always an empty string.
                    Linea l = new Linea(codigoLinea, b_nombre, direccion);
                    this.m_locals.add(l);
                }
            }

        } catch (Exception e) {
        }

        if (this.m_locals != null && this.m_locals.size() > 0) {
            for (int i = 0; i < this.m_locals.size(); i++) {
                this.m_adapter.add(this.m_locals.get(i));
            }
        }
        this.m_adapter.notifyDataSetChanged();

    }

    /**
     * Sobreescribir el metodo onBackPressed directamente en el activty, donde esta
     * el llamado al método onBackPressed.
     */

    public void onBackPressed()
    {
        super.onBackPressed();
        overridePendingTransition(R.anim.zoom_back_in, R.anim.zoom_back_out);
    }

    /**
     * Plain String.compareTo on descriptions, which is case-sensitive and character by character:
     * "10" sorts before "2", and "B" sorts before "a". The shown loading code sorts with Ordenar
     * and does not call this.
     */
    @Override
    public int compare(Linea x, Linea y) {

        String xx = x.get_descripcion();
        String yy = y.get_descripcion();

        return xx.compareTo(yy);
    }

    /*********************** ACTION BAR *************************/
    private void initToolbar()
    {
        mToolbar = (Toolbar)findViewById(R.id.miToolbar);

        try
        {
            // If the layout has no miToolbar, findViewById returns null and the resulting
            // NullPointerException lands in the catch, leaving the toolbar unset.
            mToolbar.setTitle(getString(R.string.title_activity_lista_lineas));
            mToolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
            mToolbar.setNavigationIcon(R.drawable.ic_action_bar);

            mToolbar.setNavigationOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Routing through onBackPressed gives the navigation button the same zoom-back
                    // transition.
                    onBackPressed();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
