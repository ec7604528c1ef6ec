/*
 * Wraps the remote stop-and-arrival service behind static query methods whose parameters chain:
 * lines are fetched per entity code, streets per line, intersections per line and street, stops
 * per line, street and intersection, and arrivals per stop identifier and line. Nearby stops,
 * route points and advertising messages stand apart from that chain. The query methods share no
 * state and can be called in any order; the constructor only stores the Android context in a
 * static field and initialises the database manager. Each query method blocks on the network, so
 * on Android it has to run off the main thread.
 */
package lorverio.cuandollega.smpnuevedejulio.servidor;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import lorverio.cuandollega.smpnuevedejulio.clases.ArribosJson;
import lorverio.cuandollega.smpnuevedejulio.clases.Calle;
import lorverio.cuandollega.smpnuevedejulio.clases.CallesJson;
import lorverio.cuandollega.smpnuevedejulio.clases.Interseccion;
import lorverio.cuandollega.smpnuevedejulio.clases.JsonLineas;
import lorverio.cuandollega.smpnuevedejulio.clases.Linea;
import lorverio.cuandollega.smpnuevedejulio.clases.MensajePublicidad;
import lorverio.cuandollega.smpnuevedejulio.clases.ObjetoRecorrido;
import lorverio.cuandollega.smpnuevedejulio.clases.Parada;
import lorverio.cuandollega.smpnuevedejulio.clases.ParadaJson;
import lorverio.cuandollega.smpnuevedejulio.clases.PrincipalJson;
import lorverio.cuandollega.smpnuevedejulio.clases.ProximoArribo;
import lorverio.cuandollega.smpnuevedejulio.clases.PuntosJson;
import lorverio.cuandollega.smpnuevedejulio.controlador.DatabaseManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Each method builds one SOAP 1.1 request and makes a blocking HTTP call. The reply is a JSON
 * string, which is mapped onto PrincipalJson with Gson. Results are plain lists, and failures come
 * back as null. The endpoint URLs are read at each call from the system properties
 * servidor.soap.url and servidor.soap.arribos.url (arrivals), defaulting to the hosts written here.
 */
public class ServicioWebSoap {

    //  Debugging
    private static String TAG = "SOAP";
    /**
     * Static, so each construction replaces it, and getContext returns the context of the most
     * recently built instance.
     */
    private static Context context;
    //  DB Manager
    private static DatabaseManager manager;

    /**
     * Storing the context and initialising DatabaseManager are the only effects; none of the
     * static query methods reads either, so they can be called without constructing an instance.
     */
    public ServicioWebSoap(Context paContext) {
        setContext(paContext);
        // Init the db manager
        DatabaseManager.init(paContext);
    }

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        ServicioWebSoap.context = context;
    }

    //INICIO PUBLICIDAD SOAP
    public static List<MensajePublicidad> SWRecuperarDatosPublicidad(String paListadoEmpresa) {
        // paListadoEmpresa is sent unchanged as listaCodigosEmpresa. The result holds at most one
        // message: either a placeholder with the text "no existe mensaje" and an empty date, or
        // the text and FechaHoraHasta of the single mensaje object.
        String strRespuesta;
        String strSoapAction = "http://soap.paradas.example/RecuperarMensajes";
        List<MensajePublicidad> lista = new ArrayList<MensajePublicidad>();
        Log.d("DEV", "inicio por SWRecuperarDatosPublicidad");
        String strOperationName = "RecuperarMensajes";
        SoapObject request = new SoapObject("http://soap.paradas.example/", strOperationName);
        // Credentials travel as ordinary body parameters in every request of this class, not as
        // HTTP or SOAP headers.
        request.addProperty("usuario", "YOUR_SERVICE_USER");
        request.addProperty("clave", "YOUR_SERVICE_PASSWORD");

        request.addProperty("listaCodigosEmpresa", paListadoEmpresa);

        // The action strings used with this envelope are the service namespace followed by the
        // operation name.
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

        // dotNet mode makes ksoap2 serialise the parameters in the form .asmx services expect,
        // with the operation namespace applied to the child elements.
        envelope.dotNet = true;

        envelope.setOutputSoapObject(request);

        // The second argument is the timeout in milliseconds, so a silent server makes the call
        // give up after 30 seconds and land in the catch.
        HttpTransportSE transport = new HttpTransportSE(System.getProperty("servidor.soap.url", "https://api.paradas.example/ModuloParadas/SWParadas.asmx"), 30000);

        // Network errors, a SOAP fault thrown by getResponse, a reply that is not a single
        // primitive, and JSON that does not match all end in the catch below.
        try {
            // Make SOAP Call
            transport.call(strSoapAction, envelope);
            // Get Response
            SoapPrimitive oResponseJson = (SoapPrimitive) envelope.getResponse();
            // Parse the response
            strRespuesta = oResponseJson.toString();
            Gson gson = new Gson();
            PrincipalJson convertedObject;
            // Gson fills only the PrincipalJson fields present in the reply and leaves absent ones
            // null, which is why a missing array or state surfaces later as a
            // NullPointerException.
            convertedObject = gson.fromJson(strRespuesta, PrincipalJson.class);

            //obtengo la descripcion del mensaje
            String MensajeEstado = convertedObject.getMensajeEstado();
            // A null mensajeEstado makes this equals throw, sending the call to the catch rather
            // than to either branch. Only the exact text "no existe mensaje" takes the placeholder
            // path; any other state, including an empty one, is parsed as a real message.
            if (MensajeEstado.equals("no existe mensaje")) {
                lista.add(new MensajePublicidad("no existe mensaje", ""));

            } else {

                // The reply is parsed a second time with org.json because the message fields are
                // read straight from the raw mensaje object, not through PrincipalJson.
                JSONObject jsonResponse = new JSONObject(strRespuesta);

                // getJSONObject throws when mensaje is absent or is not an object, so such a reply
                // yields null instead of an empty list.
                JSONObject jsonFinal = jsonResponse.getJSONObject("mensaje");
                if (jsonResponse.length() > 0) {
                    String date = jsonFinal.getString("FechaHoraHasta");
                    String msg = jsonFinal.getString("Mensaje");
                    lista.add(new MensajePublicidad(msg, date));
                }
            }
            Log.d("DEV", "fin por SWRecuperarDatosPublicidad");
            return lista;
        } catch (Exception e) {
            return null;
        }
    }
    //FINPUBLICIDAD SOAP

    //INICIO LINEAS
    public static List<Linea> SWRecuperarLineas(int paCodigoEntidad) {

        // Each entry's code comes from parsing getCodigoLineaParada as an int, and the third Linea
        // field is left empty.
        ArrayList<Linea> lista = new ArrayList<Linea>();
        String strRespuesta;
        String strSoapAction = "http://soap.paradas.example/RecuperarLineaPorEntidad";
        String strOperationName = "RecuperarLineaPorEntidad";

        SoapObject request = new SoapObject("http://soap.paradas.example/", strOperationName);
        request.addProperty("usuario", "YOUR_SERVICE_USER");
        request.addProperty("clave", "YOUR_SERVICE_PASSWORD");
        // The entity code is sent as an int property; this lookup is keyed by entity, while the
        // other lookups take a line code.
        request.addProperty("codigoEntidadSMP", paCodigoEntidad);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

        envelope.dotNet = true;

        envelope.setOutputSoapObject(request);

        HttpTransportSE transport = new HttpTransportSE(System.getProperty("servidor.soap.url", "https://api.paradas.example/ModuloParadas/SWParadas.asmx"), 30000);

        try {
            // Make SOAP Call
            transport.call(strSoapAction, envelope);
            // Get Response
            SoapPrimitive oResponseJson = (SoapPrimitive) envelope.getResponse();
            // Parse the response
            strRespuesta = oResponseJson.toString();
            Gson gson = new Gson();
            PrincipalJson convertedObject;

            convertedObject = gson.fromJson(strRespuesta, PrincipalJson.class);

            JsonLineas[] arreglo;
            //obtengo el arreglo de lineas
            arreglo = convertedObject.getLineas();
            // A missing lineas array makes .length throw, and a single code such as "12A" makes
            // Integer.parseInt throw NumberFormatException; either way the whole call returns
            // null, never a partial list.
            for (int i = 0; i < arreglo.length; i++) {
                lista.add(new Linea(Integer.parseInt(arreglo[i].getCodigoLineaParada()), arreglo[i].getDescripcion(),""));
            }
            return lista;
        } catch (Exception e) {
            return null;
        }
    }
    //FIN LINEAS

    //INICIO SOAP CALLES
    public static List<Calle> SWRecuperarCallesPorLinea(int paCodigoLinea, String paOtrosParametros) {

        // Returns the main streets of one line, each built from the parsed code and description of
        // one CallesJson entry, with the two remaining Calle fields empty.
        String strRespuesta;
        List<Calle> lista = new ArrayList<Calle>();
        String strSoapAction = "http://soap.paradas.example/RecuperarCallesPrincipalPorLinea";
        String strOperationName = "RecuperarCallesPrincipalPorLinea";

        SoapObject request = new SoapObject("http://soap.paradas.example/", strOperationName);
        request.addProperty("codigoLineaParada", paCodigoLinea);
        request.addProperty("usuario", "YOUR_SERVICE_USER");
        request.addProperty("clave", "YOUR_SERVICE_PASSWORD");

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

        envelope.dotNet = true;

        envelope.setOutputSoapObject(request);

        HttpTransportSE transport = new HttpTransportSE(System.getProperty("servidor.soap.url", "https://api.paradas.example/ModuloParadas/SWParadas.asmx"), 30000);

        try {
            // Make SOAP Call
            transport.call(strSoapAction, envelope);

            // Get Response
            SoapPrimitive oResponseJson = (SoapPrimitive) envelope.getResponse();
            // Parse the response
            strRespuesta = oResponseJson.toString();
            Gson gson = new Gson();
            PrincipalJson convertedObject;

            convertedObject = gson.fromJson(strRespuesta, PrincipalJson.class);

            CallesJson[] arreglo;
            //obtengo el arreglo de calles
            arreglo = convertedObject.getCalles();
            // Same rule as for lines: one non-numeric code, for example "" from an empty field,
            // throws and discards every street already added.
            for (int i = 0; i < arreglo.length; i++) {
                lista.add(new Calle(Integer.parseInt(arreglo[i].getCodigo()), arreglo[i].getDescripcion(), "", ""));
            }
            return lista;
        } catch (Exception e) {
            return null;
        }
    }
    //FIN SOAP CALLES

    //INICIO INTERSECCION
    static public List<Interseccion> SWRecuperarInterseccionPorLineaYCalle(int paCodigoLinea, int paCallePrincipal, String paOtrosParametros) {

        // Intersections arrive in the same calles array as main streets, so they are read through
        // getCalles and CallesJson; the chosen main street goes out as codigoCalle together with
        // the line.
        String strRespuesta;
        List<Interseccion> lista = new ArrayList<Interseccion>();
        String strSoapAction = "http://soap.paradas.example/RecuperarInterseccionPorLineaYCalle";
        String strOperationName = "RecuperarInterseccionPorLineaYCalle";
        SoapObject request = new SoapObject("http://soap.paradas.example/", strOperationName);
        request.addProperty("codigoLineaParada", paCodigoLinea);
        request.addProperty("codigoCalle", paCallePrincipal);

        request.addProperty("usuario", "YOUR_SERVICE_USER");
        request.addProperty("clave", "YOUR_SERVICE_PASSWORD");

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

        envelope.dotNet = true;

        envelope.setOutputSoapObject(request);

        HttpTransportSE transport = new HttpTransportSE(System.getProperty("servidor.soap.url", "https://api.paradas.example/ModuloParadas/SWParadas.asmx"), 30000);

        try {
            // Make SOAP Call
            transport.call(strSoapAction, envelope);

            // Get Response
            SoapPrimitive oResponseJson = (SoapPrimitive) envelope.getResponse();
            // Parse the response
            strRespuesta = oResponseJson.toString();

            Gson gson = new Gson();
            PrincipalJson convertedObject;

            convertedObject = gson.fromJson(strRespuesta, PrincipalJson.class);

            CallesJson[] arreglo;
            //obtengo el arreglo de intersecciones
            arreglo = convertedObject.getCalles();
            for (int i = 0; i < arreglo.length; i++) {
                // Each Interseccion takes the parsed code and description, with its third field
                // empty; a non-numeric code discards the whole list as in the street lookup.
                lista.add(new Interseccion(Integer.parseInt(arreglo[i].getCodigo()), arreglo[i].getDescripcion(), ""));
            }
            return lista;
        } catch (Exception e) {
            return null;
        }
    }
    //FIN INTERSECCION

    //INICIO UBICACIONES PARADAS
    static public List<Parada> SWRecuperarParadasPorLineaCalleEInterseccion(int paCodigoLinea, int paCallePrincipal, int paCalleInterseccion) {

        // The three codes are sent as codigoLinea, codigoCalle and codigoInterseccion; this
        // request names the line codigoLinea, where the other line-based queries use
        // codigoLineaParada.
        String strRespuesta;
        List<Parada> lista = new ArrayList<Parada>();
        String strSoapAction = "http://soap.paradas.example/RecuperarParadasPorLineaCalleEInterseccion";
        String strOperationName = "RecuperarParadasPorLineaCalleEInterseccion";
        SoapObject request = new SoapObject("http://soap.paradas.example/", strOperationName);
        request.addProperty("codigoLinea", paCodigoLinea);
        request.addProperty("codigoCalle", paCallePrincipal);
        request.addProperty("codigoInterseccion", paCalleInterseccion);
        request.addProperty("usuario", "YOUR_SERVICE_USER");
        request.addProperty("clave", "YOUR_SERVICE_PASSWORD");

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

        envelope.dotNet = true;

        envelope.setOutputSoapObject(request);

        HttpTransportSE transport = new HttpTransportSE(System.getProperty("servidor.soap.url", "https://api.paradas.example/ModuloParadas/SWParadas.asmx"), 30000);

        try {
            // Make SOAP Call
            transport.call(strSoapAction, envelope);

            // Get Response
            SoapPrimitive oResponseJson = (SoapPrimitive) envelope.getResponse();
            // Parse the response
            strRespuesta = oResponseJson.toString();

            Gson gson = new Gson();
            PrincipalJson convertedObject;

            convertedObject = gson.fromJson(strRespuesta, PrincipalJson.class);

            ParadaJson[] arreglo;
            //obtengo el arreglo de paradas
            arreglo = convertedObject.getParada();
            for (int i = 0; i < arreglo.length; i++) {
                // Uses the three-argument Parada constructor with code, identifier and description
                // in that order; SWRecuperarParadasCercanas uses a five-argument constructor with
                // description before identifier.
                lista.add(new Parada(arreglo[i].getCodigo(), arreglo[i].getIdentificador(), arreglo[i].getDescripcion()));
            }
            return lista;
        } catch (Exception e) {
            return null;
        }
    }
    //FIN  UBICACIONES PARADAS


    //INICIO PROXIMOS ARRIBOS
    static public List<ProximoArribo> SWRecuperarProximosArribos(String paIdentificador, int paCodigoLinea, String paOtrosParametros) {

        // This query also sends fixed application, entity and company values plus two false flags
        // alongside the stop identifier and line, and paOtrosParametros travels as localidad.
        String strRespuesta;
        List<ProximoArribo> oLista = new ArrayList<ProximoArribo>();
        String strSoapAction = "http://soap.paradas.example/RecuperarProximosArribosCocheLleno";
        String strOperationName = "RecuperarProximosArribosCocheLleno";


        SoapObject request = new SoapObject("http://soap.paradas.example/", strOperationName);
        request.addProperty("identificadorParada", paIdentificador);
        request.addProperty("codigoLineaParada", paCodigoLinea);
        request.addProperty("codigoAplicacion", 33);
        request.addProperty("localidad", paOtrosParametros);
        request.addProperty("usuario", "YOUR_SERVICE_USER");
        request.addProperty("clave", "YOUR_SERVICE_PASSWORD");
        request.addProperty("codigoEntidad", 230);
        request.addProperty("codigoEmpresa", "319");
        request.addProperty("isSublinea", false);
        request.addProperty("isSoloAdaptados", false);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

        envelope.dotNet = true;

        envelope.setOutputSoapObject(request);

        // Read from servidor.soap.arribos.url with its own default host, so setting only
        // servidor.soap.url leaves arrival requests on that default.
        HttpTransportSE transport = new HttpTransportSE(System.getProperty("servidor.soap.arribos.url", "https://soap.paradas.example/ModuloParadas/SWParadas.asmx"), 30000);

        try {
            // Make SOAP Call
            transport.call(strSoapAction, envelope);

            // Get Response
            SoapPrimitive oResponseJson = (SoapPrimitive) envelope.getResponse();
            // Parse the response
            strRespuesta = oResponseJson.toString();

            Gson gson = new Gson();
            PrincipalJson convertedObject;
            convertedObject = gson.fromJson(strRespuesta, PrincipalJson.class);

            //obtengo el arreglo arribos del obj pirncipal
            ArribosJson[] oArreglo = convertedObject.getArribos();

            //obtengo la descripcion del mensaje
            String oMensajeEstado = convertedObject.getMensajeEstado();

            // The status text is checked before the arrivals array, in this order, and each
            // special case yields a one-element list whose first field is a negative code with the
            // rest empty: "-9" when it contains "Sin datos", "-4" when it is exactly "Parada
            // inexistente", "-3" when it contains "La parada no corresponde". For example a state
            // of "Sin datos para la linea" returns one "-9" entry even when arribos is non-empty.
            // A null state throws here and ends in the catch.
            if (oMensajeEstado.contains("Sin datos")) {
                oLista.add(new ProximoArribo("-9", "", "", "", "", "", ""));

            } else {
                if (oMensajeEstado.equals("Parada inexistente")) {
                    oLista.add(new ProximoArribo("-4", "", "", "", "", "", ""));

                } else if (oMensajeEstado.contains("La parada no corresponde")) {
                    oLista.add(new ProximoArribo("-3", "", "", "", "", "", ""));

                } else {
                    // Reached for any other state text; an empty arribos array is reported with
                    // the same "-9" entry as "Sin datos", while a missing array throws at .length
                    // and ends in the catch.
                    if (oArreglo.length > 0) {

                        for (int i = 0; i < oArreglo.length; i++) {
                            // Real arrivals use the nine-argument constructor, whose first field
                            // is the line description, where the status entries above put a
                            // negative code.
                            oLista.add(new ProximoArribo(oArreglo[i].getDescripcionLinea(), oArreglo[i].getDescripcionBandera(), oArreglo[i].getArribo(), oArreglo[i].getEsAdaptado(), oArreglo[i].getLatitud(), oArreglo[i].getLongitud(), oArreglo[i].getLatParada(), oArreglo[i].getLongParada(), oArreglo[i].getEsLleno()));

                        }
                    } else
                        oLista.add(new ProximoArribo("-9", "", "", "", "", "", ""));

                }
            }

            return oLista;
        } catch (Exception e) {
            oLista.add(new ProximoArribo("-1", "", "", "", "", "", ""));

            return null;
        }
    }
    //FIN PROXIMOS ARRIBOS

    //INICIO PARADAS CERCANAS
    public static List<Parada> SWRecuperarParadasCercanas(String paLatitud, String paLongitud) {
        // The latitude and longitude strings are sent unchanged, while the company list, province
        // and country are fixed in the request rather than taken from parameters.
        String mensaje;
        List<Parada> lista = new ArrayList<Parada>();
        String strSoapAction = "http://soap.paradas.example/RecuperarParadasMasCercanasPorLocalidadProvinciaPais";
        String strOperationName = "RecuperarParadasMasCercanasPorLocalidadProvinciaPais";

        SoapObject request = new SoapObject("http://soap.paradas.example/", strOperationName);
        request.addProperty("latitud", paLatitud);
        request.addProperty("longitud", paLongitud);
        request.addProperty("listaCodigosEmpresa", "319");
        request.addProperty("descripcionProvincia", "BUENOS AIRES");
        request.addProperty("descripcionPais", "ARGENTINA");

        request.addProperty("usuario", "YOUR_SERVICE_USER");
        request.addProperty("clave", "YOUR_SERVICE_PASSWORD");


        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

        envelope.dotNet = true;

        envelope.setOutputSoapObject(request);

        HttpTransportSE transport = new HttpTransportSE(System.getProperty("servidor.soap.url", "https://api.paradas.example/ModuloParadas/SWParadas.asmx"), 30000);

        try {
            // Make SOAP Call
            transport.call(strSoapAction, envelope);

            // Get Response
            SoapPrimitive oResponseJson = (SoapPrimitive) envelope.getResponse();
            // Parse the response
            mensaje = oResponseJson.toString();
            Gson gson = new Gson();
            PrincipalJson convertedObject;

            convertedObject = gson.fromJson(mensaje, PrincipalJson.class);

            ParadaJson[] arreglo;
            //obtengo el arreglo de paradas
            arreglo = convertedObject.getParada();
            for (int i = 0; i < arreglo.length; i++) {
                // The five-argument Parada constructor also carries the main and crossing street
                // of each stop, taken as returned without parsing.
                lista.add(new Parada(arreglo[i].getCodigo(), arreglo[i].getDescripcion(), arreglo[i].getIdentificador(), arreglo[i].getCallePrincipal(), arreglo[i].getCalleInterseccion()));
            }

            return lista;
        } catch (Exception e) {
            return null;
        }
    }
    //FIN PARADAS CERCANAS

    //INICIO IDA/VUELTA
    public static List<ObjetoRecorrido> SWRecuperarRecorridos(int paCodigoLinea) {

        // Returns the route points of one line, each point's description plus its coordinates
        // converted from strings to double.
        String strRespuesta;
        List<ObjetoRecorrido> oLista = new ArrayList<ObjetoRecorrido>();
        String strSoapAction = "http://soap.paradas.example/RecuperarRecorridoParaMapaAbrevYAmpliPorEntidadYLinea";
        String strOperationName = "RecuperarRecorridoParaMapaAbrevYAmpliPorEntidadYLinea";

        SoapObject request = new SoapObject("http://soap.paradas.example/", strOperationName);
        request.addProperty("codigoLineaParada", paCodigoLinea);
        request.addProperty("usuario", "YOUR_SERVICE_USER");
        request.addProperty("clave", "YOUR_SERVICE_PASSWORD");


        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

        envelope.dotNet = true;

        envelope.setOutputSoapObject(request);

        HttpTransportSE transport = new HttpTransportSE(System.getProperty("servidor.soap.url", "https://api.paradas.example/ModuloParadas/SWParadas.asmx"), 30000);

        try {
            // Make SOAP Call
            transport.call(strSoapAction, envelope);

            // Get Response
            SoapPrimitive oResponseJson = (SoapPrimitive) envelope.getResponse();
            // Parse the response
            strRespuesta = oResponseJson.toString();

            Gson gson = new Gson();
            PrincipalJson convertedObject;
            //Convertir el texto en un objeto principal y despues obtener los puntos.
            convertedObject = gson.fromJson(strRespuesta, PrincipalJson.class);

            //obtengo el arreglo puntos del obj pirncipal
            PuntosJson[] oArreglo = convertedObject.getPuntos();

            //Obtengo los objetos PuntosJson y paso la descripcion, la latitud y la longitud a un objetoRecorrido
            for (int i = 0; i < oArreglo.length; i++) {
                // Double.parseDouble accepts "-34.58" but throws on a comma decimal such as
                // "-34,58" or on a null value, and one bad point makes the whole route return
                // null.
                oLista.add(new ObjetoRecorrido(oArreglo[i].getDescripcion(), Double.parseDouble(oArreglo[i].getLatitud()), Double.parseDouble(oArreglo[i].getLongitud())));
            }

            return oLista;

        } catch (Exception e) {
            return null;
        }
    }
    //FIN  IDA/VUELTA

    //Metodo que devuelve String Sin datos si "s" es igual a la lista vacia.
    private static String validarAnyType(String s) {
        // Maps only the exact text "anyType{}" to "Sin datos"; any other string, including an
        // empty one, comes back unchanged, and a null argument makes equals throw.
        return (s.equals("anyType{}")) ? "Sin datos" : s;
    }

}
