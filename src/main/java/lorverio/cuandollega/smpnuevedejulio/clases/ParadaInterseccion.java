/*
 * Links a stop's code and identifier to its Point position and to the list of GrupoLinea entries
 * associated with that stop.
 */
package lorverio.cuandollega.smpnuevedejulio.clases;

import android.graphics.Point;

import lorverio.cuandollega.smpnuevedejulio.GrupoLinea;

import java.util.List;

public class ParadaInterseccion 
{
	int codigoParada;
	String identificador;
	Point punto;
	List<GrupoLinea> grupolinea;
	
	public ParadaInterseccion(int codigoParada, String identificador,Point punto,List<GrupoLinea> grupolinea)
	{
		 this.codigoParada=codigoParada;
		 this.identificador=identificador;
		 this.punto=punto;
		 // Only the list reference is stored, so later changes the caller makes to that list also
		 // appear through getGrupolinea.
		 this.grupolinea=grupolinea;
	}

	public int getCodigoParada() {
		return codigoParada;
	}

	public void setCodigoParada(int codigoParada) {
		this.codigoParada = codigoParada;
	}

	public String getIdentificador() {
		return identificador;
	}

	public void setIdentificador(String identificador) {
		this.identificador = identificador;
	}

	public Point getPunto() {
		return punto;
	}

	public void setPunto(Point punto) {
		this.punto = punto;
	}

	/**
	 * Returns the stored list itself, so callers that modify it change this object's contents too.
	 */
	public List<GrupoLinea> getGrupolinea() {
		return grupolinea;
	}

	public void setGrupolinea(List<GrupoLinea> grupolinea) {
		this.grupolinea = grupolinea;
	}

	
}
