package lorverio.cuandollega.smpnuevedejulio.clases;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * Single-line TextView whose text runs from right to left across the view, like a banner, and
 * starts over when it has gone by.
 */
public class ScrollTextView extends TextView
{
	// Pixeles por segundo
	private static final int VELOCIDAD = 80;

	private Scroller scroller;
	private int xInicio = 0;

	public ScrollTextView(Context context)
	{
		super(context);
		setSingleLine();
		setEllipsize(null);
	}

	public ScrollTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setSingleLine();
		setEllipsize(null);
	}

	public ScrollTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		setSingleLine();
		setEllipsize(null);
	}

	/**
	 * Starts the text from the right edge of the view.
	 */
	public void startScroll()
	{
		if (scroller != null)
			scroller.abortAnimation();
		xInicio = -getWidth();
		resumeScroll();
	}

	/**
	 * Goes on from where the text is, measuring the current text, so it also takes a text set
	 * after startScroll.
	 */
	public void resumeScroll()
	{
		if (scroller != null && !scroller.isFinished())
			xInicio = scroller.getCurrX();

		setHorizontallyScrolling(true);
		scroller = new Scroller(getContext(), new LinearInterpolator());
		setScroller(scroller);

		int largoTexto = (int) getPaint().measureText(getText().toString());
		int distancia = largoTexto - xInicio;
		scroller.startScroll(xInicio, 0, distancia, 0, distancia * 1000 / VELOCIDAD);
		invalidate();
	}

	@Override
	public void computeScroll()
	{
		super.computeScroll();
		// Once the text has gone by it starts over from the right edge; an empty text stays still.
		if (scroller != null && scroller.isFinished() && getText().length() > 0)
			startScroll();
	}
}
