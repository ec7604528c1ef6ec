package lorverio.cuandollega.smpnuevedejulio.clases;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import lorverio.cuandollega.smpnuevedejulio.R;

import java.util.List;

/**
 * One row (layout row_arribo) per next arrival: line and flag, with the adapted symbol when the
 * bus is adapted, and the arrival text. Rows of a refreshed list fade in.
 */
public class AdapterRecyclerArribos extends RecyclerView.Adapter<AdapterRecyclerArribos.ArriboViewHolder>
{
	private List<ProximoArribo> arribos;
	private boolean actualizado;

	public AdapterRecyclerArribos(List<ProximoArribo> arribos, boolean actualizado)
	{
		this.arribos = arribos;
		this.actualizado = actualizado;
	}

	public static class ArriboViewHolder extends RecyclerView.ViewHolder
	{
		TextView tv_linea;
		TextView tv_arribo;

		public ArriboViewHolder(View v)
		{
			super(v);
			tv_linea = (TextView) v.findViewById(R.id.row_arribo_linea);
			tv_arribo = (TextView) v.findViewById(R.id.row_arribo_tiempo);
		}
	}

	@Override
	public ArriboViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_arribo, parent, false);
		return new ArriboViewHolder(v);
	}

	@Override
	public void onBindViewHolder(ArriboViewHolder holder, int position)
	{
		ProximoArribo item = arribos.get(position);
		// An empty line (screens opened from ListaParadas) shows only the flag.
		String linea = item.getBandera();
		if (!item.getLinea().equals(""))
			linea = item.getLinea() + " " + item.getBandera();
		if ("TRUE".equalsIgnoreCase(item.getEsAdaptado()))
			linea = linea + " " + holder.itemView.getContext().getString(R.string.simbolo_adaptable);

		holder.tv_linea.setText(linea);
		holder.tv_arribo.setText(item.getArribo());

		if (actualizado)
			holder.itemView.startAnimation(AnimationUtils.loadAnimation(holder.itemView.getContext(), android.R.anim.fade_in));
	}

	/**
	 * Main.ListadoS is null after a failed query, which shows as an empty list.
	 */
	@Override
	public int getItemCount()
	{
		return arribos == null ? 0 : arribos.size();
	}
}
