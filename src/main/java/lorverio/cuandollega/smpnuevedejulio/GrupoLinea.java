package lorverio.cuandollega.smpnuevedejulio;

/**
 * Plain holder for the code and description of a parent line or line group. The fields are
 * package-private, so classes in this package can read and write them without the accessors.
 */
public class GrupoLinea {
/** Declaro las variables y objetos **/

 int codigoLineaGrupo;
 String descripcionLineaGrupo;
 
/** Constructor con todos los parametros **/ 
 public GrupoLinea(int codigoLineaGrupo, String descripcionLineaGrupo ){
  this.codigoLineaGrupo =  codigoLineaGrupo;
  this.descripcionLineaGrupo = descripcionLineaGrupo;
 } 
 /** Metodo para obtener Código de la linea padre o grupo de lineas
  * @return codigoLineaGrupo */
 public int getCodigoLineaGrupo() {
  return codigoLineaGrupo;
 }
 /** Método para establecer el código de linea padre o grupo de lineas
  * @param codigoLineaGrupo */
 public void setCodigoLineaGrupo(int codigoLineaGrupo) {
  this.codigoLineaGrupo = codigoLineaGrupo;
 }
 
 /** Método para obtener Descripción de la linea padre o grupo de lineas. 
  * @return descripcionLineaGrupo **/
 public String getDescripcionLineaGrupo() {
  return descripcionLineaGrupo;
 }
 
 /** Método para establecer el Descripción de la linea padre o grupo de lineas.**/
 public void setDescripcionLineaGrupo(String descripcionLineaGrupo) {
  this.descripcionLineaGrupo = descripcionLineaGrupo;
 }


}
