/*
 * Servidor de prueba: reemplaza al servidor de transporte que la aplicacion llama y que no se puede
 * alcanzar (el servicio SOAP SWParadas.asmx y el punto de texto Receiver.aspx). Contesta cada
 * operacion buscando sus parametros en un unico archivo de datos (datos.json) de una ciudad chica
 * inventada; los arribos se calculan con los horarios de cada linea contra la hora actual.
 * Las pruebas y el arranque lo corren dentro del proceso, en un puerto libre de 127.0.0.1;
 * iniciar() apunta a el las propiedades del sistema que la aplicacion lee como direcciones.
 */
package servidorprueba;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilderFactory;

public class ServidorPrueba {

    /** Propiedades del sistema que ServicioWebSoap y Comunicacion leen como direcciones. */
    public static final String PROP_SOAP = "servidor.soap.url";
    public static final String PROP_SOAP_ARRIBOS = "servidor.soap.arribos.url";
    public static final String PROP_EFI = "servidor.efi.url";
    public static final String DATOS = "stubs/server/datos.json";

    static final String NS = "http://soap.paradas.example/";
    static final DateTimeFormatter FORMATO = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");
    static final int VENTANA_SEGUNDOS = 60 * 60;
    static final int CERCANAS = 5;

    private final HttpServer servidor;
    private final ExecutorService hilos = Executors.newCachedThreadPool();
    private final Datos datos;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final AtomicInteger usuarios = new AtomicInteger();
    private volatile LocalTime horaFija;

    /** Arranca con stubs/server/datos.json (relativo al directorio de trabajo). */
    public static ServidorPrueba iniciar() throws IOException {
        return iniciar(DATOS);
    }

    public static ServidorPrueba iniciar(String rutaDatos) throws IOException {
        ServidorPrueba s = new ServidorPrueba(rutaDatos);
        System.setProperty(PROP_SOAP, s.getUrl() + "/ModuloParadas/SWParadas.asmx");
        System.setProperty(PROP_SOAP_ARRIBOS, s.getUrl() + "/ModuloParadas/SWParadas.asmx");
        System.setProperty(PROP_EFI, s.getUrl() + "/Receiver.aspx");
        return s;
    }

    private ServidorPrueba(String rutaDatos) throws IOException {
        try (Reader r = Files.newBufferedReader(Paths.get(rutaDatos), StandardCharsets.UTF_8)) {
            datos = gson.fromJson(r, Datos.class);
        }
        servidor = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        servidor.createContext("/", this::atender);
        servidor.setExecutor(hilos);
        servidor.start();
    }

    /** Detiene el servidor; las propiedades quedan apuntando a este puerto ya cerrado. */
    public void detener() {
        servidor.stop(0);
        hilos.shutdownNow();
    }

    public int getPuerto() {
        return servidor.getAddress().getPort();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPuerto();
    }

    /** Fija la hora del dia ("HH:mm") con la que se calculan los arribos; null vuelve al reloj real. */
    public void fijarHora(String hhmm) {
        horaFija = hhmm == null ? null : LocalTime.parse(hhmm);
    }

    private void atender(HttpExchange ex) throws IOException {
        String cuerpo = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        boolean texto = ex.getRequestURI().getPath().endsWith("Receiver.aspx");
        int estado = 200;
        String respuesta;
        try {
            if (texto) {
                respuesta = responderTexto(leerFormulario(cuerpo + "&" + ex.getRequestURI().getRawQuery()));
            } else {
                respuesta = responderSoap(cuerpo);
            }
        } catch (Exception e) {
            estado = texto ? 200 : 500;
            respuesta = texto ? "1|" + e : sobre("<soap:Fault><faultcode>soap:Server</faultcode><faultstring>"
                    + escapar(String.valueOf(e)) + "</faultstring></soap:Fault>");
        }
        byte[] b = respuesta.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", (texto ? "text/plain" : "text/xml") + "; charset=utf-8");
        ex.sendResponseHeaders(estado, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    //INICIO SOAP
    private String responderSoap(String cuerpo) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newDefaultInstance();
        f.setNamespaceAware(true);
        Node body = f.newDocumentBuilder().parse(new InputSource(new StringReader(cuerpo)))
                .getElementsByTagNameNS("*", "Body").item(0);
        Element op = hijos(body).get(0);
        Map<String, String> p = new HashMap<String, String>();
        for (Element e : hijos(op)) p.put(e.getLocalName(), e.getTextContent().trim());
        String nombre = op.getLocalName();
        String json = gson.toJson(operar(nombre, p));
        return sobre("<" + nombre + "Response xmlns=\"" + NS + "\"><" + nombre + "Result>" + escapar(json)
                + "</" + nombre + "Result></" + nombre + "Response>");
    }

    private Map<String, Object> operar(String nombre, Map<String, String> p) {
        switch (nombre) {
            case "RecuperarMensajes":
                return mensaje(p.get("listaCodigosEmpresa"));
            case "RecuperarLineaPorEntidad":
                return lineas(entero(p.get("codigoEntidadSMP")));
            case "RecuperarCallesPrincipalPorLinea":
                return calles(entero(p.get("codigoLineaParada")), null);
            case "RecuperarInterseccionPorLineaYCalle":
                return calles(entero(p.get("codigoLineaParada")), entero(p.get("codigoCalle")));
            case "RecuperarParadasPorLineaCalleEInterseccion":
                return paradas(entero(p.get("codigoLinea")), entero(p.get("codigoCalle")), entero(p.get("codigoInterseccion")));
            case "RecuperarProximosArribosCocheLleno":
                return arribos(p.get("identificadorParada"), entero(p.get("codigoLineaParada")));
            case "RecuperarParadasMasCercanasPorLocalidadProvinciaPais":
                return cercanas(decimal(p.get("latitud")), decimal(p.get("longitud")));
            case "RecuperarRecorridoParaMapaAbrevYAmpliPorEntidadYLinea":
                return recorridos(entero(p.get("codigoLineaParada")));
            default:
                throw new IllegalArgumentException("Operacion desconocida: " + nombre);
        }
    }

    private Map<String, Object> mensaje(String empresas) {
        Mensaje m = datos.mensaje;
        if (m == null || !LocalDateTime.parse(m.FechaHoraHasta, FORMATO).isAfter(LocalDateTime.now())
                || !Arrays.asList(String.valueOf(empresas).split("[,; ]+")).contains(m.empresa))
            return respuesta("no existe mensaje", null, null);
        Map<String, Object> r = respuesta("OK", null, null);
        r.put("mensaje", mapa("FechaHoraHasta", m.FechaHoraHasta, "Mensaje", m.Mensaje));
        return r;
    }

    private Map<String, Object> lineas(int entidad) {
        List<Object> lista = new ArrayList<Object>();
        if (entidad != datos.entidad) {
            lista.add(mapa("CodigoLineaParada", "-1", "Descripcion", "Entidad inexistente",
                    "CodigoEntidad", String.valueOf(entidad), "CodigoEmpresa", ""));
            return respuesta("Entidad inexistente", "lineas", lista);
        }
        for (LineaDato l : datos.lineas)
            lista.add(mapa("CodigoLineaParada", String.valueOf(l.codigo), "Descripcion", l.descripcion,
                    "CodigoEntidad", String.valueOf(datos.entidad), "CodigoEmpresa", datos.empresa));
        return respuesta("OK", "lineas", lista);
    }

    /** Calles de la linea; con calle dada, sus intersecciones (las dos van en el arreglo "calles"). */
    private Map<String, Object> calles(int linea, Integer calle) {
        Set<Integer> codigos = new LinkedHashSet<Integer>();
        for (ParadaDato p : paradasDeLinea(linea))
            if (calle == null) codigos.add(p.calle);
            else if (p.calle == calle) codigos.add(p.interseccion);
        List<Object> lista = new ArrayList<Object>();
        for (Integer c : codigos) lista.add(mapa("Codigo", String.valueOf(c), "Descripcion", datos.calles.get(c)));
        return respuesta(lista.isEmpty() ? "Sin datos" : "OK", "calles", lista);
    }

    private Map<String, Object> paradas(int linea, int calle, int interseccion) {
        List<Object> lista = new ArrayList<Object>();
        for (ParadaDato p : paradasDeLinea(linea))
            if (p.calle == calle && p.interseccion == interseccion) lista.add(parada(p));
        return respuesta(lista.isEmpty() ? "Sin datos" : "OK", "paradas", lista);
    }

    private Map<String, Object> cercanas(final double lat, final double lon) {
        final double escala = Math.cos(Math.toRadians(lat));
        List<ParadaDato> orden = new ArrayList<ParadaDato>(datos.paradas);
        orden.sort(Comparator.comparingDouble(p -> Math.pow(p.lat - lat, 2) + Math.pow((p.lon - lon) * escala, 2)));
        List<Object> lista = new ArrayList<Object>();
        for (ParadaDato p : orden.subList(0, Math.min(CERCANAS, orden.size()))) lista.add(parada(p));
        return respuesta("OK", "paradas", lista);
    }

    private Map<String, Object> recorridos(int linea) {
        List<Object> lista = new ArrayList<Object>();
        LineaDato l = linea(linea);
        if (l != null)
            for (Recorrido r : l.recorridos)
                for (double[] punto : r.puntos)
                    lista.add(mapa("Descripcion", r.codigo + ";" + r.descripcion,
                            "Latitud", String.valueOf(punto[0]), "Longitud", String.valueOf(punto[1])));
        return respuesta(lista.isEmpty() ? "Sin datos" : "OK", "puntos", lista);
    }

    /**
     * Proximos arribos a la parada en la proxima hora: hasta dos por linea (codigo 0 = todas las
     * lineas de la parada), por orden de llegada. El coche esta en la ultima parada de su recorrido
     * por la que ya paso (o en la cabecera si aun no salio).
     */
    private Map<String, Object> arribos(String identificador, int codigoLinea) {
        ParadaDato parada = parada(identificador);
        if (parada == null) return respuesta("Parada inexistente", "arribos", new ArrayList<Object>());
        List<LineaDato> lineas = new ArrayList<LineaDato>();
        for (LineaDato l : datos.lineas)
            if ((codigoLinea == 0 || l.codigo == codigoLinea) && sirve(l, parada.id)) lineas.add(l);
        if (lineas.isEmpty()) return respuesta("La parada no corresponde a la linea", "arribos", new ArrayList<Object>());

        int ahora = (horaFija != null ? horaFija : LocalTime.now()).toSecondOfDay();
        List<Map<String, Object>> arribos = new ArrayList<Map<String, Object>>();
        for (LineaDato l : lineas) {
            List<Map<String, Object>> deLinea = new ArrayList<Map<String, Object>>();
            for (Recorrido r : l.recorridos) {
                int j = Arrays.asList(r.paradas).indexOf(parada.id);
                if (j < 0) continue;
                // salidas de ayer, hoy y manana, para cruzar la medianoche
                for (int dia = -1; dia <= 1; dia++)
                    for (int salida = minutos(l.desde); salida <= minutos(l.hasta); salida += l.cada) {
                        int partida = (salida + dia * 24 * 60) * 60;
                        int espera = partida + r.minutos[j] * 60 - ahora;
                        if (espera < 0 || espera > VENTANA_SEGUNDOS) continue;
                        int k = 0;
                        while (k < j && partida + r.minutos[k + 1] * 60 <= ahora) k++;
                        ParadaDato coche = parada(r.paradas[k]);
                        int n = espera / 60;
                        deLinea.add(mapa("espera", espera, "DescripcionLinea", l.descripcion,
                                "DescripcionBandera", r.descripcion, "Arribo", n <= 1 ? "Arribando" : n + " min. aprox.",
                                "EsAdaptado", l.adaptado ? "TRUE" : "FALSE",
                                "Latitud", String.valueOf(coche.lat), "Longitud", String.valueOf(coche.lon),
                                "LatParada", String.valueOf(parada.lat), "LongParada", String.valueOf(parada.lon),
                                "EsLleno", "FALSE"));
                    }
            }
            deLinea.sort(Comparator.comparingInt(a -> (Integer) a.get("espera")));
            arribos.addAll(deLinea.subList(0, Math.min(2, deLinea.size())));
        }
        arribos.sort(Comparator.comparingInt(a -> (Integer) a.get("espera")));
        for (Map<String, Object> a : arribos) a.remove("espera");
        return respuesta(arribos.isEmpty() ? "Sin datos" : "OK", "arribos", arribos);
    }
    //FIN SOAP

    //INICIO TEXTO (Receiver.aspx): "0|cod;desc|cod;desc..." o "1|error"
    private String responderTexto(Map<String, String> p) {
        String funcion = String.valueOf(p.get("funcion"));
        switch (funcion) {
            case "Paises":
                return registros(datos.paises, null);
            case "Provincias":
                return registros(datos.provincias, entero(p.get("codigoPais")));
            case "Ciudades":
                return registros(datos.ciudades, entero(p.get("codigoProvincia")));
            case "ConfiguracionUsuario":
                int ciudad = entero(p.get("codigoCiudad"));
                for (Lugar c : datos.ciudades)
                    if (c.codigo == ciudad) return "0|" + ciudad + "-" + usuarios.incrementAndGet();
                return "1|Ciudad inexistente";
            case "Lineas":
                // el usuario es "codigoCiudad-numero"; "0|0" = nada nuevo desde la fecha dada
                String usuario = String.valueOf(p.get("userId"));
                if (!usuario.matches("\\d+-\\d+")) return "1|Usuario inexistente";
                long fecha = 0;
                try {
                    fecha = Long.parseLong(p.get("fecha"));
                } catch (Exception e) {
                }
                long generacion = LocalDateTime.parse(datos.fechaLineas, FORMATO)
                        .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
                if (Integer.parseInt(usuario.split("-")[0]) != datos.ciudad || fecha >= generacion) return "0|0";
                List<String> lista = new ArrayList<String>();
                for (LineaDato l : datos.lineas) lista.add(l.codigo + ";" + l.descripcion);
                return "0|" + String.join("|", lista);
            default:
                return "1|Funcion inexistente";
        }
    }

    private static String registros(List<Lugar> lugares, Integer padre) {
        List<String> lista = new ArrayList<String>();
        for (Lugar l : lugares)
            if (padre == null || l.padre == padre) lista.add(l.codigo + ";" + l.nombre);
        return "0|" + String.join("|", lista);
    }

    private static Map<String, String> leerFormulario(String texto) {
        Map<String, String> p = new HashMap<String, String>();
        for (String par : texto.split("&")) {
            int i = par.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(par.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(par.substring(i + 1), StandardCharsets.UTF_8));
        }
        return p;
    }
    //FIN TEXTO

    private List<ParadaDato> paradasDeLinea(int codigo) {
        List<ParadaDato> lista = new ArrayList<ParadaDato>();
        LineaDato l = linea(codigo);
        if (l != null)
            for (ParadaDato p : datos.paradas) if (sirve(l, p.id)) lista.add(p);
        return lista;
    }

    private static boolean sirve(LineaDato l, String idParada) {
        for (Recorrido r : l.recorridos) if (Arrays.asList(r.paradas).contains(idParada)) return true;
        return false;
    }

    private LineaDato linea(int codigo) {
        for (LineaDato l : datos.lineas) if (l.codigo == codigo) return l;
        return null;
    }

    private ParadaDato parada(String id) {
        for (ParadaDato p : datos.paradas) if (p.id.equalsIgnoreCase(String.valueOf(id).trim())) return p;
        return null;
    }

    private Map<String, Object> parada(ParadaDato p) {
        String calle = datos.calles.get(p.calle), interseccion = datos.calles.get(p.interseccion);
        return mapa("Codigo", p.codigo, "Identificador", p.id, "Descripcion", calle + " Y " + interseccion,
                "CallePrincipal", calle, "CalleInterseccion", interseccion);
    }

    private static Map<String, Object> respuesta(String mensaje, String clave, List<?> lista) {
        Map<String, Object> r = mapa("CodigoEstado", mensaje.equals("OK") ? 0 : 1, "MensajeEstado", mensaje);
        if (clave != null) r.put(clave, lista);
        return r;
    }

    private static Map<String, Object> mapa(Object... pares) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < pares.length; i += 2) m.put((String) pares[i], pares[i + 1]);
        return m;
    }

    private static List<Element> hijos(Node n) {
        List<Element> lista = new ArrayList<Element>();
        for (Node h = n.getFirstChild(); h != null; h = h.getNextSibling())
            if (h instanceof Element) lista.add((Element) h);
        return lista;
    }

    private static String sobre(String contenido) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + contenido + "</soap:Body></soap:Envelope>";
    }

    private static String escapar(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static int entero(String s) {
        return Integer.parseInt(String.valueOf(s).trim());
    }

    private static double decimal(String s) {
        return Double.parseDouble(String.valueOf(s).trim().replace(",", "."));
    }

    private static int minutos(String hhmm) {
        return LocalTime.parse(hhmm).toSecondOfDay() / 60;
    }

    // Forma de datos.json (Gson lo lee por nombre de campo)
    static class Datos {
        int ciudad, entidad;
        String empresa, fechaLineas;
        Mensaje mensaje;
        List<Lugar> paises, provincias, ciudades;
        Map<Integer, String> calles;
        List<ParadaDato> paradas;
        List<LineaDato> lineas;
    }

    static class Mensaje {
        String Mensaje, FechaHoraHasta, empresa;
    }

    static class Lugar {
        int codigo, padre;
        String nombre;
    }

    static class ParadaDato {
        int codigo, calle, interseccion;
        String id;
        double lat, lon;
    }

    static class LineaDato {
        int codigo, cada;
        String descripcion, desde, hasta;
        boolean adaptado;
        List<Recorrido> recorridos;
    }

    static class Recorrido {
        String codigo, descripcion;
        String[] paradas;
        int[] minutos;
        double[][] puntos;
    }
}
