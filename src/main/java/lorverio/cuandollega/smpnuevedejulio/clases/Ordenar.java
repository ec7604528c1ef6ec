/*
 * Sorts line lists so that entries whose description parses as an integer come first in numeric
 * order, followed by the remaining entries in text order. Both public methods split the input,
 * sort each part, clear the caller's list and return a new combined list, or null if any exception
 * occurs. They differ only in the comparator used for the non-numeric part.
 */
package lorverio.cuandollega.smpnuevedejulio.clases;

import lorverio.cuandollega.smpnuevedejulio.ListaLineas;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Ordenar 
{

	/**
	 * Non-numeric entries are ordered by the ListaLineas comparator; for example descriptions
	 * "10", "2", "B", "A" give a result that starts "2", "10", followed by the two letters in that
	 * comparator's order.
	 */
	public static ArrayList<Linea> ordenarLineas(ArrayList<Linea> lin)
	{
		ArrayList<Linea> lineaInt=new ArrayList<Linea>();
		ArrayList<Linea> lineaStr=new ArrayList<Linea>();

		try {


			for (int i=0;i<lin.size();i++) 
			{
				if(isInteger(lin.get(i).get_descripcion()))
					lineaInt.add(lin.get(i));
				else
					lineaStr.add(lin.get(i));
			}

			lineaInt= ordenarNumeros(lineaInt);



			// The caller's list is emptied here, so afterwards only the returned list holds the
			// entries.
			lin.clear();

			if(lineaStr!=null && lineaStr.size()>1)
				
				Collections.sort(lineaStr, new ListaLineas());

			// Appends the sorted text entries after the numeric ones; subtracting cantidadInt from
			// the index turns the write position into an index into lineaStr.
			int totalLineas=(lineaInt.size()+lineaStr.size());
			int cantidadInt=lineaInt.size();

			for (int i = cantidadInt; i <totalLineas ; i++ ) 

			{

				lineaInt.add(lineaStr.get(i-cantidadInt));

			}

			return lineaInt;
		} catch (Exception e) {
			
			return null;
		}
		
	}

	/**
	 * Same as ordenarLineas, but text entries are compared case-insensitively by description, so
	 * "b" and "B" sort together.
	 */
	public static ArrayList<Linea> ordenarLineasCombo(ArrayList<Linea> lin)
	{
		ArrayList<Linea> lineaInt=new ArrayList<Linea>();
		ArrayList<Linea> lineaStr=new ArrayList<Linea>();

		try {

			for (int i=0;i<lin.size();i++) 
			{
				if(isInteger(lin.get(i).get_descripcion()))
					lineaInt.add(lin.get(i));
				else
					lineaStr.add(lin.get(i));
			}

			lineaInt=ordenarNumeros(lineaInt);



			lin.clear();

			
			if(lineaStr!=null && lineaStr.size()>1 )
			{
				@SuppressWarnings("rawtypes")
				Comparator comp = new Comparator() {


					@Override
					public int compare(Object lhs, Object rhs) {

						Linea linea1 = (Linea)lhs;
						Linea linea2 = (Linea)rhs;

						return linea1.get_descripcion().compareToIgnoreCase(linea2.get_descripcion());

					}
				};
			
				Collections.sort(lineaStr,comp);
			}
			int totalLineas=(lineaInt.size()+lineaStr.size());
			int cantidadInt=lineaInt.size();


			for (int i = cantidadInt; i <totalLineas ; i++ ) 

			{

				lineaInt.add(lineaStr.get(i-cantidadInt));

			}

			return lineaInt;
		} catch (Exception e) {
			
			return null;
		}
	}









	/**
	 * Bubble sort in place, repeating passes until one makes no swap; for "10", "2", "7" the first
	 * pass swaps twice to give "2", "7", "10" and the second pass swaps nothing and stops. Values
	 * are compared as integers, so "10" sorts after "2", and equal values are never swapped, which
	 * keeps their relative order.
	 */
	private static ArrayList<Linea> ordenarNumeros(ArrayList<Linea> array)
	{
		boolean terminado=false;

		while(terminado==false)
		{
			int cambios=0;
			for (int i = 0; i < array.size()-1; i++) 
			{
				if(Integer.valueOf(array.get(i).get_descripcion())>Integer.valueOf(array.get(i+1).get_descripcion()))
				{
					Linea linea=array.get(i);
					array.set(i, array.get(i+1));
					array.set(i+1, linea);
					cambios++;
				}
			}
			if(cambios==0)
				terminado=true;
		}
		return array;
	}


	/**
	 * True only when Integer.parseInt accepts the text, so "-3" counts while null, empty text,
	 * decimals and values beyond int range all return false.
	 */
	private static boolean isInteger(String text)
	{
		boolean isInteger = false;
		try {

			Integer.parseInt(text);

			isInteger=true;
		} catch (Exception e) {
			isInteger=false;
		}
		return isInteger;
	}
}
