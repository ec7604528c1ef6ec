/*
 * Turns pipe-delimited server replies into the shared lists held as static fields of Main, and
 * appends diagnostic lines to a log file on external storage. procesarRecurso first checks
 * connectivity, then strips the status prefix and any trailing HTML. It either passes route
 * replies to subproceso_recorridoRuta or resets the Main list chosen by the proceso code and fills
 * it record by record. Failures show up as a -1 return with a key in Main.mensaje, or, for a
 * single bad record, only as Main.mensaje set to errorProceso while the method still returns 0.
 */
package lorverio.cuandollega.smpnuevedejulio.clases;

import android.content.Context;
import android.graphics.Point;
import android.os.Environment;
import android.util.Log;

import lorverio.cuandollega.smpnuevedejulio.Main;
import lorverio.cuandollega.smpnuevedejulio.servicios.EstadoTelefono;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ProcesaRecursos {

	private static final String TAG = "| PROCESARECURSOS | ";
	/**
	 * Holds the split records of the latest non-route reply; it is static, so each call overwrites
	 * what the previous call left.
	 */
	private static String[] aux;
	private static String recurso_ruta = "";

	private static String recurso_paradas = "";

	public static boolean isLineaPorParada = false;
	public static boolean isRecuperarParadasNuevas = true;

	/**
	 * Values for the proceso argument of procesarRecurso; SUBPROCESO_RUTA and SUBPROCESO_PARADAS
	 * instead select the branch inside subproceso_recorridoRuta.
	 */
	public static final int LINEA = 1;
	public static final int BANDERA = 2;
	public static final int PARADA = 3;
	public static final int FAVORITO = 4;
	public static final int PAIS = 5;
	public static final int PROVINCIA = 6;
	public static final int CIUDAD = 7;
	public static final int UserId = 8;
	public static final int RUTA = 9;
	public static final int SUBPROCESO_RUTA = 10;
	public static final int SUBPROCESO_PARADAS = 11;
	public static final int PARADACERCANA = 12;

	/**
	 * guardaLog joins these two into the directory /sdcard/cuandollego/registros/ that holds
	 * LOG.txt.
	 */
	public static String PATH_APPDIRs = "/sdcard";
	public static String PATH_APPDIR = "/cuandollego/registros/";

	// 0 correcto -1 error
	public static int procesarRecurso(String aux_recurso, int proceso,
			Context contexto) {
		int codigoLinea=0;
		// Proceeds when a 3G link reports a signal above POOR or the general connectivity check
		// passes; otherwise the method returns -1 with errorInternet and existeError set.
		if ((EstadoTelefono.var_conexion3g && EstadoTelefono.var_intSignalLevel>EstadoTelefono.POOR)
				|| EstadoTelefono.checkInternetConnection(contexto)) {
			try {
				// Replies start with a two-character status: 0| means data follows, 1| means a
				// server error, and anything else is treated as an empty payload. A null reply or
				// one shorter than two characters makes this line throw, and the outer catch
				// returns -1 with errorServidor.
				if (aux_recurso.substring(0, 2).contains("0|")) {
					try {
						// Cuts the payload where an appended HTML page begins, e.g.
						// 0|5;A|6;B<!DOCTYPE html> becomes 5;A|6;B.
						aux_recurso = aux_recurso.substring(2,
								aux_recurso.indexOf("<!DOCTYPE")).trim();
					} catch (StringIndexOutOfBoundsException e) {
						// With no <!DOCTYPE, indexOf gives -1 and substring throws, so everything
						// after the two-character prefix is kept.
						if (aux_recurso.length() > 2) {
							aux_recurso = aux_recurso.substring(2);
						} else {
							aux_recurso = "";
						}
					} catch (Exception e) {
						e.printStackTrace();
						aux_recurso = "";
					}
				} else if (aux_recurso.substring(0, 2).contains("1|")) {
					System.out.println(TAG + " " + aux_recurso);
					Main.mensaje = "errorServidor";
					Main.existeError = true;
					return -1;
				} else {
					aux_recurso = "";
				}

				// Records are separated by | and the fields inside a record by ;.
				if (proceso != RUTA) {
					aux = aux_recurso.split("\\|");
				} else {
					try {
						try {
							// A missing or non-numeric CODLINEAGRUPO preference leaves codigoLinea
							// at 0, and that value is stamped on every route point.
							codigoLinea = Integer.parseInt(Util
									.LoadPreferences("CODLINEAGRUPO", "",
											contexto));
						} catch (Exception e) {
						}

						// Route replies carry two sections separated by |#, points first and stops
						// second. Without the separator aux_rutas[1] throws, and -1 is returned
						// before either list is replaced. Only the result of the stops pass is
						// returned.
						String[] aux_rutas = aux_recurso.split("\\|#");
						recurso_ruta = aux_rutas[0];
						recurso_paradas = aux_rutas[1];
						Main.arrayList_Ruta = new ArrayList<PuntosRuta>();
						subproceso_recorridoRuta(recurso_ruta, SUBPROCESO_RUTA, codigoLinea);
						Main.arrayList_Paradas = new ArrayList<Parada>();
						return subproceso_recorridoRuta(recurso_paradas, SUBPROCESO_PARADAS, codigoLinea);
					} catch (Exception e) {
						System.out.println(TAG + " " + e.getMessage());
						Main.mensaje = "errorServidor";
						return -1;
					}
					
				}

				// Each kind gets a fresh list before parsing, so a reply replaces the earlier
				// contents instead of adding to them; UserId has no list.
				if (proceso == PARADACERCANA) {
					Main.arrayList_ParadasCercanas = new ArrayList<ParadaCercana>();
				} else {
					switch (proceso) {
					case LINEA:
						Main.arrayList_Lineas = new ArrayList<Linea>();
						// LINEA also stores NUEVO=true in preferences.
						Util.SavePreferences("NUEVO", "true", contexto);
						break;
					case BANDERA:
						Main.arrayList_Banderas = new ArrayList<Bandera>();
						break;
					case PARADA:
						Main.arrayList_Paradas = new ArrayList<Parada>();
						break;
					case FAVORITO:
						Main.arrayList_Favoritos = new ArrayList<Favoritos>();
						break;
					case PAIS:
						Main.arrayList_Pais = new ArrayList<Pais>();
						break;
					case PROVINCIA:
						Main.arrayList_Provincia = new ArrayList<Provincia>();
						break;
					case CIUDAD:
						Main.arrayList_Ciudad = new ArrayList<Ciudad>();
						break;
					}
				}

				if (aux.length >= 1 || proceso == UserId || proceso == CIUDAD
						|| proceso == PROVINCIA) {
					// split always yields at least one element, so an empty payload still runs one
					// iteration with an empty record. For most kinds that record fails to parse
					// and only sets errorProceso.
					for (int i = 0; i < aux.length; i++) {
						try {
							String[] aux2 = aux[i].split(";");
							int cod = 0;
							String desc = "";
							// Field 0 is parsed as the integer code and field 1 is taken as text,
							// except that PARADACERCANA leaves field 0 as a string. A record with
							// a single field throws at aux2[1] and is skipped.
							if (aux2.length >= 1 && proceso != UserId && proceso != RUTA) {
								if(proceso!=PARADACERCANA)
									cod = Integer.parseInt(aux2[0].trim());
								desc = aux2[1];
							}

							if (proceso == PARADACERCANA) {
								String dire = "";
								// Fields from index 3 onward are joined with "  -  ", e.g.
								// 12;Norte;300;Av A;Calle B gives the address Av A  -  Calle B.
								// With three fields the address stays empty.
								if (aux2.length > 3) {
									dire = aux2[3];
									for (int c = 4; c < aux2.length; c++) {
										dire += "  -  " + aux2[c];
									}
								}

								Main.arrayList_ParadasCercanas
										.add(new ParadaCercana(aux2[0], aux2[1],
												aux2[2], dire));
							} else {
								switch (proceso) {
								case UserId:
									Util.SavePreferences("KEY_USERID", aux2[0],
											contexto);
									break;

								case LINEA:
									String fecha = String.valueOf((new Date())
											.getTime());
									Linea linea;
									if (isLineaPorParada) {
										linea = new Linea(0, "Todos", fecha);
										isLineaPorParada = false;
										Main.arrayList_Lineas.add(linea);
									}
									linea = new Linea(cod, desc, fecha);
									Main.arrayList_Lineas.add(linea);
									break;

								case PAIS:
									Pais pais = new Pais(cod, desc);
									Main.arrayList_Pais.add(pais);
									break;

								case PROVINCIA:
									Provincia provincia = new Provincia(cod,
											desc);
									Main.arrayList_Provincia.add(provincia);
									break;

								case CIUDAD:
									Ciudad ciudad = new Ciudad(cod, desc);
									Main.arrayList_Ciudad.add(ciudad);
									break;

								case BANDERA:
									Bandera bandera = new Bandera(cod, desc);
									Main.arrayList_Banderas.add(bandera);
									break;

								case PARADA:
									String disp = aux2[2];
									try {
										double latitud = Double
												.parseDouble(aux2[3].replace(
														",", "."));
										double longitud = Double
												.parseDouble(aux2[4].replace(
														",", "."));
									} catch (Exception e) {

									}
									// A stop record needs at least eight fields, and field 7 must
									// be an integer; otherwise the record is skipped.
									fecha = String.valueOf((new Date()).getTime());
									int esAdaptado = Integer.parseInt(aux2[7]);

									Parada parada = new Parada(cod, desc, disp,
											null, null, fecha, esAdaptado);
									Main.arrayList_Paradas.add(parada);
									break;

								case FAVORITO:
									// Favourite records need thirteen fields, and field 1 must be
									// numeric because it goes through Integer.valueOf.
									int codParada = Integer.parseInt(aux2[2]
											.trim());
									int codLinea = Integer.parseInt(aux2[3]
											.trim());
									String Categoria = aux2[4];
									String Subcategoria = aux2[5];
									String Direccion = aux2[6];
									String NombreParada = aux2[7];
									String NombreLinea = aux2[8];
									String NombreHorario = aux2[9];
									String paradasRecorrido = aux2[10];
									String latitudF = aux2[11];
									String longitudF = aux2[12];

									Favoritos fav = new Favoritos(cod,
											Integer.valueOf(desc),
											codParada, codLinea, Categoria,
											Subcategoria,
											Direccion, NombreParada, NombreLinea,
											NombreHorario,
											paradasRecorrido,
											latitudF, longitudF);
									Main.arrayList_Favoritos.add(fav);
									break;
								}
							}

						} catch (Exception e) {
							// The bad record is logged and skipped; parsing continues with the
							// next one and the method can still return 0.
							System.out.println(TAG
									+ " (excepcion general) proceso: "
									+ proceso + " - " + e.getMessage());
							Main.mensaje = "errorProceso";
						}
					}
				}
			} catch (Exception e) {
				System.out.println(TAG + " " + e.getMessage());
				Main.mensaje = "errorServidor";
				return -1;
			}
		} else {
			Main.mensaje = "errorInternet";
			Main.existeError = true;
			return -1;
		}
		return 0;
	}

	/**
	 * Fills Main.arrayList_Ruta or Main.arrayList_Paradas from one section of a route reply, so
	 * the caller must create the target list first. Returns 0, or -1 with errorProceso if an
	 * exception escapes the handlers for each field.
	 */
	private static int subproceso_recorridoRuta(String recurso_ruta, int subproceso_Recorrido, int codLinea) {
		String[] puntos = recurso_ruta.split("\\|");
		try {
			Point point;
			switch (subproceso_Recorrido) {
			case SUBPROCESO_RUTA:
				// Starts as red and carries over: a point without a third field reuses the colour
				// of the point before it.
				String color = "#FFFF0000";
				for (int i = 0; i < puntos.length; i++) {
					String[] aux_puntos = puntos[i].split(";");

					double latitud = 0.0d, longitud = 0.0d;
					try {
						// la latitud solo se toma si ambas coordenadas son validas
						double latitud_aux = Double.parseDouble(aux_puntos[0].replace(",",
								"."));
						longitud = Double.parseDouble(aux_puntos[1].replace(
								",", "."));
						latitud = latitud_aux;
					} catch (Exception e) {
						System.out.println("Error -> " + e.getMessage());
					}

					int lat = 0, log = 0;
					try {
						// Degrees become integer micro-degrees, e.g. -34,5 becomes -34.5 and then
						// -34500000; a point whose coordinates fail to parse is stored at 0,0.
						lat = (int) (latitud * 1E6);
						log = (int) (longitud * 1E6);
						// If field 2 is missing, the exception comes after lat and log are set, so
						// the coordinates are kept and only the colour carries over.
						color = aux_puntos[2];
					} catch (Exception e) {
					}

					String fecha = String.valueOf((new Date()).getTime());
					PuntosRuta puntosRuta = new PuntosRuta(0, lat, log, fecha, color, codLinea);
					Main.arrayList_Ruta.add(puntosRuta);
				}
				break;
			case SUBPROCESO_PARADAS:
				// se conserva el ultimo punto valido entre paradas
				point = null;
				for (int i = 0; i < puntos.length; i++) {
					String[] aux_puntos = puntos[i].split(";");
					// Expected fields are code;description;lat;lng;line colour;hex colour. A short
					// record keeps whatever parsed before the first missing index; a three-field
					// record, for example, keeps code and description with an empty colour.
					String color_lin="";
					String descripcion="";
					int codigo=0;
					
					try {
					codigo = Integer.parseInt(aux_puntos[0]);
					descripcion = aux_puntos[1];
					color_lin = aux_puntos[4];
					String color_hex = aux_puntos[5];
					} catch(Exception e) {
						System.out.println("Error -> " + e.getMessage());
					}
					try {
						double latitud = Double
								.parseDouble(aux_puntos[2].replace(",",
										"."));
						double longitud = Double
								.parseDouble(aux_puntos[3].replace(",",
										"."));

						point = new Point(
								(int) (latitud * 1E6),
								(int) (longitud * 1E6));
					} catch (Exception e) {
						System.out.println("Error -> " + e.getMessage());
					}

					try {
						String color_uso = aux_puntos[2];
					} catch (Exception e) {
						System.out.println(TAG + " ( color-) " + e.getMessage());
					}
					
					// point only decides whether the stop is stored. Stops are skipped until one
					// record has valid coordinates, and from then on every stop is added, even one
					// whose own coordinates fail.
					if (point != null) {
						Parada parada = new Parada(codigo, descripcion, color_lin, null, null, null, 0);
						Main.arrayList_Paradas.add(parada);
					}
				}

				break;

			default:
				break;
			}
		} catch (Exception e) {
			System.out.println(TAG + " (excepcion general) subprocesoRuta: "
					+ subproceso_Recorrido + " - " + e.getMessage());
			Main.mensaje = "errorProceso";

			return -1;
		}

		return 0;
	}

	// 1 -> todo bien
	// -2 -> no se generó el directorio, error
	// -3 -> archivo no encontrado
	// -4 -> error de escritura
	public static int guardaLog(String str_aux, String tag) {
		 Date horaArriboFecha = new Date(System.currentTimeMillis());
		 SimpleDateFormat formatoHora = new SimpleDateFormat("dd/MM/yy HH:mm:ss");
		 
		 File root = Environment.getExternalStorageDirectory();
		 		 

		  try
			{
				File directorio = new File(PATH_APPDIRs + PATH_APPDIR);
				// mkdirs returns false rather than throwing when the directory already exists, so
				// -2 comes only from an exception while creating it.
				Log.d("MAKE DIR",""+ directorio.mkdirs());
				directorio.mkdirs();
			}
			catch (Exception e) {Log.d("MAKE DIR", e.getMessage());
			return -2;
			}
		// When the external storage root is not writable, nothing is written and the method still
		// returns 1.
		if (root.canWrite()){


		    BufferedWriter out = null;
		    try 
		    { 

		        File file = new File(PATH_APPDIRs + PATH_APPDIR,"LOG.txt");
		        // The true argument opens the file for appending, so earlier entries are kept.
		        FileWriter filewriter = new FileWriter(file, true); 
		        out = new BufferedWriter(filewriter); 
		        out.write(tag + " | " + formatoHora.format(horaArriboFecha) + " | " + str_aux + "\r\n"); 
		        out.flush();
		        out.close(); 
		        
		        return 1;
		    }
			catch (FileNotFoundException e) 
			{
				e.printStackTrace();
				
				Log.i(TAG, "******* File not found. Did you" +
						" add a WRITE_EXTERNAL_STORAGE permission to the manifest?");
				
				return -3;
			}
			catch (IOException e1) 
			{ 
				e1.printStackTrace();
				// Closing is attempted once more and any error from it is ignored.
				try { out.close(); } catch (Exception e2) {}
				return -4;
			} 
		}
		else return 1;
	}
}
