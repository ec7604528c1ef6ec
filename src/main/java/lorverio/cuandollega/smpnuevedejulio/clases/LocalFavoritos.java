/*
 * Mutable holder for a favorite entry with description, line, name and an image Drawable, all
 * filled through setters after the empty constructor.
 */
package lorverio.cuandollega.smpnuevedejulio.clases;

import android.graphics.drawable.Drawable;

public class LocalFavoritos 
{
	private String localDescripcion;
	
	private String localLinea;
	private Drawable img;
	
	/**
	 * Nothing is initialized here, so every getter returns null until its matching setter has run.
	 */
	public LocalFavoritos()
	{}
	
	public String getLocalDescripcion() {
		return localDescripcion;
	}
	
	public void setLocalDescripcion(String localDescripcion) {
		this.localDescripcion = localDescripcion;
	}
	
	public Drawable getImg() {
		return img;
	}
	public void setImg(Drawable img) {
		this.img = img;
	}
	
	public String getLocalLinea() {
		return localLinea;
	}
	
	public void setLocalLinea(String localLinea) {
		this.localLinea = localLinea;
	}

	public String getLocalNombre() {
		return localNombre;
	}

	public void setLocalNombre(String localNombre) {
		this.localNombre = localNombre;
	}
	
	/**
	 * Declared after the methods but behaves like any other field; its position in the class has
	 * no effect.
	 */
	private String localNombre;
}
